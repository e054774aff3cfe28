/*
 * Shows a full-screen warning for a user who is not logged in, with an animated head, a colored
 * tip, a login button and a close icon. onCreate binds the views and fills the tip. show sizes the
 * window to the default display and starts the animation, relying on onCreate having run inside
 * super.show. The login button dismisses and opens EntryLoginActivity through the stored context.
 * The close icon only dismisses and logs.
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

public class UnLoginDialog extends Dialog implements View.OnClickListener {

    private Context context;
    Display display;
    private Window window;
    RelativeLayout rootLayout;
    Button toLogin;
    ImageView close;
    ImageView donutHead;
    TextView login_tip;
    private AnimationDrawable donutHeadDrawable;

    private UnLoginCallBack callBack;

    public UnLoginDialog(Context context,UnLoginCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_unlogin);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();


        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        toLogin = (Button) findViewById(R.id.dialog_unlogin_btn);
        close = (ImageView) findViewById(R.id.dialog_unlogin_close);
        donutHead = (ImageView) findViewById(R.id.dialog_unlogin_donut_head);
        // The head image must carry an animation-list drawable, or this cast throws
        // ClassCastException.
        donutHeadDrawable = ((AnimationDrawable) donutHead.getDrawable());
        login_tip = (TextView) findViewById(R.id.dialog_unlogin_tip);

        close.setOnClickListener(this);
        toLogin.setOnClickListener(this);

        setMsg();
        initCoinAnimation();


    }

    public void setMsg() {
        // Three font spans: the middle sentence gets a different color from the text around it,
        // and the br inside it ends the line after that sentence.
        login_tip.setText(Html.fromHtml("<font color=#783000>一旦删除App，</font><font color=#f33f02>您的个人数据将会丢失。<br></font><font color=#783000>为保障您的权益，我们强烈建议您尽快注册/登录。</font>"));
    }


    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Started here rather than in onCreate, so the animation is started each time the dialog
        // is shown.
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

        // e.g. a 1080 by 2160 display gives a 1080 by 2160 window, filling the screen whatever
        // size the layout itself asks for.
        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_unlogin_btn:
                dismiss();
                // The intent has no FLAG_ACTIVITY_NEW_TASK, so the constructor's context is
                // expected to be an Activity. The platform rejects such starts from other
                // contexts.
                context.startActivity(new Intent(context, EntryLoginActivity.class));
                break;
            case R.id.dialog_unlogin_close:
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
