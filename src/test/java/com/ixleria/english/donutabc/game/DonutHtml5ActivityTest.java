/*
 * Checks how DonutHtml5Activity handles its url extra. The value "-1" shows the no-game toast and
 * finishes the screen, while a real address is loaded into the activity's WebView.
 */
package com.ixleria.english.donutabc.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ixleria.english.donutabc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DonutHtml5ActivityTest {

    /**
     * Builds the activity through its full lifecycle with the given url extra, which is the only
     * input these checks vary.
     */
    private static DonutHtml5Activity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DonutHtml5Activity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(DonutHtml5Activity.class, intent).setup().get();
    }

    @Test
    public void theThemeGamePageLoadsOrSaysThereIsNoGameYet() {
        DonutHtml5Activity none = open("-1");
        assertEquals("本期游戏尚未开启，敬请期待。", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        // Robolectric's WebView shadow records the last loaded address instead of fetching it, so
        // the host never has to answer.
        DonutHtml5Activity game = open("http://games.example/zoo/index.html");
        WebView web = (WebView) game.findViewById(R.id.donut_activity_webview);
        assertEquals("http://games.example/zoo/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
