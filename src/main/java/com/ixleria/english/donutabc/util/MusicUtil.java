package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Background music: one MediaPlayer playing a raw resource, kept across screens.
 */
public class MusicUtil {

    private static MusicUtil instance;
    private final Context ctx;
    private MediaPlayer player;
    private int playingRes;

    private MusicUtil(Context ctx) {
        this.ctx = ctx.getApplicationContext();
    }

    public static synchronized MusicUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new MusicUtil(ctx);
        }
        return instance;
    }

    /** Starts (or keeps playing) the raw resource rawRes, looping when loop is true. */
    public void playBackgroundMusic(int rawRes, boolean loop) {
        if (player != null && playingRes == rawRes) {
            player.setLooping(loop);
            if (!player.isPlaying()) {
                player.start();
            }
            return;
        }
        stopBackgroundMusic();
        player = MediaPlayer.create(ctx, rawRes);
        if (player == null) {
            Debug.e("MusicUtil", "cannot play raw resource " + rawRes);
            return;
        }
        playingRes = rawRes;
        player.setLooping(loop);
        player.start();
    }

    public void stopBackgroundMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
            playingRes = 0;
        }
    }
}
