/*
 * Exercises VideoActivity against the local store in three ways: a video push is received and its
 * notification tapped, a theme's age feeds the watch count, and the previous-videos fragment is
 * shown and then dismissed with back. The first two tests set a connected mobile network so a
 * confirmation dialog appears, and they press its OK button before reading
 * current_video_watch_number.
 */
package com.ixleria.english.donutabc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.ixleria.english.donutabc.push.DonutPushReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void tappingAVideoPushOpensThatVideo() throws Exception {
        // The file only has to exist in the store so that the video's videoPath refers to a saved
        // file.
        AVFile file = new AVFile("video.mp4", new byte[]{0, 0, 0, 24});
        file.save();
        AVVideo video = new AVVideo();
        video.put("name", "Zoo video");
        video.put("videoPath", file);
        video.put("updateWatchNumber", 41);
        video.save();
        Application app = RuntimeEnvironment.getApplication();
        // The objid field carries the saved video's id, which is how the push names the video to
        // open.
        JSONObject push = new JSONObject().put("type", DonutPushCenter.VIDEO_PUSH).put("title", "New video")
                .put("message", "This week: the zoo").put("objid", video.getObjectId()).put("notify", true);
        new DonutPushReceiver().onReceive(app, new Intent(DonutPushReceiver.ACTION)
                .putExtra(DonutPushReceiver.EXTRA_DATA, push.toString()));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push type VIDEO_PUSH is used as the notification id to find what the receiver
        // posted.
        Notification shown = shadowOf(notifications).getNotification(DonutPushCenter.VIDEO_PUSH);
        // The intent saved inside the notification's pending intent is what a tap would launch, so
        // the activity is built from it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, tap).setup().get();

        // On mobile data the screen asks first; the user goes on.
        TestSupport.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_g3g4_ok_btn).performClick();
        final TextView watched = (TextView) activity.findViewById(R.id.current_video_watch_number);
        // The video was stored with 41 watches, and the screen is expected to show 42.
        TestSupport.waitFor(() -> "42".equals(watched.getText().toString()), 10000);
        // Fetching a fresh copy by object id reads the count as stored now rather than the local
        // object's value; it is expected to reach 43.
        TestSupport.waitFor(() -> AVObject.createWithoutData("Video", video.getObjectId()).fetch()
                .getInt("updateWatchNumber") == 43, 10000);
    }

    @Test
    public void aThemeTwoAndAHalfDaysOldAddsItsWatchersOnTheCurve() throws Exception {
        AVTheme theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        AVFile file = new AVFile("video.mp4", new byte[]{0, 0, 0, 24});
        file.save();
        AVVideo video = new AVVideo();
        video.put("name", "Zoo video");
        video.put("videoPath", file);
        video.save();
        // the server clock is read, then two and a half days pass: the curve gives 8 (x 10000)
        final boolean[] synced = {false};
        // Waiting for the server-time callback makes sure the clock is read before time is moved
        // on.
        App.getInstance().setServerTimeHttpCallback(() -> synced[0] = true);
        TestSupport.waitFor(() -> synced[0], 10000);
        // 60 × 60 × 60 × 1000 ms is 216,000,000 ms, which is 60 hours or two and a half days.
        TestSupport.idle(60L * 60 * 60 * 1000);

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        // Here the video and theme come in as extras on a direct intent rather than through a
        // push.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent(app, VideoActivity.class)
                .putExtra(VideoActivity.AV_VIDEO, video).putExtra(VideoActivity.AV_THEME, theme)).setup().get();
        TestSupport.idle(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_g3g4_ok_btn).performClick();
        final TextView watched = (TextView) activity.findViewById(R.id.current_video_watch_number);
        TestSupport.waitFor(() -> watched.getText().toString().matches("\\d+"), 10000);
        // The video was saved without updateWatchNumber, and the shown count must be within 50 of
        // 80001.
        assertEquals(80001, Integer.parseInt(watched.getText().toString()), 50);
    }

    @Test
    public void thePreviousVideosShowAndBackReturnsToTheCurrentVideo() throws Exception {
        // A bare Activity stands in for the screen that starts playback of a downloaded file.
        Activity downloads = Robolectric.buildActivity(Activity.class).setup().get();
        VideoActivity.goCurrentVideoActivityByLocalPath(downloads, "Zoo video", "/sdcard/zoo.mp4");
        // goCurrentVideoActivityByLocalPath only starts an intent, so the test builds
        // VideoActivity from that started intent.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        TestSupport.idle(500);
        // Showing the previous-videos fragment must hide currentVideoFragment, which the next
        // assertions check.
        activity.goPreViousVideoFragment();
        TestSupport.idle(500);
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag(VideoActivity.PREVIOUS_VIDEO_FRAGMENT);
        assertTrue(previous != null && previous.isVisible());
        assertFalse(activity.currentVideoFragment.isVisible());

        // Calling onKeyDown directly with a back key-down event tests the activity's own back
        // handling, which should restore the current video fragment.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.idle(500);
        assertFalse(previous.isVisible());
        assertTrue(activity.currentVideoFragment.isVisible());
    }
}
