/*
 * Shows a full-screen loading dialog whose only content is a frame animation, started as soon as
 * the dialog's view is built. onCreate captures the default display, and windowDeplay reads it.
 * show() calls windowDeplay after super.show(). The first show() builds the dialog and runs
 * onCreate, so display is set before it is read.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixleria.english.donutabc.R;

public class MakeBookLoadingDialog extends Dialog {

    private Context context;
    private Display display;
    private Window window;


    public MakeBookLoadingDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    /**
     * 1.设置Dialog的layout
     * 2.显示动画
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_make_book_loading);

        // The display is kept so windowDeplay can size the window to it later.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        ImageView loadingImageview = (ImageView) findViewById(R.id.make_book_load);
        // The drawable is set here in code, so the cast below works only if
        // animation_make_book_loading is an animation-list; any other drawable throws
        // ClassCastException.
        loadingImageview.setImageResource(R.drawable.animation_make_book_loading);
        AnimationDrawable playAnim = (AnimationDrawable)loadingImageview.getDrawable();
        playAnim.start();



    }

    public void show() {
        super.show();
        windowDeplay();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // The window is resized to the display's pixel size, e.g. a 1080 by 1920 display gives
        // lp.width 1080 and lp.height 1920; this must run after super.show() because display is
        // only set in onCreate.
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }

    public void dismiss(){
        super.dismiss();
    }

}
