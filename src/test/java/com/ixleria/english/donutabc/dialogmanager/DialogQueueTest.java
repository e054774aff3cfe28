/*
 * Checks that DialogQueue.loop hands the handler the earliest-added dialog with the highest
 * priority, sent as msg.obj. With priorities 2, 5, 5 and 0, the first loop posts first. Once first
 * is removed, the next loop posts second. Idling the main looper delivers both messages. The three
 * dialogs still queued show that loop does not remove what it posts.
 */
package com.ixleria.english.donutabc.dialogmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogQueueTest {

    @Test
    public void loopPostsTheFirstDialogOfTheHighestPriority() {
        final List<Object> posted = new ArrayList<Object>();
        // The handler only records msg.obj and shows nothing, so the list holds exactly what loop
        // sent, in order.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.obj);
            }
        };
        DialogQueue queue = new DialogQueue(handler);
        Dialog low = new Dialog(RuntimeEnvironment.getApplication());
        Dialog first = new Dialog(RuntimeEnvironment.getApplication());
        Dialog second = new Dialog(RuntimeEnvironment.getApplication());
        Dialog never = new Dialog(RuntimeEnvironment.getApplication());
        queue.addDialog(low, 2);
        queue.addDialog(first, 5);
        queue.addDialog(second, 5);
        queue.addDialog(never, 0);

        queue.loop();
        queue.removeDialog(first);
        queue.loop();
        // Messages posted to the main looper are not handled until it is idled; without this step
        // posted would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, posted.size());
        assertSame(first, posted.get(0));
        assertSame(second, posted.get(1));
        assertEquals(3, queue.getNumOfDilogInQueue());
    }
}
