/*
 * Holds static helpers that fetch unit records from the AVOS Cloud backend. AVinit registers
 * AVUnit as the AVObject subclass so query results come back typed. getAllUnitInfo runs a
 * background query and broadcasts the list on EventBus, while getOneUnitInfoByLevelAndUnit passes
 * its results straight to the caller's FindCallback.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.service.event.UnitEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.List;

public class UnitService {

    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Call before any query here so results are returned as AVUnit objects.
     */
    public static void AVinit(Context ctx) {
        AVObject.registerSubclass(AVUnit.class);
    }

    public static void getAllUnitInfo() {

        AVQuery<AVUnit> query = AVQuery.getQuery(AVUnit.class);
        // Fetches the linked zipfile object in the same request instead of only its pointer.
        query.include("zipfile");
        query.whereGreaterThan("level", 0);

        query.findInBackground(new FindCallback<AVUnit>() {
            @Override
            public void done(List<AVUnit> list, AVException e) {
                Debug.print("find done!");
                // Subscribers get a UnitEvent with code 1, whether or not the query reported an
                // error.
                eventBus.post(new UnitEvent<>(list, 1));
            }
        });
    }

    /**
     * Matches on both level and unit; the callback receives whatever list the query returns.
     */
    public static void getOneUnitInfoByLevelAndUnit(int level, int unit, FindCallback listener) {
        AVQuery<AVUnit> query = AVQuery.getQuery(AVUnit.class);
        query.whereEqualTo("level", level);
        query.whereEqualTo("unit", unit);
        query.include("zipfile");

        query.findInBackground(listener);
    }
}
