/*
 * Shows a full-screen notice whose single button shuts the app down. A click dismisses the dialog
 * and posts TO_EXIT_APP to mHandler. The handler then reports the process end through
 * MobclickAgent and calls App.cloaseAppActivity. display is looked up in onCreate, which the
 * platform runs during the first show, so show sizes the window only after super.show.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.umeng.analytics.MobclickAgent;

public class ShutDownDialog extends Dialog
        implements View.OnClickListener {

    private Context context;

    public ShutDownDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_shutdown);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        knowBtn = (Button) findViewById(R.id.dialog_shutdown_btn);
        knowBtn.setOnClickListener(this);
    }


    private Display display;
    private Window window;
    private Button knowBtn;
    /**
     * Message code shared by onClick and mHandler; any other what value is ignored by the handler.
     */
    public static final int TO_EXIT_APP = 3;
    /**
     * Built without an explicit looper, so it binds to the looper of the thread that constructs
     * the dialog, and the exit work runs there only after onClick has returned.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case TO_EXIT_APP:
                    MobclickAgent.onKillProcess(HomeActivity40.HomeActivityThis);
                    App.getInstance().cloaseAppActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void show() {
        super.show();
        windowDeplay();
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only knowBtn is given this listener, so every click here means exit and no id check is
        // needed.
        dismiss();
        mHandler.sendEmptyMessage(TO_EXIT_APP);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//back key does not close the dialog
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
