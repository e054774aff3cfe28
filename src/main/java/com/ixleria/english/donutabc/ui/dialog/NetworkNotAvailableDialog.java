/*
 * Shows a full-screen notice with an animated head, a confirm button and a close icon; both
 * controls just close it, and nothing is reported back to the caller. onCreate binds the views and
 * reads the default display. show() relies on super.show() running onCreate first, then fills the
 * screen and starts the head animation.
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

public class NetworkNotAvailableDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Display display;
    private Window window;
    ImageView donutHead;
    ImageView dialog_network_not_available_close;
    Button confirmBtn;
    private AnimationDrawable donutHeadDrawable;


    public NetworkNotAvailableDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_network_not_available);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        donutHead = (ImageView) findViewById(R.id.dialog_network_not_available_donut_head);
        // The cast assumes the layout's head image is an animation-list; the animation is started
        // only in show().
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        confirmBtn = (Button) findViewById(R.id.dialog_network_not_available_btn);
        dialog_network_not_available_close = (ImageView) findViewById(R.id.dialog_network_not_available_close);
        confirmBtn.setOnClickListener(this);
        dialog_network_not_available_close.setOnClickListener(this);
        setMsg();
    }

    public void setMsg(){

    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Order matters: super.show() triggers onCreate on first use, which assigns the display
        // and donutHeadDrawable used by the next two calls.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // The window's width and height become the display's pixel size, e.g. 720 by 1280 for such
        // a display.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Confirm and close behave the same; neither carries a result, so callers learn nothing
        // beyond the dialog closing.
        switch (view.getId()) {
            case R.id.dialog_network_not_available_btn:
                dismiss();
                break;
            case R.id.dialog_network_not_available_close:
                dismiss();
                break;
        }
    }
}
