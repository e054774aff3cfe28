/*
 * Registers AVReading and AVThemeReading and lists the AVThemeReading objects linked to one
 * AVTheme through its themeReading relation. Results are sorted by descending themeId, with the
 * audioZip and imgZip pointers filled in, and are handed to the caller's callback.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVReading;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVThemeReading;

import de.greenrobot.event.EventBus;

/**
 * 读写service
 */
public class ReadingService {

    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVReading.class );
        AVObject.registerSubclass(AVThemeReading.class );
    }

    /**
     * get reading books by theme
     * @param avtheme
     * @param getCallback
     */
    public static void getReadingByTheme(AVTheme avtheme, FindCallback<AVThemeReading> getCallback) {
        // avtheme must be non-null. The relation query returns only objects that are in this
        // theme's relation.
        AVRelation<AVThemeReading> relation = avtheme.getRelation("themeReading");
        AVQuery<AVThemeReading> query = relation.getQuery();
        query.orderByDescending("themeId");
        //include pointers
        query.include("audioZip");
        query.include("imgZip");
        query.findInBackground(getCallback);
    }
}
