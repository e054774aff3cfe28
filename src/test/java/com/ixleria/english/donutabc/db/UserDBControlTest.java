/*
 * Checks UserDBControl on a fresh local store. Two findUserDBModel calls leave a single user. The
 * new user owns units 1 and 6 of level 1 but not unit 2, and level 1 is not unlocked. Buying unit
 * 2 for 50 with no coins must call failure and leave the unit and the coin total unchanged.
 */
package com.ixleria.english.donutabc.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.english.donutabc.db.model.UserDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDBControlTest {

    @Test
    public void aNewUserHasTheFirstAndReviewUnitsAndCannotBuyWithoutCoins() {
        UserDBControl users = UserDBControl.getInstanc();
        UserDBModel user = users.findUserDBModel();
        users.findUserDBModel();
        assertEquals(1, users.getNumOfUser());
        assertTrue(user.isBuyUnit(1, 1));
        assertFalse(user.isBuyUnit(1, 2));
        assertTrue(user.isBuyUnit(1, 6));
        assertFalse(user.isUnLockLevel(1));

        final String[] answer = {null};
        // The one-slot array lets the anonymous callback report which branch ran; the assertion
        // just after the call needs failure to run before purchaseUnit returns.
        users.purchaseUnit(1, 2, 50, new UserDBControl.PurchaseCallback() {
            public void done() {
                answer[0] = "done";
            }

            public void failure() {
                answer[0] = "failure";
            }
        });

        assertEquals("failure", answer[0]);
        assertFalse(users.findUserDBModel().isBuyUnit(1, 2));
        assertEquals(0, DonutCoinDBControl.getInstanc().getNumOfDonutCoin());
    }
}
