/*
 * Tells a user who is not logged in that purchase records are lost if the app is deleted, and
 * offers to go to login, in a full-screen dialog. onCreate binds the views, reads the default
 * display and fills the tip with styled HTML. show() lets super.show() run onCreate first, then
 * stretches the window and starts the head animation. The login button dismisses and starts
 * EntryLoginActivity from the context passed in; the close icon only dismisses.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.Debug;

public class PurchaseCoinUnloginDialog extends Dialog implements View.OnClickListener {


    RelativeLayout rootLayout;
    ImageView close;
    ImageView donutHead;
    TextView title;
    TextView tip;
    Button toLoginBtn;
    private Context context;
    private Display display;
    private Window window;

    int index;


    private AnimationDrawable donutHeadDrawable;
    private PurchaseUnloginCallBack callBack;

    /**
     * Only stores its arguments; the views are bound later, in onCreate during the first show().
     */
    public PurchaseCoinUnloginDialog(Context context, int index, PurchaseUnloginCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
        this.index = index;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_purchase_coin_unlogin);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_purchase_unlogin_root);
        title = (TextView) findViewById(R.id.dialog_course_purchase_unlogin_title);
        tip = (TextView) findViewById(R.id.dialog_course_purchase_unlogin_tip);

        close = (ImageView) findViewById(R.id.dialog_purchase_close);
        donutHead = (ImageView) findViewById(R.id.dialog_purchase_donut_head);
        // The cast requires the layout's head image to be an animation-list; the animation starts
        // only in show().
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();


        toLoginBtn = (Button) findViewById(R.id.dialog_course_purchase_unlogin_tologin_btn);

        close.setOnClickListener(this);
        toLoginBtn.setOnClickListener(this);
        // setMsg needs tip bound, so it comes after the findViewById calls.
        setMsg();
        initCoinAnimation();
    }

    public void initCoinAnimation() {


    }

    public void setMsg() {
        // Three font runs: the first and last share one color and the middle one has another, with
        // <br> breaking the line after the middle run. fromHtml turns the tags into spans that the
        // TextView renders.
        tip.setText(Html.fromHtml("<font color=#783000>一旦删除App，</font><font color=#f33f02>充值记录将会丢失。<br></font><font color=#783000>为保障您的权益，我们强烈建议您先注册/登录。</font>"));
    }


    public void recodeGetGiftBox() {

    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Follows super.show(), which triggers onCreate on first use and so assigns
        // donutHeadDrawable and display.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // The window takes the display's pixel width and height, e.g. 1080 by 2340.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    public void CoinInAnimation() {

    }


    public void CoinOutAnimation() {

    }

    public void BoxAnimation() {

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_course_purchase_unlogin_tologin_btn:
                // The dialog is dismissed first, then the activity is started with the context
                // given to the constructor, so that context must still be usable after the dialog
                // closes.
                dismiss();
                Intent toLoginIntent = new Intent(context, EntryLoginActivity.class);
                context.startActivity(toLoginIntent);
                break;

            case R.id.dialog_purchase_close:
                dismiss();
                // Close only dismisses and logs; no callback is invoked.
                Debug.printline("close");
                break;

        }
    }

    public interface PurchaseUnloginCallBack {
        public void done();
    }
}
