/*
 * Registers AVPictureBookType and fetches every book type record in ascending order field, with
 * the secTypeRelation, desPic and desPic_phone pointers filled in.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookType;

/**
 * 殿堂Service
 */
public class PictureBookTypeService {

    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVPictureBookType.class);
    }


    /**
     * find all pictureBook types
     * @param findCallback
     */
    public static void findPictureBookTypes(FindCallback<AVPictureBookType> findCallback) {
        AVQuery<AVPictureBookType> query = AVQuery.getQuery(AVPictureBookType.class);
        query.orderByAscending("order");
        query.include("secTypeRelation");
        query.include("desPic");
        query.include("desPic_phone");
        // NETWORK_ONLY skips the local query cache, so each call goes to the server.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(findCallback);
    }
}
