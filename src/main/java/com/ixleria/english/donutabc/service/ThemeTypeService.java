/*
 * Loads the theme types whose isShow is "1", in ascending order, and posts them as ThemeTypeEvent
 * code 1, or code 2 with a null list on failure.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVThemeType;
import com.ixleria.english.donutabc.service.event.ThemeTypeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ThemeTypeService{
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Must run before querying so results come back as AVThemeType instances.
     */
    public static void AVinit(Context context){
        AVObject.registerSubclass(AVThemeType.class);
    }
    public static void getThemeTypeTable(){
        AVQuery<AVThemeType> query = AVQuery.getQuery(AVThemeType.class);
        query.whereEqualTo("isShow","1");
        query.orderByAscending("order");
        // CACHE_ELSE_NETWORK answers from the local cache when one exists, so server changes may
        // not appear until that cache is gone.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.findInBackground(new FindCallback<AVThemeType>() {
            @Override
            public void done(List<AVThemeType> avThemeTypes, AVException e) {
                if(e==null){
                    eventBus.post(new ThemeTypeEvent<AVThemeType>(avThemeTypes,1));
                }else{
                    eventBus.post(new ThemeTypeEvent<AVThemeType>(null, 2));
                }
            }
        });
    }


}
