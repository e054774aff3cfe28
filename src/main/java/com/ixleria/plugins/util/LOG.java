/*
 * Sends debug messages to Android's log, tagged with the caller's simple class name, while DEBUG
 * stays true.
 */
package com.ixleria.plugins.util;

import android.util.Log;

/** Debug log of the plug-in, tagged with the caller's class name. */
public class LOG {

	public static boolean DEBUG = true;

	public static void d(Class<?> clazz, String msg) {
		if (DEBUG) {
			Log.d(clazz.getSimpleName(), msg);
		}
	}
}
