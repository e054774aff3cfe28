/*
 * A full-screen prompt for a user who is not logged in offers either to go on with the exchange or
 * to log in first. onCreate inflates the layout, wires the close icon and both buttons to onClick,
 * and sets the tip text through setMsg. Each button dismisses the dialog before calling its
 * callback method, so the callback runs after the dialog is gone, while the close icon only
 * dismisses. show depends on onCreate having run inside super.show(), which sets display and the
 * head animation.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class CourseExchangeUnloginDialog extends Dialog implements View.OnClickListener {
    private Context context;
    Display display;
    private Window window;
    RelativeLayout rootLayout;
    TextView title, tip;

    ImageView close;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    Button exchangeBtn, toLoginBtn;

    private CourseExchangeUnloginCallBack callBack;

    /**
     * Only stores the context and callback; the views are created in onCreate.
     */
    public CourseExchangeUnloginDialog(Context context, CourseExchangeUnloginCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_course_exchange_unlogin);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        title = (TextView) findViewById(R.id.dialog_course_exchange_unlogin_title);
        tip = (TextView) findViewById(R.id.dialog_course_exchange_unlogin_tip);
        close = (ImageView) findViewById(R.id.dialog_exchange_close);
        donutHead = (ImageView) findViewById(R.id.dialog_exchange_donut_head);
        // The head image must hold an AnimationDrawable or this cast throws.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        exchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_unlogin_btn);
        toLoginBtn = (Button) findViewById(R.id.dialog_course_exchange_unlogin_tologin_btn);
        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        toLoginBtn.setOnClickListener(this);

        setMsg();
        initCoinAnimation();
    }

    /**
     * Unlike the other dialogs, the tip is not filled from a "$1" template but set to fixed HTML.
     */
    public void setMsg() {

        // Three font spans give the message two colours, and the br tag inside the middle span
        // breaks the line after it.
        String tipString = "<font color=#783000>一旦删除App，</font>" +
                "<font color=#f33f02>购买记录将会丢失。<br></font>" +
                "<font color=#783000>为保障您的权益，我们强烈建议您尽快注册/登录。</font>";
        // Html.fromHtml turns the font and br tags into styled text; they would show literally if
        // the raw string were set.
        tip.setText(Html.fromHtml(tipString));

    }

    public void initCoinAnimation() {

    }

    public void CoinInAnimation() {

    }

    public void CoinOutAnimation() {

    }

    public void BoxAnimation() {

    }


    /**
     * super.show() runs first so that onCreate has assigned display and donutHeadDrawable.
     */
    public void show() {
        super.show();
        windowDeplay();
        donutHeadDrawable.start();
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Sizes the window to the full default display in pixels.
     */
    private void windowDeplay() {
        float width = display.getWidth();
        float height = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) width;
        lp.height = (int) height;
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is handed to VdsAgent before it is dispatched by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.dialog_course_exchange_unlogin_btn:
                Debug.printline("兑换");
                // The dialog is dismissed before the callback, so whatever the callback opens
                // appears with this prompt already closed.
                this.dismiss();
                callBack.onExchangeBtnClicked();
                break;
            case R.id.dialog_exchange_close:
                this.dismiss();
                Debug.printline("close");
                break;
            case R.id.dialog_course_exchange_unlogin_tologin_btn:
                this.dismiss();
                // The login choice follows the same order: dismiss first, then notify.
                callBack.onLoginClicked();
                break;
            default:
                break;

        }
    }

    /**
     * Implemented by the caller; onClick calls onExchangeBtnClicked and onLoginClicked.
     */
    public interface CourseExchangeUnloginCallBack {
        void done();

        void onExchangeBtnClicked();

        void onLoginClicked();
    }

    public void recodeGetGiftBox() {


    }


}
