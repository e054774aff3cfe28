// Stand-in for Ximalaya's Track (plain stand-in): data holder for one radio track.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.announcer.Announcer;

public class Track {
    /**
     * Nothing in this stub sets these fields, so each getter returns its default, unlike the SDK's
     * Track, which is filled in from its responses.
     */
    private long dataId;
    private String trackTags, trackTitle, coverUrlLarge, playUrl32;
    private String trackIntro = "";
    private Announcer announcer;

    public long getDataId() {
        return dataId;
    }

    public String getTrackTags() {
        return trackTags;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public String getPlayUrl32() {
        return playUrl32;
    }

    public String getTrackIntro() {
        return trackIntro;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }
}
