// Stand-in for LeanCloud's PushService (not served by any registry): there is no push server here;
// the default activity and the subscribed channels are only remembered.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {
    static Class<? extends Activity> defaultActivity;
    static final Map<String, Class<? extends Activity>> CHANNELS = new LinkedHashMap<String, Class<? extends Activity>>();

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultActivity = cls;
    }

    public static synchronized void subscribe(Context context, String channel, Class<? extends Activity> cls) {
        CHANNELS.put(channel, cls);
    }

    public static synchronized void unsubscribe(Context context, String channel) {
        CHANNELS.remove(channel);
    }
}
