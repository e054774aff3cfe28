/*
 * Registers AVStoreConfig and fetches store configuration records whose platform equals 2, sorted
 * in ascending order field, through the caller's callback.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVStoreConfig;

import de.greenrobot.event.EventBus;

public class StoreConfigService {
    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context){
        AVObject.registerSubclass(AVStoreConfig.class);
    }

    public static void getConfig(FindCallback getCallback){
        AVQuery<AVStoreConfig> query = AVQuery.getQuery(AVStoreConfig.class);

        // A cached result is used when one exists and is no older than the max cache age;
        // otherwise the query goes to the network.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(120);

        query.orderByAscending("order");
        query.whereEqualTo("platform", 2);
        query.findInBackground(getCallback);
    }

}
