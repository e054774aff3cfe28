/*
 * Shows a full-screen confirmation dialog with an animated head image, a got-it button and a close
 * icon. onCreate, which the platform runs during the first show, binds the views and looks up the
 * default display. show then stretches the window to that display and starts the animation, so
 * both depend on onCreate having run. The got-it button dismisses and then notifies the
 * ShareConfirmCallback, while the close icon only dismisses.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class ShareConfirmDialog extends Dialog implements View.OnClickListener {
    private Context context;

    Display display;
    private Window window;

    Button gotItBtn;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Called only from the got-it branch of onClick, and with no null check, so it must be
     * non-null whenever that button can be tapped.
     */
    private ShareConfirmCallback callback;


    public ShareConfirmDialog(Context context, ShareConfirmCallback callback) {
        super(context, R.style.dialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_confirm);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        donutHead = (ImageView) findViewById(R.id.dialog_version_info_donut_head);
        // The cast needs the layout's head image to carry an animation-list drawable; any other
        // drawable throws ClassCastException here.
        donutHeadDrawable = ((AnimationDrawable) donutHead.getDrawable());

        gotItBtn = (Button) findViewById(R.id.dialog_version_info_gotit_btn);
        gotItBtn.setOnClickListener(this);

        ImageView dialog_share_close = (ImageView) findViewById(R.id.dialog_share_close);
        dialog_share_close.setOnClickListener(this);

        setMsg();

    }

    public void setMsg() {
    }

    @Override
    public void show() {
        // On the first call this runs onCreate, which sets display and donutHeadDrawable, so
        // windowDeplay and start must come after it.
        super.show();
        windowDeplay();
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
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
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_version_info_gotit_btn:
                dismiss();
                callback.onDone();
                break;
            case R.id.dialog_share_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ShareConfirmCallback {
        void onDone();
    }
}
