/*
 * Opens a theme's HTML5 game in the inherited web view, but only for a real address. A null, blank
 * or "-1" address shows a toast instead and closes the screen, unless a page is already loaded
 * there.
 */
package com.ixleria.english.donutabc.game;

import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.util.Utils;

/**
 * A theme's HTML5 game page: the "url" extra (or init's argument, from CurrentThemeDialog) is the
 * theme's "themeGame" address, "-1" when the theme has none.
 */
public class DonutHtml5Activity extends DonutActivity {

    @Override
    public void init(String url) {
        if (url == null || url.trim().length() == 0 || "-1".equals(url)) {
            Utils.toastCenter("本期游戏尚未开启，敬请期待。");
            // Opened for nothing: close; already showing a game: keep it.
            if (webView.getUrl() == null) {
                finish();
            }
            return;
        }
        super.init(url);
    }
}
