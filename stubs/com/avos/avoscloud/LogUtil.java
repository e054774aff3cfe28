// Stand-in for LeanCloud's LogUtil (not served by any registry): debug logging through android.util.Log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
    static boolean debug = true;

    public static class log {
        public static void e(String msg) {
            if (debug) Log.e("avoscloud", String.valueOf(msg));
        }

        public static void d(String msg) {
            if (debug) Log.d("avoscloud", String.valueOf(msg));
        }
    }
}
