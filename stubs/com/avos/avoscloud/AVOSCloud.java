// Stand-in for LeanCloud's AVOSCloud (not served by any registry): initialize opens the local store
// (JSON files under the app's files dir) that replaces the LeanCloud server.
package com.avos.avoscloud;

import android.content.Context;

import java.io.File;

public class AVOSCloud {
    static Context applicationContext;

    /**
     * This stub ignores applicationId and clientKey, which LeanCloud's SDK uses to reach the app's
     * cloud.
     */
    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AVStore.open(new File(context.getFilesDir(), "avoscloud"));
    }

    public static void setDebugLogEnabled(boolean enabled) {
        LogUtil.debug = enabled;
    }
}
