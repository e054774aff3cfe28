/*
 * Creates each process-wide manager lazily and caches it in a static field. Synchronized getters
 * keep two threads from building two instances, and the unit manager is delegated to
 * CourseManager101's own accessor. The no-argument getters read App.ctx, so they work only after
 * App.onCreate.
 */
package com.ixleria.english.donutabc;

import android.content.Context;

import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.download.SDCardManager;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;

/**
 * Holds the app-wide managers: downloads, the course/unit catalogue and the SD card records.
 * Each is created on first use with the application context.
 */
public class AppService {

    private static DownloadManager downloadManager;
    private static SDCardManager sdCardManager;

    /**
     * Not synchronized itself; it delegates to the synchronized overload.
     */
    public static DownloadManager getDownloadManager() {
        return getDownloadManager(App.ctx);
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            // The manager outlives screens, so it keeps the application context.
            downloadManager = new DownloadManager(context.getApplicationContext());
        }
        return downloadManager;
    }

    public static CourseManager101 getUnitManager() {
        return CourseManager101.getCourseManager();
    }

    public static synchronized SDCardManager getSDCardManager() {
        if (sdCardManager == null) {
            // App.ctx is the Application itself, so no getApplicationContext call is needed here.
            sdCardManager = new SDCardManager(App.ctx);
        }
        return sdCardManager;
    }
}
