// Stand-in for ShareSDK's Platform (plain stand-in, no network): sign-in and share report through the listener on the main thread.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Message;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    // Error handed to onError: the client app is not installed here.
    protected Throwable clientMissing() {
        return new Exception(getName() + " client not installed");
    }

    public boolean isValid() {
        return db.isValid();
    }

    /**
     * removeCookie is ignored and only the local profile is cleared, whereas ShareSDK's
     * removeAccount can also clear the platform's cookies.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /**
     * The body is empty, so the setting has no effect here, unlike ShareSDK, where it turns single
     * sign-on through the client app on or off.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public PlatformDb getDb() {
        return db;
    }

    // Authorises and reads the profile: onComplete(this, ACTION_USER_INFOR, profile).
    public void showUser(String account) {
        report(listener, ACTION_USER_INFOR, true);
    }

    // Shares the content: onComplete(this, ACTION_SHARE, empty map); nothing leaves the device.
    public void share(ShareParams sp) {
        report(listener, ACTION_SHARE, false);
    }

    // Share content, key to value (title, text, url, imagePath...).
    public static class ShareParams {
        public final HashMap<String, Object> values = new HashMap<String, Object>();
    }

    // Ends an action as ShareSDK.nextOutcome says, on the main thread.
    private void report(final PlatformActionListener l, final int action, final boolean signIn) {
        final int outcome = ShareSDK.takeOutcome();
        UIHandler.sendMessage(new Message(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (outcome == ShareSDK.OUTCOME_ERROR) {
                    if (l != null) l.onError(Platform.this, action, clientMissing());
                } else if (outcome == ShareSDK.OUTCOME_CANCEL) {
                    if (l != null) l.onCancel(Platform.this, action);
                } else {
                    HashMap<String, Object> res = new HashMap<String, Object>();
                    if (signIn) {
                        db.fill(getName());
                        res.put("id", db.getUserId());
                        res.put("nickname", db.getUserName());
                    }
                    if (l != null) l.onComplete(Platform.this, action, res);
                }
                return true;
            }
        });
    }
}
