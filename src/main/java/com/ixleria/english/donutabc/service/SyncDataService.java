/*
 * An Android Service with no work of its own; onBind returns null, so clients cannot bind to it.
 */
package com.ixleria.english.donutabc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncDataService extends Service {
    public SyncDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
