// Stand-in for LeanCloud's AVOSCloud (not served by any registry): initialize opens the local store
// (JSON files under the app's files dir) that replaces the LeanCloud server.
package com.avos.avoscloud;

import android.content.Context;

import java.io.File;
import java.util.Date;

public class AVOSCloud {
    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AVStore.open(new File(context.getFilesDir(), "avoscloud"));
    }

    /** The server's clock: the one that stamps the store's createdAt and updatedAt. */
    public static void getServerDateInBackground(final GetServerDateCallback callback) {
        new AVTask<Date>() {
            @Override
            Date run() {
                return new Date();
            }

            @Override
            void deliver(Date result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public static void setDebugLogEnabled(boolean enabled) {
        LogUtil.debug = enabled;
    }
}
