/*
 * Exercises the exchange-code screen against ExchangeCode records on the server. A valid unused
 * code credits its coins once, to the server balance and to the local coin log. Reusing that code
 * or entering an unknown one is refused, and the balance does not change. With no code the screen
 * asks for one; with no logged-in user it shows the login dialog and adds nothing locally.
 */
package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeActivityTest {

    /**
     * Opens the screen through its static launcher from a plain host activity, then builds it from
     * the intent that host started, so the extras match real use.
     */
    private static ExchangeCodeActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeCodeActivity.toExchangeCodeActivity(host);
        return Robolectric.buildActivity(ExchangeCodeActivity.class, TestSupport.nextStarted(1000)).setup().get();
    }

    /** Types code, taps OK and waits for the answer shown. */
    private static String redeem(ExchangeCodeActivity screen, String code) throws Exception {
        final TextView result = (TextView) screen.findViewById(R.id.exchange_code_result);
        // Cleared first so the wait below sees only this attempt's answer; otherwise the previous
        // text would end the wait at once.
        result.setText("");
        ((EditText) screen.findViewById(R.id.exchange_code_edit)).setText(code);
        screen.findViewById(R.id.exchange_code_ok_btn).performClick();
        TestSupport.waitFor(() -> result.length() > 0, 10000);
        return result.getText().toString();
    }

    @Test
    public void aCodeIsRedeemedOnceForItsCoins() throws Exception {
        // Starts at zero coins, so the balance after redeeming equals the code's 100.
        AVUser user = TaskActivityTest.loggedIn(0);
        AVObject code = new AVObject("ExchangeCode");
        code.put("code", "DONUT2017");
        code.put("coins", 100);
        code.put("used", false);
        code.save();
        ExchangeCodeActivity screen = open();

        assertEquals("兑换成功，获得100纳币", redeem(screen, "DONUT2017"));
        assertEquals(100, TaskActivityTest.serverCoins(user));
        assertNotNull("kept in the local coin log", DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("兑换码"));
        // The same code a second time is refused as already used, and the balance stays at 100.
        assertEquals("兑换码已被使用", redeem(screen, "DONUT2017"));
        assertEquals("兑换码无效", redeem(screen, "DONUT2018"));
        assertEquals(100, TaskActivityTest.serverCoins(user));
    }

    @Test
    public void anEmptyCodeIsAskedForAndAnAnonymousUserIsAskedToLogIn() throws Exception {
        ExchangeCodeActivity screen = open();
        TextView result = (TextView) screen.findViewById(R.id.exchange_code_result);

        // Checked without a wait: both the empty-code answer and the login dialog follow straight
        // from the click.
        screen.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertEquals("请输入兑换码", result.getText().toString());
        ((EditText) screen.findViewById(R.id.exchange_code_edit)).setText("DONUT2017");
        screen.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UnLoginDialog);
        assertEquals(0, DonutCoinDBControl.getInstanc().getNumOfDonutCoin());
    }
}
