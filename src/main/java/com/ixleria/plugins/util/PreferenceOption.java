/*
 * Keeps two private SharedPreferences files, opened by name on every call, so all callers share
 * the stored values. One maps each URL to a DownloadManager id, and the other holds boolean
 * switches read by key.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the plug-in: the system DownloadManager id of each downloaded URL, and the
 * "download on mobile data" switches.
 */
public class PreferenceOption {

	private static final String DOWN_MAP = "ixleria_plugins_down_map";
	private static final String OPTIONS = "ixleria_plugins_options";

	private static SharedPreferences pref(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The download id of the URL, or -1 when none is stored. */
	public static long getDownMap(Context context, String url) {
		return pref(context, DOWN_MAP).getLong(url, -1);
	}

	public static void saveDownMap(Context context, String url, long id) {
		// commit blocks until the value is written to disk, so the id survives the process ending
		// right after.
		pref(context, DOWN_MAP).edit().putLong(url, id).commit();
	}

	public static void removeDownId(Context context, String url) {
		// Afterwards getDownMap returns -1 for this URL.
		pref(context, DOWN_MAP).edit().remove(url).commit();
	}

	/** Whether downloads on mobile data are allowed; off until set. */
	public static boolean getIsAllow3G(Context context, String key) {
		return pref(context, OPTIONS).getBoolean(key, false);
	}
}
