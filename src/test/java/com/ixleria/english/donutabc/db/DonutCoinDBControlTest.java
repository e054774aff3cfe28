/*
 * Checks that getDonutCoinDBModelByCoinInfoOfToday finds a record only when it was saved today. A
 * record dated 24 hours back (24L * 3600 * 1000 = 86,400,000 ms) is not found. A record saved now
 * comes back with amount 4 and its exact time. A different task string finds nothing.
 */
package com.ixleria.english.donutabc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DonutCoinDBControlTest {

    @Test
    public void aDailyTaskCountsAsDoneOnlyOnTheDayItWasPaid() {
        DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();
        Date now = new Date();
        coins.save(new DonutCoinDBModel(new Date(now.getTime() - 24L * 3600 * 1000), 3, "每日分享"));
        assertNull(coins.getDonutCoinDBModelByCoinInfoOfToday("每日分享"));

        coins.save(new DonutCoinDBModel(now, 4, "每日分享"));

        DonutCoinDBModel today = coins.getDonutCoinDBModelByCoinInfoOfToday("每日分享");
        assertEquals(4, today.getChangNumber());
        assertEquals(now.getTime(), today.getChangDate().getTime());
        assertNull(coins.getDonutCoinDBModelByCoinInfoOfToday("邀请好友注册"));
    }
}
