/*
 * Checks the texts and buttons of CourseExchangeDialog40 for a user who owns no bought units. The
 * texts show the single-unit price passed in (50) and the price for everything left. The test then
 * checks that each button reports its coin cost and buy style to the callback, and that buy-all
 * also closes the dialog. The callback records each choice as "coin/style" in one list, so both
 * the values and their order are checked together.
 */
package com.ixleria.english.donutabc.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseExchangeDialog40Test {

    @Test
    public void allRemainingUnitsCost1200WhenNoneIsBought() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> chosen = new ArrayList<String>();
        CourseExchangeDialog40.CourseExchangeCallBack callBack = new CourseExchangeDialog40.CourseExchangeCallBack() {
            public void done() {
            }

            public void onExchangeBtn(int coin, int style) {
                chosen.add(coin + "/" + style);
            }
        };
        // a new user owns units 1 and 6 of each level: 24 units are left
        CourseExchangeDialog40 dialog = new CourseExchangeDialog40(screen, 50, 2000, callBack);
        dialog.show();
        assertEquals("兑换本单元需要 50 纳币", text(dialog, R.id.dialog_course_getcoin_needcoin));
        assertEquals("一次性兑换需要 1200 纳币", text(dialog, R.id.dialog_course_exchange_hadcoin));
        assertEquals(",一次性解锁全部课程", text(dialog, R.id.dialog_course_exchange_other_course_number));

        // Buy-all closes the dialog, so a fresh dialog is built to test the single-unit button.
        dialog.findViewById(R.id.dialog_course_exchange_all_btn).performClick();
        assertFalse(dialog.isShowing());
        dialog = new CourseExchangeDialog40(screen, 50, 2000, callBack);
        dialog.show();
        dialog.findViewById(R.id.dialog_course_exchange_btn).performClick();
        // The list shows buy-all was reported first at 1200, then buy-one at 50, each exactly
        // once.
        assertEquals("[1200/" + CourseExchangeDialog40.BUY_ALL + ", 50/" + CourseExchangeDialog40.BUY_ONE + "]",
                chosen.toString());
    }

    /**
     * Reads the text of a TextView inside the dialog by its id.
     */
    private static String text(CourseExchangeDialog40 dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
