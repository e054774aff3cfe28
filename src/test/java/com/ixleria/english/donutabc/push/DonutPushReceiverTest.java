/*
 * Checks DonutPushReceiver end to end. push() broadcasts a JSON payload, and the receiver stores
 * it, posts a PushEvent on EventBus and shows a notification for each push type. Two video pushes
 * and one audio push should give a stored video count of 2 and three events. The video
 * notification, when tapped, should open VideoActivity for the latest video.
 */
package com.ixleria.english.donutabc.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.PushDBControl;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.video.VideoActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonutPushReceiverTest {

    /**
     * Builds the payload with type, title, message, object id and notify set to true; it is public
     * and static so other tests can send pushes the same way.
     */
    public static void push(int type, String title, String objid) throws Exception {
        JSONObject json = new JSONObject().put("type", type).put("title", title).put("message", "New this week")
                .put("objid", objid).put("notify", true);
        // a push is keyed by its arrival time: one millisecond apart at least
        TestSupport.idle(10);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DonutPushReceiver.ACTION)
                .putExtra(DonutPushReceiver.EXTRA_DATA, json.toString()));
        // Idling after the broadcast lets the receiver run before the caller checks any results.
        TestSupport.idle(10);
    }

    /** Subscriber of the app's PushEvents. */
    public static class Events {
        public final List<PushEvent> got = new ArrayList<PushEvent>();

        public void onEventMainThread(PushEvent event) {
            got.add(event);
        }
    }

    @Test
    public void aVideoPushIsStoredCountedAndItsNotificationOpensTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Events events = new Events();
        // Registered before the pushes because EventBus does not hand events posted earlier to a
        // new subscriber.
        EventBus.getDefault().register(events);
        push(DonutPushCenter.VIDEO_PUSH, "Lesson 1", "video-1");
        push(DonutPushCenter.VIDEO_PUSH, "Lesson 2", "video-2");
        push(DonutPushCenter.AUDIO_PUSH, "Radio", "radio-1");

        assertEquals(2, new PushDBControl().getTypeCount(DonutPushCenter.VIDEO_PUSH));
        assertEquals(3, events.got.size());
        // The second event comes from the second video push, and its arg1 holds the video count at
        // that point, which is 2.
        assertEquals(DonutPushCenter.VIDEO_PUSH, events.got.get(1).type);
        assertEquals(2, events.got.get(1).arg1);

        Notification shown = null;
        for (android.service.notification.StatusBarNotification n : shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // Notifications use the push type as their id, so the second video push replaced the
            // first, and the one found shows Lesson 2.
            if (n.getId() == DonutPushCenter.VIDEO_PUSH) {
                shown = n.getNotification();
            }
        }
        assertNotNull(shown);
        assertEquals("Lesson 2", shown.extras.getString(Notification.EXTRA_TITLE));
        // Sending the PendingIntent starts the activity, and Robolectric records that start for
        // nextStarted.
        shown.contentIntent.send();
        Intent opened = TestSupport.nextStarted(1000);
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("video-2", opened.getStringExtra(VideoActivity.VIDEO_ID));
    }
}
