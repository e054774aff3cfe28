/*
 * Offers two payment rows in a full-screen dialog and returns the choice as an int through the
 * callback given at construction. onCreate binds the rows, the close icon, a progress bar and the
 * animated head, and gets the display through getContext(). show() lets super.show() run onCreate
 * first, then fills the screen and starts the animation. A row tap reports its code and then
 * dismisses; the close icon only dismisses.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class PayChannelDialog extends Dialog implements View.OnClickListener {
    ImageView donutHead;
    ImageView dialog_wxpay_close;
    RelativeLayout wxpay;
    RelativeLayout zfbpay;
    Display display;
    private AnimationDrawable donutHeadDrawable;
    private Window window;
    /**
     * Required: the row clicks call it without a null check, so a null callback throws on the
     * first row tap.
     */
    private PayCHannelCallBack callBack;
    /**
     * Public, so callers can reach it; this class binds it but never changes its visibility.
     */
    public ProgressBar dialog_wxpay_progressbar;

    public PayChannelDialog(Context context, PayCHannelCallBack callback) {
        super(context, R.style.dialog);
        this.callBack = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_paychannel);

        // Uses the dialog's own context, since no context field is kept.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        donutHead = (ImageView) findViewById(R.id.dialog_wxpay_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        dialog_wxpay_close = (ImageView) findViewById(R.id.dialog_wxpay_close);
        dialog_wxpay_progressbar = (ProgressBar) findViewById(R.id.dialog_wxpay_progressbar);

        dialog_wxpay_close.setOnClickListener(this);

        wxpay = (RelativeLayout) findViewById(R.id.paychannel_wx);
        wxpay.setOnClickListener(this);

        zfbpay = (RelativeLayout) findViewById(R.id.paychannel_zfb);
        zfbpay.setOnClickListener(this);

    }


    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Runs after super.show() because the drawable is only found when onCreate runs.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // Stretches the window to the display's pixel width and height.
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
        switch (view.getId()) {
            case R.id.dialog_wxpay_close:
                dismiss();
                break;
            case R.id.paychannel_wx:
                // The callback runs before dismiss(), so it sees the dialog still showing;
                // paychannel_wx reports 1.
                callBack.done(1);
                dismiss();
                break;
            case R.id.paychannel_zfb:
                // paychannel_zfb reports 2; a close tap reports nothing.
                callBack.done(2);
                dismiss();
                break;
        }
    }


    /**
     * Only the codes 1 and 2 are ever passed to done by this dialog.
     */
    public interface PayCHannelCallBack {
        public void done(int type);   //1,wx  2,zfb
    }


}
