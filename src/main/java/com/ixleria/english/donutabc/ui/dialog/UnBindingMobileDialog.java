/*
 * Shows a full-screen prompt urging the user to bind a mobile number, with an animated head, a tip
 * text, a bind button and a close icon. onCreate binds the views and fills the tip. checkShowTime
 * may then hide the time line and the message block. show stretches the window to the default
 * display and starts the animation. The bind button dismisses and calls the optional
 * UnLoginCallBack, while the close icon only dismisses and logs.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;

public class UnBindingMobileDialog extends Dialog implements View.OnClickListener {

    private Context context;
    Display display;
    private Window window;
    RelativeLayout rootLayout;
    Button toLogin;
    ImageView close;
    ImageView donutHead;
    TextView login_tip;
    private AnimationDrawable donutHeadDrawable;

    /**
     * May be null: onClick checks it before calling done, so a dialog built without a callback
     * just closes.
     */
    private UnLoginCallBack callBack;

    public UnBindingMobileDialog(Context context,UnLoginCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unbinding_mobile);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        rootLayout = (RelativeLayout) findViewById(R.id.dialog_bindingmobile_root);
        toLogin = (Button) findViewById(R.id.dialog_bindingmobile_btn);
        close = (ImageView) findViewById(R.id.dialog_bindingmobile_close);
        donutHead = (ImageView) findViewById(R.id.dialog_bindingmobile_donut_head);
        // Requires an animation-list drawable on the head image, or the cast throws
        // ClassCastException.
        donutHeadDrawable = ((AnimationDrawable) donutHead.getDrawable());
        login_tip = (TextView) findViewById(R.id.dialog_bindingmobile_tip);

        close.setOnClickListener(this);
        toLogin.setOnClickListener(this);

        // Must follow the login_tip lookup above, since setMsg writes into that view.
        setMsg();
        initCoinAnimation();
        checkShowTime();

    }

    private void checkShowTime() {
        // When AppUtils.canShowBandingMobileTime rejects the given time, both the time text and
        // the message block become INVISIBLE. Unlike GONE, this keeps their space in the layout.
        if (!AppUtils.canShowBandingMobileTime("2016-06-07 01:00:00")) {
            TextView dialog_bindingmobile_time = (TextView) findViewById(R.id.dialog_bindingmobile_time);
            dialog_bindingmobile_time.setVisibility(View.INVISIBLE);

            LinearLayout dialog_bindingmobile_msg = (LinearLayout) findViewById(R.id.dialog_bindingmobile_msg);
            dialog_bindingmobile_msg.setVisibility(View.INVISIBLE);
        }

    }

    public void setMsg() {
        // Html.fromHtml turns the font tag into a colored span and the br tag into a line break
        // inside the tip.
        login_tip.setText(Html.fromHtml("<font color=#783000>为保障您账号下的数据安全，<br>我们强烈建议您立即绑定手机账号！</font>"));
    }


    @Override
    public void show() {
        // onCreate runs inside the first super.show, so display and donutHeadDrawable are set only
        // after this call.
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

        // Full display size in pixels, e.g. a 720 by 1280 display yields a 720 by 1280 window.
        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_bindingmobile_btn:
                dismiss();
                if (callBack != null)
                    callBack.done();
                break;
            case R.id.dialog_bindingmobile_close:
                dismiss();
                Debug.printline("close");
                break;
            default:
                break;
        }
    }

    public void BoxAnimation() {
    }

    public void CoinInAnimation() {
    }

    public void CoinOutAnimation() {
    }

    public void initCoinAnimation() {
    }

    public void recodeGetGiftBox() {
    }

    public interface UnLoginCallBack {
        public void done();
    }
}
