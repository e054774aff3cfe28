package com.ixleria.plugins.util;

/** Server settings of the plug-in (the maker's ad server; tests point them elsewhere). */
public class Common {

	/** Counts an ad's app download (GET, parameters downapp and fromapp). */
	public static String CONUT_ITEM_URL = "http://ads.example/count";

	/** The "more apps" list: a JSON array of ad records (see ADSinfo). */
	public static String MORE_APP_URL = "http://ads.example/moreapp";
}
