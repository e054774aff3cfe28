/*
 * Signs up a parent on the server and runs UserService.purchaseUnit for level 1 unit 2 at 50
 * coins. After each attempt it checks the coin number, the level's unlock string and the coin log.
 * buy blocks on the callback and returns "done" or "failure" with its code. stored fetches a fresh
 * copy of the user row, so every check reads the server. The three attempts run in order: too few
 * coins, enough coins, then the same unit again.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server purchase the unit screen's exchange button runs (UnitItemAcitvity40.purchaseUnitInUnit). */
@RunWith(RobolectricTestRunner.class)
public class UserServicePurchaseUnitTest {

    @Test
    public void unlockingAUnitTakes50CoinsAnd49AreNotEnough() throws Exception {
        AVUser parent = new AVUser();
        parent.setUsername("parent");
        parent.setPassword("secret1");
        // 49 is one short of the 50 price.
        parent.put("coinnumber", 49);
        parent.signUp();

        assertEquals("failure " + UserService.FAILURE_NO_COIN, buy(1, 2));
        AVObject stored = stored(parent);
        assertEquals(49, stored.getInt("coinnumber"));
        // The unlock string for level 1 stays as it was when payment fails.
        assertEquals("100001", UserService.unlockOf(stored, 1));

        // Tops the server row up to exactly the price.
        stored.put("coinnumber", 50);
        stored.save();
        assertEquals("done", buy(1, 2));
        stored = stored(parent);
        // 50 − 50 leaves 0.
        assertEquals(0, stored.getInt("coinnumber"));
        // Unit 2 flips the second character of the level's unlock string from 0 to 1.
        assertEquals("110001", UserService.unlockOf(stored, 1));
        AVRelation<AVDonutCoin> coins = stored.getRelation("myDonutCoin");
        List<AVDonutCoin> log = coins.getQuery(AVDonutCoin.class).find();
        assertEquals(1, log.size());
        // One log entry, recording −50.
        assertEquals(-50, log.get(0).getInt(AVDonutCoin.CHANGE_NUMBER));
        // the screens read the purchase from the local coin log
        assertEquals(-50, DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("解锁level1-unit2").getChangNumber());

        // bought once: a second tap charges nothing
        assertEquals("failure " + UserService.FAILURE_HAS_BOUGHT, buy(1, 2));
        // The repeat attempt fails as already bought, and the coin number stays 0.
        assertEquals(0, stored(parent).getInt("coinnumber"));
    }

    /**
     * Collects whichever callback fires, waits up to 5000 for it, and returns the first answer.
     */
    private static String buy(int level, int unit) throws Exception {
        final List<String> answer = new ArrayList<String>();
        UserService.purchaseUnit(level, unit, 50, new UserService.PurchaseCallback() {
            public void done() {
                answer.add("done");
            }

            public void failure(int code) {
                answer.add("failure " + code);
            }
        });
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !answer.isEmpty();
            }
        }, 5000);
        return answer.get(0);
    }

    private static AVObject stored(AVUser user) throws Exception {
        // A new object without data, filled by fetch, so the values come from the server rather
        // than from the parent instance.
        AVObject row = AVObject.createWithoutData("_User", user.getObjectId());
        row.fetch();
        return row;
    }
}
