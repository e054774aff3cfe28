/*
 * Shows a full-screen dialog with an animated head, a fixed two-colour message and two controls,
 * the button and the close icon, both of which simply dismiss it. The first call to show() runs
 * onCreate through super.show(). onCreate inflates the layout, caches the default display and the
 * head's AnimationDrawable, routes both clicks to onClick and fills in the message. After that,
 * show() stretches the window to the display size and starts the animation, relying on the fields
 * that onCreate has just set.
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
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class AudioTestNetworkNotAvailableDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so onCreate can look up the window service.
     */
    private Context context = null;
    private Window window = null;
    /**
     * Set in onCreate and read by windowDeplay for the screen size.
     */
    Display display;

    Button confirmBtn;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    ImageView dialog_audiotest_network_not_available_close;
    TextView dialog_audiotest_network_not_available_tip;

    public AudioTestNetworkNotAvailableDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        this.setContentView(R.layout.dialog_audiotest_network_not_available);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();



        donutHead = (ImageView) findViewById(R.id.dialog_audiotest_network_not_available_donut_head);
        // The head ImageView's drawable must be an AnimationDrawable, otherwise this cast throws
        // ClassCastException.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        // 确定按钮
        confirmBtn = (Button) findViewById(R.id.dialog_audiotest_network_not_available_btn);
        dialog_audiotest_network_not_available_close = (ImageView) findViewById(R.id.dialog_audiotest_network_not_available_close);
        dialog_audiotest_network_not_available_tip = (TextView) findViewById(R.id.dialog_audiotest_network_not_available_tip);

        confirmBtn.setOnClickListener(this);
        dialog_audiotest_network_not_available_close.setOnClickListener(this);
        // Must come after the tip view is looked up, because setMsg writes into it.
        setMsg();
    }

    // NetWorkError
    public void setMsg() {
            // Html.fromHtml turns the font tags into coloured spans and the br tags into line
            // breaks; the text is fixed and takes no parameters.
            dialog_audiotest_network_not_available_tip.setText(Html.fromHtml("<font color=#783000>本游戏将为您提供智能语音评测服务，<br></font><font color=#783000>请在</font><font color=#f33f02>联网</font><font color=#783000>状态下</font><font color=#f33f02>重新进入本游戏</font><font color=#783000>，<br></font><font color=#783000>以激活智能语音评测功能。</font>"));

    }

    @Override
    public void show() {

        // On the first call super.show() runs onCreate, so display and donutHeadDrawable are set
        // before the two lines below use them.
        super.show();
        windowDeplay();

        donutHeadDrawable.start();

    }

    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        // Takes the pixel size of the default display, for example 1080 by 1920, and copies it
        // unchanged into the window's layout width and height.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();

        window = this.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before the click is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            // The button and the close icon both just dismiss; any other id is ignored.
            case R.id.dialog_audiotest_network_not_available_btn:
                this.dismiss();
                break;
            case R.id.dialog_audiotest_network_not_available_close:
                this.dismiss();
                break;

            default:
                break;
        }
    }

}
