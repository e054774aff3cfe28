/*
 * Loads the courselist.json asset into a shared static JSON object. A lazily created singleton
 * then exposes the object's "group" array and each group's "level" array.
 * LoadingCourseDirectoryFramAssets has to run before either getter, because both read the static
 * object it fills.
 */
package com.ixleria.english.donutabc.db.model;

import android.content.Context;

import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.db.annotation.Table;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "CourseModel")
public class CourseModel {

	private static CourseModel courseModel = null;

	private static JSONObject courseJsonObj;

	public static CourseModel getinstance() {
		if (courseModel == null) {
			courseModel = new CourseModel();
		}
		return courseModel;
	}

	private CourseModel() {

	}

	public void LoadingCourseDirectoryFramAssets(Context context) {
		try {
			InputStream in = context.getResources().getAssets().open("courselist.json");
			
			String stringData = AppUtils.inputStream2String(in);
			
			// If reading or parsing fails, the exception is only printed and courseJsonObj keeps
			// its earlier value, which is null on the first attempt.
			courseJsonObj = new JSONObject(stringData);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null when the "group" key is absent, because the JSONException is caught. If
	 * courseJsonObj is still null, this call throws NullPointerException instead.
	 */
	public JSONArray getAllCourseDirectory() {
		JSONArray allcourse = null;
		try {
			allcourse = courseJsonObj.getJSONArray("group");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return allcourse;
	}

	/**
	 * An index outside the group array, or a group without "level", also ends in the catch and
	 * yields null.
	 */
	public JSONArray getOneCourseDirectory(int index) {
		JSONArray levels = null;
		try {
			levels = getAllCourseDirectory().getJSONObject(index)
					.getJSONArray("level");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return levels;
	}
}
