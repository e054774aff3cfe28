/*
 * Queries AVAudioTest records, either as one page of all items or as the items linked to a theme
 * through its themeAudioTest relation. Both queries include the zipFileNew and image1 to image3
 * pointers, so the returned objects carry those related objects without a second fetch.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

import java.util.List;

/**
 *
 * see and listen
 */
public class AudioTestService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVAudioTest.class);

    }

    public static void findTestItems(final Handler handler,int limit,int skip)
    {
        AVQuery<AVAudioTest> query= AVQuery.getQuery(AVAudioTest.class);
        // Bypasses the query cache, so every call goes to the network.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.orderByDescending("order");
        // skip and limit page through the list in descending order. Example: skip 20 with limit 10
        // returns the 21st to 30th items.
        query.skip(skip);
        query.limit(limit);
        query.include("image1");
        query.include("image2");
        query.include("image3");
        query.include("zipFileNew");
        // 结果不做处理
        query.findInBackground(new FindCallback<AVAudioTest>() {
            @Override
            public void done(List<AVAudioTest> list, AVException e) {
            }
        });

    }

    // find by theme
    public static void getRadioTestByTheme(AVTheme theme,FindCallback<AVAudioTest> findCallback){
        AVRelation<AVAudioTest> relation=theme.getRelation("themeAudioTest");
        AVQuery<AVAudioTest> query=relation.getQuery();
        // Theme items come in ascending order, the reverse of findTestItems.
        query.orderByAscending("order");
        query.include("zipFileNew");
        query.include("image1");
        query.include("image2");
        query.include("image3");
        query.findInBackground(findCallback);
    }

}
