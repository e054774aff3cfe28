/*
 * Hosts the phone-binding steps in one container. Step 1 is shown at start; each later step
 * arrives as NEXT_STEP on the public handler, replaces the current fragment and goes on the back
 * stack, so back returns to the previous step. The back button uses the normal back press, which
 * pops a step before it closes the screen.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Host of the three-step phone binding wizard (BindingMobilePhoneStep1/2/3Fragment). A step moves
 * on by sending message 1 with the next fragment to {@link #handler}.
 */
public class EntryBindingMobilePhoneActivity extends BaseActivity {

    public static final int NEXT_STEP = 1;

    @ViewInject(R.id.bindingmobile_back)
    Button backButton;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignored once the screen is finishing, so a late step never starts a fragment
            // transaction on a closing activity.
            if (msg.what == NEXT_STEP && !isFinishing()) {
                showStep((Fragment) msg.obj, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_bindingmobile_layout);
        ViewUtils.inject(this);
        // Runs only on a fresh start; after recreation the fragment manager restores the current
        // step and its back stack.
        if (savedInstanceState == null) {
            showStep(new BindingMobilePhoneStep1Fragment(), false);
        }
    }

    // The steps load their animations in onCreateAnimation, so every change sets them: the next
    // step slides in from the right, back slides it out again.
    private void showStep(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order: enter, exit, pop enter and pop exit.
        ft.setCustomAnimations(R.anim.bkrightback, R.anim.bkleftgo, R.anim.bkleftback, R.anim.bkrightgo);
        ft.replace(R.id.bindingmobile_container, fragment);
        // Step 1 gets no back-stack entry, so back on step 1 finishes the activity.
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        // Allows state loss because a step can be posted after onSaveInstanceState; the change may
        // then be lost on recreation.
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.bindingmobile_back)
    public void backClick(View v) {
        onBackPressed();
    }
}
