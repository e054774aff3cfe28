/*
 * Checks that the coin detail list merges the device's coin log with the logged-in user's server
 * records, newest first. A local record one hour old and a server record dated now are set up. The
 * rows are read only once the adapter holds both.
 */
package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonutCoinDetailActivityTest {

    @Test
    public void showsLocalAndServerCoinRecordsNewestFirst() throws Exception {
        long now = new Date().getTime();
        // One hour old, so it must sort after the server record.
        DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(new Date(now - 3600 * 1000L), 3, "每日分享"));
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        user.signUp();
        AVDonutCoin earned = new AVDonutCoin();
        // Now, cut to whole seconds: for example 1500000000123 becomes 1500000000000. That is
        // still about an hour newer than the local record.
        earned.put(AVDonutCoin.CHANGE_DATE, new Date(now / 1000 * 1000));
        earned.put(AVDonutCoin.CHANGE_NUMBER, 50);
        earned.put(AVDonutCoin.COIN_INFO, "注册多纳账号");
        earned.save();
        user.getRelation("myDonutCoin").add(earned);
        user.save();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonutCoinDetailActivity.class);
        DonutCoinDetailActivity screen = Robolectric.buildActivity(DonutCoinDetailActivity.class, intent).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.donut_coin_detail_lv);
        // Server records arrive after setup, so the count is polled rather than read at once. Two
        // means one local row plus one server row.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2, 5000);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("注册多纳账号", ((TextView) first.findViewById(R.id.donut_coin_detail_item_info)).getText().toString());
        // Gains are shown with a leading plus sign.
        assertEquals("+50", ((TextView) first.findViewById(R.id.donut_coin_detail_item_number)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("每日分享", ((TextView) second.findViewById(R.id.donut_coin_detail_item_info)).getText().toString());
    }
}
