/*
 * Shows a bottom-anchored dialog with a fixed message that closes on a tap anywhere on its content
 * or by itself 4.6 seconds after it is created. onCreate builds the content, stores the default
 * display and posts the timed dismiss. show() lets Dialog.show() run onCreate on the first call,
 * then moves the window to the bottom, sets its animation and sizes it through windowDeplay(),
 * which reads the display that onCreate stored.
 */
package com.ixleria.english.donutabc.ui.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class WeekTaskFinishedRewardDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int numOfDayToNextWeek;
    Display display;
	private TextView bottomdialog_week_task_finished_reward_text;
	private Window window;

    public WeekTaskFinishedRewardDialog(Context context, int numOfDayToNextWeek) {
        super(context, R.style.dialog_bottom);
        this.context = context;
        this.numOfDayToNextWeek = numOfDayToNextWeek;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the root's own layout params, so the window size
        // comes only from windowDeplay().
        View view = LayoutInflater.from(context).inflate(R.layout.bottomdialog_week_task_finished_reward, null);
        setContentView(view);

        bottomdialog_week_task_finished_reward_text = (TextView) findViewById(R.id.bottomdialog_week_task_finished_reward_text);

        // The listener is on the whole content view, so a tap anywhere inside the dialog reaches
        // onClick and dismisses it.
        view.setOnClickListener(this);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Stored for windowDeplay(); show() reaches that method only after super.show() has run
        // onCreate, so the field is set by then.
        this.display = wm.getDefaultDisplay();

        setMsg();

        // close the dialog automatically after a short delay
        Handler handler = new Handler();
        // The Handler is bound to the looper of the thread running onCreate, so the Runnable runs
        // on that same thread 4600 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 4600);

    }

    
    public  void setMsg() {
    	String s1 = "您已完成本周任务并获得全部奖励。\n别着急，每周都有新主题内容哦！";
    	// Needs the view lookup in onCreate to have run first, otherwise the TextView field is
    	// still null.
    	bottomdialog_week_task_finished_reward_text.setText(s1);
    	

    }
    
    @Override
    public void show() {
        super.show();
        Window window2 = getWindow();
        // Gravity and animation are set after super.show(), on the window that show() has just
        // attached.
        window2.setGravity(Gravity.BOTTOM);
        window2.setWindowAnimations(R.style.bottom_dialog_ainmation);  //添加动画

        windowDeplay();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        // Raw pixel size of the default display, for example 1080 by 1920, which gives a 1080 x
        // 1920 window filling the whole display.
        float wd = this.display.getWidth();
        float hd = this.display.getHeight();
        this.window = getWindow();
        android.view.WindowManager.LayoutParams lp = this.window.getAttributes();
        lp.width = (int) wd;
        lp.height = (int) hd;
        this.window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before dismissing.
        VdsAgent.onClick(this, v);
        dismiss();
    }
}
