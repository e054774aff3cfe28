/*
 * Registers AVGameTest and fetches the game tests linked to a theme through its themeGameTest
 * relation, lowest order first. The zipfile pointer is included, so each result carries its
 * related object without a second fetch.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;

public class GameTestService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVGameTest.class);

    }



    // find by theme
    public static void getGameTestByTheme(AVTheme theme,FindCallback<AVGameTest> findCallback){
        AVRelation<AVGameTest> relation=theme.getRelation("themeGameTest");
        AVQuery<AVGameTest> query=relation.getQuery();


       query.orderByAscending("order");
       query.include("zipfile");
        query.findInBackground(findCallback);
    }

}
