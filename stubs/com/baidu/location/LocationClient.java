// Stand-in for Baidu's LocationClient (plain stand-in, no positioning here): start() reports the position set below through the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    // Where the device is (a setting; a test may change it).
    public static double latitude = 39.915;
    public static double longitude = 116.404;
    public static String province = "北京市";
    public static String city = "北京市";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setDebug(boolean debug) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    // One fix now, then one per scan span (when > 0) until stop().
    public void start() {
        if (started) {
            return;
        }
        started = true;
        main.post(fix);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(fix);
    }

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            boolean addr = option.needAddress;
            // Every fix is typed TypeOffLineLocation at the static position, whatever mode or
            // coordinate type the option asks; Baidu's client reports the fix it actually got, in
            // the requested coordinates.
            BDLocation loc = new BDLocation(latitude, longitude, BDLocation.TypeOffLineLocation,
                    addr ? province : null, addr ? city : null);
            for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                l.onReceiveLocation(loc);
            }
            if (started && option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };
}
