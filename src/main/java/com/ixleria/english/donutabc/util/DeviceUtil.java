/*
 * Builds a device identifier string from the IMEI, ANDROID_ID and build serial, replacing each
 * null with an empty string so that the text "null" never appears.
 */
package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {

	/**
	 * 获取手机IMEl编号
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String id = tm.getDeviceId();
		if (id == null) {
			id = "";
		}
		return "" + id;
	}

	public static String getANDROID_ID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			id = "";
		}
		return "" + id;
	}

	public static String getSERIAL_NUMBER() {
		String id = Build.SERIAL;
		if (id == null) {
			id = "";
		}
		return "" + id;
	}

	public static String getDONUT_ID(Context context) {
		// The parts are joined with underscores and a missing value leaves its part empty; with no
		// IMEI and no serial, for example, the result is "_" + ANDROID_ID + "_".
		return getIMEI(context) + "_" + getANDROID_ID(context) + "_" + getSERIAL_NUMBER();
	}

}
