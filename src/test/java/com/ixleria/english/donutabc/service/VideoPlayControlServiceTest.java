/*
 * Drives VideoPlayControlService through its binder against a ShadowMediaPlayer with a 20 s clip.
 * Checks the player states it posts on EventBus, the seek bar range and the watched flag. The
 * service shares state with the test through static fields: the seek bar, the time text and
 * hasSetFinished are set before the service is created and read afterwards. TestSupport.idle
 * advances the run so the service's progress ticks fire.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.service.event.VideoControlEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayControlServiceTest {

    /** The player states the service announces (2 playing, 1 paused). */
    public static class States {
        /**
         * State codes in arrival order.
         */
        public final List<Integer> got = new ArrayList<Integer>();

        public void onEventMainThread(VideoControlEvent event) {
            got.add(event.getType());
        }
    }

    @Test
    public void playsPausesAndMarksTheVideoWatchedAtItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String path = "/sdcard/donut/video.mp4";
        // Registers a 20000 ms duration with no preparation delay for the path, so play succeeds
        // without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(20000, 0));
        States states = new States();
        EventBus.getDefault().register(states);
        // These statics are set before the service exists. hasSetFinished is reset because static
        // fields outlive a single test.
        VideoPlayControlService.seekBar = new SeekBar(app);
        VideoPlayControlService.videoTextTime = new TextView(app);
        VideoPlayControlService.hasSetFinished = false;

        VideoPlayControlService service = Robolectric.buildService(VideoPlayControlService.class).create().get();
        // onBind returns the binder that exposes the player controls.
        VideoPlayControlService.MyBinder player = (VideoPlayControlService.MyBinder) service.onBind(null);
        // Both flags are set before play.
        player.setIsResume(true);
        player.setIsSurfaceCreate(true);
        // Plays the registered path with a null second argument and a title.
        player.play(path, null, "Zoo song");
        TestSupport.idle(500);
        player.pause();
        TestSupport.idle(10);
        // The first event is playing (2), the second paused (1).
        assertEquals(2, (int) states.got.get(0));
        assertEquals(1, (int) states.got.get(1));
        // The seek bar's maximum is the clip's 20000 ms duration.
        assertEquals(20000, VideoPlayControlService.seekBar.getMax());

        player.reStart();
        // the 100 ms progress ticks see the last 2% (400 ms) of the video play
        TestSupport.idle(20000);
        assertTrue(VideoPlayControlService.hasSetFinished);
        // At least play, pause and the restart's state were posted.
        assertTrue(states.got.size() >= 3);
    }
}
