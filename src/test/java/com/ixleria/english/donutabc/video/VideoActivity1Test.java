/*
 * Drives VideoActivity1 under Robolectric with a shadow media player. The test gives the bundled
 * intro resource a one-minute length and captures the player the activity creates. It then hands
 * the activity a surface by hand and checks that playback starts by itself and that the play
 * button toggles pause and resume.
 */
package com.ixleria.english.donutabc.video;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivity1Test {

    @Test
    public void theIntroVideoStartsAndThePlayButtonPausesAndResumesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bundled intro, one minute long as the player would find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + R.raw.vadio_introduce), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A one-element array lets the create listener, a lambda, store the player that the
        // activity makes, so the test can query it afterwards.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        VideoActivity1 activity = Robolectric.buildActivity(VideoActivity1.class).setup().get();
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoview);
        // The activity registered callbacks on the fake surface holder, and the test fires
        // surfaceCreated on each one so the activity gets a surface to play on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Once prepared and shown, the intro starts by itself.
        TestSupport.waitFor(() -> player[0].isPlaying(), 5000);

        View play = activity.findViewById(R.id.btn_play);
        // The first click must pause a playing intro and the second must resume it, so the same
        // button acts as a toggle.
        play.performClick();
        assertFalse(player[0].isPlaying());
        play.performClick();
        assertTrue(player[0].isPlaying());
        // The bundled intro has nothing to download.
        activity.findViewById(R.id.btn_download).performClick();
    }
}
