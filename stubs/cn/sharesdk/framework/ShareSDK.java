// Stand-in for ShareSDK's ShareSDK entry point (plain stand-in, no network): platforms by name, plus the settings that shape the next result.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
    public static final int OUTCOME_COMPLETE = 0;
    public static final int OUTCOME_ERROR = 1;
    public static final int OUTCOME_CANCEL = 2;

    // How the next share or sign-in ends; set by a test, back to OUTCOME_COMPLETE once used.
    public static int nextOutcome = OUTCOME_COMPLETE;

    // Profile given by a completed sign-in (the id gets the platform name as prefix).
    public static String localUserId = "local-user";
    public static String localUserName = "local-user";
    public static String localUserIcon = "";
    public static String localUserGender = "m";

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Both initSDK overloads do nothing in this stub, while ShareSDK's initSDK sets the SDK up for
     * the app and its key.
     */
    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    // Null for a platform this stand-in does not know (as for an unconfigured one).
    public static synchronized Platform getPlatform(Context context, String name) {
        Platform p = platforms.get(name);
        if (p == null) {
            if (QQ.NAME.equals(name)) {
                p = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                p = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments();
            } else if (WechatFavorite.NAME.equals(name)) {
                p = new WechatFavorite();
            } else {
                return null;
            }
            platforms.put(name, p);
        }
        return p;
    }

    static synchronized int takeOutcome() {
        int o = nextOutcome;
        nextOutcome = OUTCOME_COMPLETE;
        return o;
    }
}
