/*
 * Checks that the daily-share task, run through TaskEarnService the way the task list runs it,
 * pays coins once per day on the coin server and records the payment both on the server and in the
 * local coin log. A main-looper Handler counts messages with what 4 in the shared finished field,
 * and earn blocks on that counter. Each earn call must therefore complete before the test reads
 * the stored user.
 */
package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskEarnServiceTest {

    /**
     * Running count of done messages over all earn calls. It is never reset, so each call compares
     * it against the value read when that call started.
     */
    private int finished;

    /** Runs the task as the task list does and waits for its "done" message (what 4). */
    private void earn(Application app, int index) throws Exception {
        // The snapshot is taken before the task starts, so a done message left over from an
        // earlier call cannot end this wait.
        final int before = finished;
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) finished++;
            }
        };
        TaskEarnService.doEarnTask(app, handler, index);
        // Polls for up to 15 seconds and fails the test if no new what-4 message arrives.
        TestSupport.waitFor(() -> finished > before, 15000);
    }

    @Test
    public void dailyShareTaskEarnsCoinsOnTheCoinServerOnceADay() throws Exception {
        // The local server must be running before sign-up so that the user and its coin records
        // are stored there.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        AVUser user = UserService.singUp("Donut13900000021", UserService.DEFAULT_PASSWORD);

        earn(app, TaskEarnService.TASK_EARN2);
        AVObject stored = AVObject.createWithoutData(User.CLASS, user.getObjectId()).fetch();
        // One daily share on a fresh account is expected to give exactly 3 coins.
        assertEquals(3, stored.getInt(User.COIN_NUMBER));
        AVDonutCoin record = user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).getFirst();
        assertEquals("每日分享", record.getString(AVDonutCoin.COIN_INFO));
        assertNotNull("kept in the local coin log", DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfoOfToday("每日分享"));

        // the same task again today earns nothing more
        earn(app, TaskEarnService.TASK_EARN2);
        // Refetches the same object, so the next assertion reads the server's value after the
        // repeat run rather than the cached 3.
        stored.fetch();
        assertEquals(3, stored.getInt(User.COIN_NUMBER));
        // A relation count of 1 shows that the second run added no coin record, not only that the
        // total stayed the same.
        assertEquals(1, user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).count());
    }
}
