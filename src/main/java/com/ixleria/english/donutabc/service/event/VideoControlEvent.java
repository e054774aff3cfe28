/*
 * Carries just an integer code, read through getType; three codes, 0 to 2, are declared here.
 */
package com.ixleria.english.donutabc.service.event;

public class VideoControlEvent {
    public static final int PLAY_VIDEO = 0;
    public static final int PAUSE_VIDEO = 1;
    public static final int STARTED_VIDEO = 2;
    int mtype;
    public VideoControlEvent(int type) {
        mtype = type;
    }
    public int getType() {
        return mtype;
    }

}
