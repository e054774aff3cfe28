/*
 * Shows a full-screen notice with an animated head image, a confirm button and a close icon, and
 * reports which one the user tapped through two optional listeners. onCreate binds the views and
 * captures the default display. show() first lets super.show() run onCreate, then stretches the
 * window to the display size and starts the head animation. Each tap dismisses the dialog before
 * the matching listener, if one is set, is told.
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

public class MobileNetworkInUseDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private Display display;
    private Window window;
    ImageView donutHead;
    ImageView dialog_mobile_network_inuse_close;
    Button confirmBtn;
    private AnimationDrawable donutHeadDrawable;
    /**
     * Listener for the close icon; it may stay null, in which case closing only dismisses.
     */
    private MobileDialogOnClickListener cancleOnClick;
    /**
     * Listener for the confirm button; it may stay null.
     */
    private MobileDialogOnClickListener okonClick;


    public MobileNetworkInUseDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mobile_network_inuse);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        donutHead = (ImageView) findViewById(R.id.dialog_mobile_network_inuse_donut_head);
        // The head drawable comes from the layout, so the layout image must be an animation-list
        // for this cast to succeed; it is started in show(), not here.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        confirmBtn = (Button) findViewById(R.id.dialog_mobile_network_inuse_btn);
        dialog_mobile_network_inuse_close = (ImageView) findViewById(R.id.dialog_mobile_network_inuse_close);
        confirmBtn.setOnClickListener(this);
        dialog_mobile_network_inuse_close.setOnClickListener(this);
        setMsg();
    }

    public void setMsg(){

    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Started after super.show(), because donutHeadDrawable is only assigned when onCreate
        // runs during the first show().
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // Width and height are set to the display's pixel dimensions so the dialog covers the
        // whole screen.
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
        // Every click is handed to VdsAgent before the switch, whichever view was tapped.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_mobile_network_inuse_btn:
                dismiss();
                dismiss();
                // The listener runs after the dialog is dismissed, so it sees a closed dialog and
                // can open another.
                if (okonClick != null){
                    okonClick.onClick(this);
                }
                break;
            case R.id.dialog_mobile_network_inuse_close:
                dismiss();
                if (cancleOnClick != null){
                    cancleOnClick.onClick(this);
                }
                break;
        }
    }

    public void setCancleOnClick(MobileDialogOnClickListener cancleOnClick) {
        this.cancleOnClick = cancleOnClick;
    }

    public void setOkonClick(MobileDialogOnClickListener okonClick) {
        this.okonClick = okonClick;
    }

    /**
     * The listener receives the dialog that fired it.
     */
    public interface MobileDialogOnClickListener{

        public void onClick(MobileNetworkInUseDialog dialog);
    }
}
