/*
 * Shows a still intro image and moves on once, on whichever comes first: the skip button or a
 * message delayed by INTRO_DURATION. goNext picks the route: a first run goes to
 * PersonalSettingFirstActivity with ChooseAgeActivity told it came from here, and any other run
 * goes to HomeActivity40. The hasGone flag and the removal of the pending message stop both
 * triggers from navigating. onDestroy drops the message so it cannot fire after the screen is
 * gone.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.personalsetting.PersonalSettingFirstActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * Intro screen after the splash: shows the intro image, then goes on (skip button or after
 * INTRO_DURATION) to personalisation on a first run, otherwise to home.
 */
public class EntryVedioActivity extends EntryBaseActivity {

    /**
     * In milliseconds, as sendEmptyMessageDelayed takes it; 3000 is three seconds.
     */
    public static final int INTRO_DURATION = 3000;
    private static final int GO_NEXT_MSG = 1;

    @ViewInject(R.id.entry_vedio_image)
    ImageView introImage;

    @ViewInject(R.id.entry_vedio_skip)
    Button skipButton;

    /**
     * Set by the first goNext, so a skip tap plus the timer, or two taps, start only one next
     * screen.
     */
    private boolean hasGone = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GO_NEXT_MSG) {
                goNext();
            }
        }
    };

    /**
     * Finishes the caller, so back from the intro does not return to it.
     */
    public static void goEntryVedioFromActivity(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, EntryVedioActivity.class));
        fromActivity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_vedio_layout);
        ViewUtils.inject(this);
        introImage.setImageResource(R.drawable.entry_vedio_intro);
        handler.sendEmptyMessageDelayed(GO_NEXT_MSG, INTRO_DURATION);
    }

    @OnClick(R.id.entry_vedio_skip)
    public void skipClick(View v) {
        goNext();
    }

    /** First run (personalisation never shown and no age stored): age and theme screens; else home. */
    private void goNext() {
        if (hasGone) {
            return;
        }
        hasGone = true;
        handler.removeMessages(GO_NEXT_MSG);
        UserDBModel user = UserDBControl.getInstanc().findUserDBModel();
        // Both conditions must hold: a stored age tag rules out a first run even if the flag was
        // never set. For example, no flag and no user record counts as a first run.
        boolean firstRun = !SystemSettingHelper.getHasShowPersonalSetting(ctx)
                && (user == null || TextUtils.isEmpty(user.getChildAgeTag()));
        Debug.printline("EntryVedioActivity firstRun=" + firstRun);
        if (firstRun) {
            // Set before the next screen starts, so a later launch goes straight home even if the
            // user leaves personalisation.
            SystemSettingHelper.setHasShowPersonalSetting(ctx, true);
            // A static flag read by ChooseAgeActivity, so it must be set before that screen
            // starts.
            ChooseAgeActivity.isFromVideoActivity = true;
            startActivity(new Intent(this, PersonalSettingFirstActivity.class));
            finish();
        } else {
            HomeActivity40.goMainActivityFromActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page and session tracking; onPause closes both.
        MobclickAgent.onPageStart("intro");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("intro");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so a queued message cannot call goNext on a destroyed activity.
        handler.removeMessages(GO_NEXT_MSG);
        super.onDestroy();
    }
}
