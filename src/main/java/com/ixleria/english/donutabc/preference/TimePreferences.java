/*
 * Stores and reads a single long timestamp under "time_today" in its own private preferences file,
 * separate from the other stores. The getter returns 0 until a value has been set, and the setter
 * commits synchronously.
 */
package com.ixleria.english.donutabc.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class TimePreferences {

	private static final String TIME_PREFERENCES = "donut_time_preference";

	
	//上次打点的时间
	public static void setTimeOfToDay(Context context, long value) {
		SharedPreferences systemsp = context
				.getSharedPreferences(TIME_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = systemsp.edit();
		editor.putLong("time_today", value);
		editor.commit();
	}

	public static long getTimeOfToDay(Context context) {
		SharedPreferences systemsp = context
				.getSharedPreferences(TIME_PREFERENCES, Context.MODE_PRIVATE);
		long value = systemsp.getLong("time_today", 0);
		return value;
	}
}
