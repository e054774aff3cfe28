package com.ixleria.english.donutabc.radio.xmly;

/**
 * The radio screen under the name the Ximalaya callers import; the player, its launchers and
 * recommends live in radio.RadioBaseActivity.
 */
public class RadioBaseActivity extends com.ixleria.english.donutabc.radio.RadioBaseActivity {
}
