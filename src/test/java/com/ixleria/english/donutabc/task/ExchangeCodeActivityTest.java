package com.ixleria.english.donutabc.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExchangeCodeActivityTest {

    @Test
    public void anEnteredCodeIsAnsweredAndGivesNoCoins() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExchangeCodeActivity.toExchangeCodeActivity(host);
        ExchangeCodeActivity screen = Robolectric.buildActivity(ExchangeCodeActivity.class,
                TestSupport.nextStarted(1000)).setup().get();
        TextView result = (TextView) screen.findViewById(R.id.exchange_code_result);

        screen.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertEquals("请输入兑换码", result.getText().toString());
        ((EditText) screen.findViewById(R.id.exchange_code_edit)).setText("DONUT2017");
        screen.findViewById(R.id.exchange_code_ok_btn).performClick();
        assertEquals("兑换码无效", result.getText().toString());
        assertEquals(0, DonutCoinDBControl.getInstanc().getNumOfDonutCoin());
    }
}
