/*
 * A full-screen dialog asks the user to confirm spending coins on a course exchange. The
 * constructor stores the cost, the user's coin total and a callback. Dialog runs onCreate on the
 * first show; it inflates the layout, looks up the views and fills the "$1" placeholders in their
 * layout text through setMsg. show then stretches the window to the display size and starts the
 * head animation, so both depend on onCreate having run. The exchange button shows the progress
 * bar and hands the dialog to the callback without dismissing it, while the close icon dismisses
 * it.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class CourseExchangeDialog extends Dialog implements View.OnClickListener {
    private Context context;
    Display display;
    private Window window;
    RelativeLayout rootLayout;
    TextView needCoin;
    TextView hadCoin;
    ImageView close;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    private Button exchangeBtn;
    ProgressBar dialogprogressBar;
    TextView dialog_course_exchange_unlock_num;

    /**
     * Returns null until onCreate has looked the button up.
     */
    public Button getExchangeBtn() {
        return exchangeBtn;
    }

    /**
     * onCreate reassigns exchangeBtn from the layout, so a button set here before the first show
     * is replaced; setting one does not attach this dialog's click listener.
     */
    public void setExchangeBtn(Button exchangeBtn) {
        this.exchangeBtn = exchangeBtn;
    }

    /**
     * Call only after the first show, since exchangeBtn is null before onCreate and this would
     * throw a NullPointerException.
     */
    public void setExchangeBtnClickable(boolean isenable) {
        exchangeBtn.setClickable(isenable);
    }

    private int needcoin;
    private CourseExchangeCallBack callBack;
    private int totalCoin;

    /**
     * Only stores values here, because no views exist until onCreate inflates the layout.
     */
    public CourseExchangeDialog(Context context, int needcoin, int totalCoin, CourseExchangeCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
        this.needcoin = needcoin;
        this.totalCoin = totalCoin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_course_exchange_all);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        needCoin = (TextView) findViewById(R.id.dialog_course_exchange_needcoin);
        hadCoin = (TextView) findViewById(R.id.dialog_course_exchange_hadcoin);
        close = (ImageView) findViewById(R.id.dialog_exchange_close);
        donutHead = (ImageView) findViewById(R.id.dialog_exchange_donut_head);
        // The layout must give this image an AnimationDrawable or the cast throws; show starts it.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        exchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_btn);
        dialogprogressBar = (ProgressBar) findViewById(R.id.dialog_course_progressbar);
        dialog_course_exchange_unlock_num = (TextView) findViewById(R.id.dialog_course_exchange_unlock_num);
        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);

        // setMsg runs last because it reads the TextView fields assigned above.
        setMsg();
    }

    /**
     * Uses each view's layout text as a template and swaps "$1" for a number, so only the first
     * call finds the placeholder; a later call leaves the text as it is.
     */
    public void setMsg() {
        String recodeText = needCoin.getText().toString();
        recodeText = recodeText.replace("$1", "" + needcoin);
        needCoin.setText(recodeText);
        // A cost of exactly 1200 discards the template and shows a fixed label with the amount.
        if (needcoin == 1200) {
            needCoin.setText("消耗" + needcoin);
        }

        String courseText = hadCoin.getText().toString();
        courseText = courseText.replace("$1", "" + totalCoin);
        hadCoin.setText(courseText);

        String text = dialog_course_exchange_unlock_num.getText().toString();
        // Integer division sets the count, e.g. needcoin 130 gives 130 / 50 = 2, and 49 gives 0.
        text = text.replace("$1", "" + needcoin / 50);
        // For 1200 the whole unlock-count text is replaced by a fixed phrase instead of a number.
        if (needcoin == 1200) {
            text = "，一次性解锁全部课程。";
        }
        dialog_course_exchange_unlock_num.setText(text);


    }

    /**
     * super.show() comes first so that onCreate has set display and donutHeadDrawable before they
     * are used.
     */
    public void show() {
        super.show();
        windowDeplay();
        donutHeadDrawable.start();
    }

    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        // Width and height are read in pixels and cast to int, so the window fills the whole
        // default display.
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
            case R.id.dialog_course_exchange_btn:
                Debug.printline("兑换");
                // The dialog stays open with the progress bar visible; the callback gets this
                // dialog so it can disable the button or dismiss it.
                dialogprogressBar.setVisibility(View.VISIBLE);
                callBack.onExchangeBtn(CourseExchangeDialog.this);
                break;
            case R.id.dialog_exchange_close:
                this.dismiss();
                Debug.printline("close");
                break;
            default:
                break;

        }
    }

    /**
     * Implemented by the caller; onExchangeBtn is the method this dialog calls.
     */
    public interface CourseExchangeCallBack {
        void done();

        void onExchangeBtn(CourseExchangeDialog dialog);
    }

}
