/*
 * Stores a geo point under two keys and reads it back as a pair; both keys must exist, or the read
 * yields null. The doubles go in as their raw bit patterns in long entries, since
 * SharedPreferences has no double type, and come back bit-identical. Writes use commit(), so they
 * are on disk when setLocation returns.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.avos.avoscloud.AVGeoPoint;

/**
 * Per-user preferences (one SharedPreferences file per name, e.g. the user's objectId): the last
 * location fix.
 */
public class PreferenceMap {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    private final SharedPreferences pref;

    public PreferenceMap(Context context, String prefName) {
        pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /** The stored point, or null when none is stored. */
    public AVGeoPoint getLocation() {
        if (!pref.contains(LATITUDE) || !pref.contains(LONGITUDE)) {
            return null;
        }
        // Kept as raw bits, so the point reads back exactly (callers compare with ==).
        return new AVGeoPoint(Double.longBitsToDouble(pref.getLong(LATITUDE, 0)),
                Double.longBitsToDouble(pref.getLong(LONGITUDE, 0)));
    }

    public void setLocation(AVGeoPoint point) {
        SharedPreferences.Editor editor = pref.edit();
        // Null clears the stored fix, so getLocation returns null afterwards.
        if (point == null) {
            editor.remove(LATITUDE).remove(LONGITUDE);
        } else {
            editor.putLong(LATITUDE, Double.doubleToRawLongBits(point.getLatitude()));
            editor.putLong(LONGITUDE, Double.doubleToRawLongBits(point.getLongitude()));
        }
        editor.commit();
    }
}
