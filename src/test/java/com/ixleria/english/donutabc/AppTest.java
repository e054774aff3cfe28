package com.ixleria.english.donutabc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.AppUtils;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    public static class FirstScreen extends Activity {
    }

    public static class SecondScreen extends Activity {
    }

    @Test
    public void closingTheAppFinishesEveryOpenScreen() {
        Activity first = Robolectric.buildActivity(FirstScreen.class).setup().get();
        Activity second = Robolectric.buildActivity(SecondScreen.class).setup().get();

        App.getInstance().cloaseAppActivity();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }

    @Test
    public void foregroundIsTheScreenTheUserSees() {
        ActivityController<FirstScreen> first = Robolectric.buildActivity(FirstScreen.class).setup();
        assertTrue(AppUtils.isForeground(App.ctx, FirstScreen.class.getName()));

        first.pause();
        Robolectric.buildActivity(SecondScreen.class).setup();
        assertFalse(AppUtils.isForeground(App.ctx, FirstScreen.class.getName()));
        assertTrue(AppUtils.isForeground(App.ctx, SecondScreen.class.getName()));
    }

    @Test
    public void dailyCoinRecordsFollowTheServerClock() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("clock");
        user.setPassword("secret");
        user.signUp();
        final boolean[] done = {false, false};
        App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
            public void onSuccess() {
                done[0] = true;
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        }, 5000);
        // The daily sign-in, stamped with the server time as TaskEarnService does.
        AVDonutCoin coin = new AVDonutCoin();
        coin.put(AVDonutCoin.CHANGE_DATE, App.getInstance().getServerTime());
        coin.put(AVDonutCoin.COIN_INFO, "每日登录");
        coin.put(AVDonutCoin.CHANGE_NUMBER, 3);
        UserService.addDonutCoinRecord(user, coin, new SaveCallback() {
            public void done(AVException e) {
                done[1] = e == null;
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return done[1];
            }
        }, 5000);

        assertEquals(1, signInsOfToday(user));
        // A day later on the server clock the daily sign-in is open again.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        assertEquals(0, signInsOfToday(user));
    }

    private static int signInsOfToday(AVUser user) throws Exception {
        final List<?>[] found = {null};
        UserService.getDonutCoinRecordByInfoOfToday(user, "每日登录", 0, 1, new FindCallback<AVDonutCoin>() {
            public void done(List<AVDonutCoin> list, AVException e) {
                found[0] = list;
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        }, 5000);
        return found[0].size();
    }
}
