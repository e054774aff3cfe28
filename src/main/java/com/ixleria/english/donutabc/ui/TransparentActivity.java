/*
 * Shows a see-through activity that swallows the back key and, on the home key, stops
 * TimerLimitService, clears its limit-tip flag and ends the process. Each resume runs a once-a-day
 * reset of the stored "play_time" counter, keyed by the current date in the default shared
 * preferences.
 */
package com.ixleria.english.donutabc.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;

import com.ixleria.english.donutabc.service.TimerLimitService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // true means the key is consumed; the empty back branch keeps it, so back never closes
        // this screen.
        boolean returnFlag = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {

        } else if (KeyEvent.KEYCODE_HOME == keyCode) {

            Intent intent = new Intent(getApplicationContext(),
                    TimerLimitService.class);
            stopService(intent);
            finish();
            // Cleared before exitApp because nothing after System.exit runs.
            TimerLimitService.isShowingLimitTip = false;
            exitApp();// 杀进程
        } else {
            returnFlag = super.onKeyDown(keyCode, event);
        }
        return returnFlag;
    }

    private void exitApp() {
        // Above platform level 7 it brings up the home screen and then calls System.exit(0); at
        // level 7 or below it calls restartPackage on its own package instead.
        if (Build.VERSION.SDK_INT > 7) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reset_play_time();
    }

    private void reset_play_time() {
        Date date = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        date = cal.getTime();
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = dateformat1.format(date);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        // The "<date>IsReseted" flag makes the reset run only on the first resume of each day;
        // that first resume also closes this activity.
        if (sp.getBoolean(date1 + "IsReseted", false) == false) {
            Editor editor = sp.edit();
            editor.putBoolean(date1 + "IsReseted", true);
            editor.putInt("play_time", 0);
            editor.commit();
            TransparentActivity.this.finish();
            TimerLimitService.isShowingLimitTip = false;
        }

        // Clears tomorrow's flag so it is unset when that day begins, letting the first resume
        // then reset play_time again.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        date = cal.getTime();
        String date_tommorrow = dateformat1.format(date);
        Editor editor = sp.edit();
        editor.remove(date_tommorrow + "IsReseted");
        editor.commit();
    }

}
