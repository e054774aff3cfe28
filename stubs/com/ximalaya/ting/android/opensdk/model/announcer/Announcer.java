// Stand-in for Ximalaya's Announcer (plain stand-in): data holder.
package com.ximalaya.ting.android.opensdk.model.announcer;

public class Announcer {
    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
