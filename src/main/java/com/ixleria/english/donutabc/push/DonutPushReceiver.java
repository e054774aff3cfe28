/*
 * Pulls the push JSON string out of the intent extra, parses it and hands the object to
 * DonutPushCenter, which does all further work. A broadcast without the extra, or with JSON that
 * fails to parse, is logged and dropped, so nothing reaches the push center.
 */
package com.ixleria.english.donutabc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixleria.english.donutabc.util.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a LeanCloud push sent with the action ACTION; its JSON data (type, title, message,
 * objid, notify) is stored, notified and announced as a PushEvent by DonutPushCenter.
 */
public class DonutPushReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.ixleria.english.donutabc.PUSH";
    /** The extra in which LeanCloud hands a custom receiver the push JSON. */
    public static final String EXTRA_DATA = "com.avos.avoscloud.Data";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra(EXTRA_DATA);
        Debug.print("push received: " + data);
        // A broadcast with this action but no data extra stops here.
        if (data == null) {
            return;
        }
        try {
            DonutPushCenter.getInstance().saveJSONPush(new JSONObject(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
