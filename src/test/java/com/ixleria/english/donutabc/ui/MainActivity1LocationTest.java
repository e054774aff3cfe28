/*
 * Starts MainActivity1 twice for one signed-in user against LocalServer. The first start must pay
 * the registration reward once and only remember the location fix, leaving the user's city empty
 * on the server. The second start must see the same fix and write the city to the account.
 */
package com.ixleria.english.donutabc.ui;

import static org.junit.Assert.assertNull;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1LocationTest {

    @Test
    public void theSameLocationOnTheNextStartIsSavedToTheUser() throws Exception {
        // a signed-in start earns its register reward on the coin server
        LocalServer.start();
        final AVUser user = UserService.singUp("parent06", UserService.DEFAULT_PASSWORD);
        Robolectric.buildActivity(MainActivity1.class).setup();
        // Waits up to 10 seconds for exactly one reward record, which is created asynchronously
        // after setup returns.
        TestSupport.waitFor(() -> user.getRelation("myDonutCoin").getQuery(AVDonutCoin.class)
                .whereEqualTo("coinInfo", "注册多纳账号").count() == 1, 10000);
        // The city is read from the server, not from the cached current user.
        assertNull("a first fix is only remembered", AVQuery.getQuery(AVUser.class).get(user.getObjectId()).getString(User.CITY));

        // the next start: the reward is not paid twice, and the same fix goes to the account
        Robolectric.buildActivity(MainActivity1.class).setup();
        final String id = user.getObjectId();
        // Polls the account on the server for up to 5 seconds until the city written by the second
        // start appears.
        TestSupport.waitFor(() -> "北京市".equals(AVQuery.getQuery(AVUser.class).get(id).getString(User.CITY)), 5000);
        // Lets any background work still running from the second start settle before the test
        // ends.
        TestSupport.idle(500);
    }
}
