/*
 * A full-screen notice shows an animated head and a single button that closes it. onCreate
 * inflates the layout, looks up the head image and the button, and calls setMsg, which fills
 * nothing here. show stretches the window to the display size after super.show() has run onCreate,
 * then starts the animation.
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

public class CourseReviewDialog extends Dialog implements View.OnClickListener {
    private Context context;
    Display display;
    private Window window;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    Button gotItBtn;
    private int unit;
    private int level;

    /**
     * Only stores the context; the display and views are looked up in onCreate.
     */
    public CourseReviewDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_course_review);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        donutHead = (ImageView) findViewById(R.id.dialog_review_donut_head);
        // The head image must hold an AnimationDrawable or this cast throws; show starts it.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        gotItBtn = (Button) findViewById(R.id.dialog_course_review_gotit_btn);
        gotItBtn.setOnClickListener(this);
        setMsg();
    }

    public void setMsg() {

    }


    /**
     * Calling super.show() first ensures onCreate has set display and donutHeadDrawable, which the
     * next two lines use.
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
     * Width and height come from the default display in pixels, so the window covers the whole
     * screen.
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
            // The got-it button is the only wired view and it just dismisses, with no callback to
            // notify.
            case R.id.dialog_course_review_gotit_btn:
                this.dismiss();
                break;
            default:
                break;

        }
    }


}
