/*
 * Maps the active network to the type codes listed below. It asks ConnectivityManager for the
 * connection and, on mobile data, for its radio subtype.
 */
package com.ixleria.plugins.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/** Network type: 0 none, 1 2G, 2 3G, 3 4G or newer, 4 Wi-Fi or another unmetered link. */
public class NetWorkUtils {

	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected non-mobile link, such as Wi-Fi or Ethernet, returns 4 without a subtype
		// check.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 4;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 3;
		// Every other mobile subtype, such as UMTS or HSPA, returns 2.
		default:
			return 2;
		}
	}
}
