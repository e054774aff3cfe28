/*
 * Shows a full-screen message after all courses are unlocked, with an animated donut head and a
 * button that leads on. onCreate binds the views, show() sizes the window to the display and
 * starts the animation. The button dismisses the dialog and then calls the optional callback, and
 * the close icon only dismisses.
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
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class CourseAllUnLockOkDialog extends Dialog implements View.OnClickListener {

    Display display;
    private Window window;
    /**
     * May be null; onClick checks it before calling.
     */
    CourseAllUnLockCallBack callBack;
    TextView allunkoolInfo;
    private Context context;
    ImageView donutHead;
    Button toDownUnit;
    private AnimationDrawable donutHeadDrawable;
    ImageView close;

    public CourseAllUnLockOkDialog(Context context, CourseAllUnLockCallBack cb) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = cb;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_allunlookok);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        //初始化控件
        allunkoolInfo = (TextView) this.findViewById(R.id.dialog_course_allunlook_info);
        close = (ImageView) this.findViewById(R.id.dialog_allunlook_close);
        donutHead = (ImageView) this.findViewById(R.id.dialog_allunlook_donut_head);
        // The layout's image must be an AnimationDrawable, or this cast throws ClassCastException.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        toDownUnit = (Button) this.findViewById(R.id.dialog_course_allunlock_todown_btn);
        close.setOnClickListener(this);
        toDownUnit.setOnClickListener(this);
        setMsg();

    }

    public void setMsg() {
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so display and the drawable are set before
        // use.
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
        window = getWindow(); //得到对话框的窗口．
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置宽度
        lp.width = (int) (screenWidth);
        //设置高度
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.dialog_allunlook_close:
                this.dismiss();
                break;
            case R.id.dialog_course_allunlock_todown_btn:
                // Dismissing before done() means the callback runs with the dialog already closed.
                this.dismiss();
                if (callBack != null) callBack.done();
                break;
        }
    }

    /**
     * The caller's hook for what happens after the user taps the button.
     */
    public interface CourseAllUnLockCallBack {
        void done();
    }

}
