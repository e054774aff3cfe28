/*
 * Wraps cloud queries and saves for radio track records. Lookups by track, by theme relation or by
 * positive themeOrder either pass the caller's callback to the query or post the result list to a
 * Handler as message 6 or 7, chosen by the type argument. The Handler-based queries page with skip
 * and limit and use NETWORK_ELSE_CACHE, so cached results serve when the network query fails.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.radio.xmly.MyRadio;

import java.util.List;

public class RadioXMLYService {

    /**
     * Registers AVRadioXMLY with the SDK so the typed queries below return that subclass; the
     * context argument is not used.
     */
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVRadioXMLY.class);
    }

    /**
     * 按trackId、playUrl或名称查找对应的AVRadioXMLY
     */
    public static void getRadioXMLYObjectIdByMyRadio(MyRadio radio,
            FindCallback callback) {
        // The match key is the first non-empty one of trackId, then playUrl, then the title under
        // "name"; a radio with trackId "" and playUrl "u" is matched by playUrl. whereContains is
        // a substring test, so several records can match.
        AVQuery<AVRadioXMLY> query = AVQuery.getQuery(AVRadioXMLY.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        if (radio.getTrackId() != null && radio.getTrackId().length() > 0) {
            query.whereContains("trackId", radio.getTrackId());
        } else if (radio.getPlayUrl() != null
                && radio.getPlayUrl().length() > 0) {
            query.whereContains("playUrl", radio.getPlayUrl());
        } else {
            query.whereContains("name", radio.getTitle());
        }
        query.findInBackground(callback);
    }

    public static void addRadioXMLY(MyRadio radio, SaveCallback callback) {
        LogUtil.log.e("addRadioXMLY");
        // Saves a new record with the radio's trackId, its title as "name", and its playUrl; no
        // lookup is made first, so calling this twice for one radio stores two records.
        AVObject radioXMLY = new AVObject("RadioXMLY");
        radioXMLY.put("trackId", radio.getTrackId());
        radioXMLY.put("name", radio.getTitle());
        radioXMLY.put("playUrl", radio.getPlayUrl());
        radioXMLY.saveInBackground(callback);
    }

    /*
     * 获取themeOrder大于0的RadioXMLY
     * type=1，结果以消息6发给handler
     * type=2，结果以消息7发给handler
     */
    public static void getNewRadiosXMLY(final int skip, final int num,
            final Handler handler, final int type) {

        AVQuery<AVRadioXMLY> query = AVQuery.getQuery(AVRadioXMLY.class);
        // Pages through records whose themeOrder is above 0: skip=20 and num=10 ask for the 21st
        // to 30th match.
        query.skip(skip);
        query.setLimit(num);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereGreaterThan("themeOrder", 0);
        query.findInBackground(new FindCallback<AVRadioXMLY>() {

            @Override
            public void done(List<AVRadioXMLY> radioList, AVException arg1) {
                // The exception argument is not consulted here, so a message is posted whatever
                // the query outcome; a type other than 1 or 2 posts nothing.
                if (type == 1) {
                    Message msg = handler.obtainMessage();
                    msg.obj = radioList;
                    msg.what = 6;
                    handler.sendMessage(msg);
                } else if (type == 2) {
                    Message msg = handler.obtainMessage();
                    msg.obj = radioList;
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public static void getRadiosByTheme(AVTheme theme, final int skip,
            final int num, final Handler handler, final int type) {
        AVRelation<AVRadioXMLY> relation = theme.getRelation("themeAudioXMLY");
        AVQuery<AVRadioXMLY> query = relation.getQuery();
        query.skip(skip);
        query.setLimit(num);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Results come highest themeOrder first, so successive pages continue in that order.
        query.orderByDescending("themeOrder");
        query.findInBackground(new FindCallback<AVRadioXMLY>() {

            @Override
            public void done(List<AVRadioXMLY> radioList, AVException arg1) {
                // When the query fails nothing is posted, so the receiver gets no message for this
                // request.
                if (arg1 == null) {
                    if (type == 1) {
                        Message msg = handler.obtainMessage();
                        msg.obj = radioList;
                        msg.what = 6;
                        handler.sendMessage(msg);
                    } else if (type == 2) {
                        Message msg = handler.obtainMessage();
                        msg.obj = radioList;
                        msg.what = 7;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    public static void getRadioByTheme(AVTheme theme,
            FindCallback<AVRadioXMLY> callBack) {
        AVRelation<AVRadioXMLY> relation = theme.getRelation("themeAudioXMLY");
        AVQuery<AVRadioXMLY> query = relation.getQuery();
        // Unlike getRadiosByTheme, no skip or limit is set and the result goes straight to the
        // caller's callback.
        query.orderByDescending("themeOrder");
        query.findInBackground(callBack);
    }

    public static void getNewestRadioByTheme(AVTheme theme,GetCallback<AVRadioXMLY> callBack){
        // This reads the "themeAudioXMLY" relation, like the two methods above.
        AVRelation<AVRadioXMLY> relation = theme.getRelation("themeAudioXMLY");
        AVQuery<AVRadioXMLY> query = relation.getQuery();
        query.orderByDescending("themeOrder");
        // getFirstInBackground yields only the top record, the one with the highest themeOrder in
        // the theme's relation.
        query.getFirstInBackground(callBack);
    }

}
