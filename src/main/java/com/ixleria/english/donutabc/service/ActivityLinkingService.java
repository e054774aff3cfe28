/*
 * Looks up link records (AVActivityLinking) by their urlType field. The first match is either
 * posted on the shared EventBus or handed to a callback the caller supplies. Both queries run in
 * the background and return at most one object.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.service.event.HomePageEvent;

import de.greenrobot.event.EventBus;

public class ActivityLinkingService {
    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context){
        AVObject.registerSubclass(AVActivityLinking.class);
    }
    // 活动/柚滋论坛
    /**
     * 查找urlType为2的活动/柚滋论坛
     *
     */
    public static void findNavigatioBBS(){
        AVQuery<AVActivityLinking> query = AVQuery.getQuery(AVActivityLinking.class);
        query.whereEqualTo("urlType", 2);
        query.getFirstInBackground(new GetCallback<AVActivityLinking>() {
            @Override
            public void done(AVActivityLinking avActivityLinking, AVException e) {
                // The event is posted with code 7 whether or not the query failed, so subscribers
                // may receive a null object.
                eventBus.post(new HomePageEvent<AVActivityLinking>(avActivityLinking, 7));
            }
        });
    }
    /**
     * 根据type查找urlType的活动/柚滋论坛
     * @param callback GetCallback
     * @param type 查找的类型
     */
    public static void findBBSByType(GetCallback callback,int type){
        AVQuery<AVActivityLinking> query = AVQuery.getQuery(AVActivityLinking.class);
        query.whereEqualTo("urlType", type);
        // The callback receives the first record whose urlType equals type, together with any
        // error from the request.
        query.getFirstInBackground(callback);
    }


}
