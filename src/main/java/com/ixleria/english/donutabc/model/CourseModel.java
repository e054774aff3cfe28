/*
 * Keeps the course directory, parsed from the courselist.json asset, in one shared JSON object
 * behind a lazily created single instance. LoadingCourseDirectoryFramAssets must run before the
 * getters, which read the group array and a group's level array from that object.
 */
package com.ixleria.english.donutabc.model;

import android.content.Context;

import com.ixleria.english.donutabc.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseModel {

    public static CourseModel getinstance() {
        if (courseModel == null) {
            courseModel = new CourseModel();
        }
        return courseModel;
    }

    private CourseModel() {

    }

    private static JSONObject courseJsonObj;
    private static CourseModel courseModel = null;

    public void LoadingCourseDirectoryFramAssets(Context context) {
        try {
            InputStream inputStream = context.getResources().getAssets().open("courselist.json");
            String stringData = AppUtils.inputStream2String(inputStream);
            // On an I/O or parse error the exception is printed, and any directory loaded earlier
            // stays in place.
            courseJsonObj = new JSONObject(stringData);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public JSONArray getAllCourseDirectory() {
        JSONArray allcourse = null;
        try {
            allcourse= courseJsonObj.getJSONArray("group");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allcourse;
    }



    public JSONArray getOneCourseDirectory(int index) {
        JSONArray onlecourse = null;
        try {
            // Returns the level array of the group at index. An index outside the group array
            // makes getJSONObject throw, and then null is returned.
            onlecourse = getAllCourseDirectory().getJSONObject(index).getJSONArray("level");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return onlecourse;

    }
}
