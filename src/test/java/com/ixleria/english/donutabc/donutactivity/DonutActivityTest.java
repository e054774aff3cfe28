/*
 * Starts DonutActivity with a url extra padded by spaces and expects the WebView to load the
 * trimmed address with JavaScript enabled. A back key-down passed straight to onKeyDown must
 * finish the activity.
 */
package com.ixleria.english.donutabc.donutactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixleria.english.donutabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonutActivityTest {

    @Test
    public void theUrlExtraIsShownAndBackClosesThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonutActivity.class);
        intent.putExtra("url", " http://events.example/summer?userid=42 ");
        DonutActivity activity = Robolectric.buildActivity(DonutActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.donut_activity_webview);
        // The Robolectric shadow records the last argument given to loadUrl, so this compares the
        // exact string the activity loaded.
        assertEquals("http://events.example/summer?userid=42", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // onKeyDown is called directly rather than dispatched, so only the activity's own handling
        // of the back key is tested.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
