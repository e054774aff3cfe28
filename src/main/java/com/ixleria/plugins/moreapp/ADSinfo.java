package com.ixleria.plugins.moreapp;

/** One ad or "more apps" record. */
public class ADSinfo {

	public String name;
	public String image_path;
	public String advertiseimage_path;
	/** Web page or .apk to open; the first installed package_name is launched instead. */
	public String hrefUrl;
	public String description;
	public String time_stamp;
	public String id;
	public String type;
	public String[] package_name = new String[0];

	public String getName() {
		return name;
	}
}
