// Stand-in for Chivox's RecordManagerCS (plain stand-in, no speech scoring here): the singleton the game screens create and hand their activity.
package com.chivox;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class RecordManagerCS {
    private static RecordManagerCS instance;
    private WeakReference<Activity> activity;

    public static synchronized RecordManagerCS getInstance() {
        if (instance == null) {
            instance = new RecordManagerCS();
        }
        return instance;
    }

    public void setActivityContext(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }
}
