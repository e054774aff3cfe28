// Stand-in for ShareSDK's OnekeyShare (plain stand-in, no sheet, no network): show() shares to the set platform and reports to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashSet;

public class OnekeyShare {
    // Platform taken from the sheet when setPlatform was not called.
    public static String sheetChoice = Wechat.NAME;
    // Content of the last share shown (for tests to read).
    public static Platform.ShareParams lastShare;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private final HashSet<String> hidden = new HashSet<String>();
    private String platform;
    private PlatformActionListener callback;

    /**
     * The theme is ignored in this stub, while ShareSDK uses it to pick the look of the share
     * sheet.
     */
    public void setTheme(OnekeyShareTheme theme) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setPlatform(String name) {
        platform = name;
    }

    public void setTitle(String s) {
        params.values.put("title", s);
    }

    public void setTitleUrl(String s) {
        params.values.put("titleUrl", s);
    }

    public void setText(String s) {
        params.values.put("text", s);
    }

    public void setImagePath(String s) {
        params.values.put("imagePath", s);
    }

    public void setImageUrl(String s) {
        params.values.put("imageUrl", s);
    }

    public void setUrl(String s) {
        params.values.put("url", s);
    }

    public void setComment(String s) {
        params.values.put("comment", s);
    }

    public void setSite(String s) {
        params.values.put("site", s);
    }

    public void setSiteUrl(String s) {
        params.values.put("siteUrl", s);
    }

    public void setCallback(PlatformActionListener l) {
        callback = l;
    }

    public void show(Context context) {
        // No sheet is shown: without setPlatform the stub takes sheetChoice at once, where
        // ShareSDK lets the user pick a platform from a sheet.
        String name = platform != null ? platform : sheetChoice;
        Platform p = ShareSDK.getPlatform(context, name);
        if (p == null || (platform == null && hidden.contains(name))) {
            return; // nothing chosen
        }
        lastShare = params;
        p.setPlatformActionListener(callback);
        p.share(params);
    }
}
