/*
 * Shows a full-screen dialog for exchanging coins for all courses, with the needed and held coin
 * counts filled into text templates from the layout. onCreate binds the views and calls setMsg,
 * and show() sizes the window and starts the donut animation. The exchange button shows a progress
 * bar and passes the dialog to the callback, which decides when to close it. The close icon only
 * dismisses.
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

public class CourseExchangeAllDialog extends Dialog implements View.OnClickListener {

    Display display;
    TextView needCoin;
    TextView hadCoin;
    private Window window;
    private CourseExchangeCallBack callBack;
    RelativeLayout rootLayout;
    private Context context;
    ProgressBar dialogprogressBar;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    /**
     * The needed and held coin counts that setMsg puts into the layout's "$1" templates.
     */
    private int needcoin;
    private int totalCoin;
    ImageView close;
    private Button exchangeBtn;

    public CourseExchangeAllDialog(Context context, int needcoin, int totalCoin, CourseExchangeCallBack cb) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = cb;
        this.needcoin = needcoin;
        this.totalCoin = totalCoin;
    }

    public Button getExchangeBtn() {
        return exchangeBtn;
    }

    /**
     * onCreate assigns this field from the layout, so a button set here before the first show is
     * replaced.
     */
    public void setExchangeBtn(Button exchangeBtn) {
        this.exchangeBtn = exchangeBtn;
    }

    /**
     * Needs onCreate to have run; before that exchangeBtn is null.
     */
    public void setExchangeBtnClickable(boolean clickable) {
        exchangeBtn.setClickable(clickable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_exchange_all);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        //初始化控件
        rootLayout = (RelativeLayout) this.findViewById(R.id.dialog_course_exchange_root);
        needCoin = (TextView) this.findViewById(R.id.dialog_course_exchange_needcoin);
        hadCoin = (TextView) this.findViewById(R.id.dialog_course_exchange_hadcoin);
        close = (ImageView) this.findViewById(R.id.dialog_exchange_close);
        donutHead = (ImageView) this.findViewById(R.id.dialog_exchange_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        exchangeBtn = (Button) this.findViewById(R.id.dialog_course_exchange_btn);
        dialogprogressBar = (ProgressBar) this.findViewById(R.id.dialog_course_progressbar);
        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        setMsg();

    }

    /**
     * Reads each text view's layout text and replaces "$1" with the number. A template like "…$1…"
     * with needcoin 300 shows "…300…". When needcoin is exactly 1200, the filled template is
     * overwritten with "消耗" followed by the number.
     */
    public void setMsg() {
        String needCoinString = needCoin.getText().toString();
        needCoinString = needCoinString.replace("$1", "" + needcoin);
        needCoin.setText(needCoinString);
        if (needcoin == 1200) {
            needCoin.setText("消耗" + needcoin);
        }

        String totalCoinString = hadCoin.getText().toString();
        totalCoinString = totalCoinString.replace("$1", "" + totalCoin);
        hadCoin.setText(totalCoinString);


    }

    @Override
    public void show() {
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
            case R.id.dialog_course_exchange_btn:
                Debug.printline("兑换");
                // The dialog stays open with the progress bar showing; the callback gets the
                // dialog so it can re-enable the button or dismiss it.
                dialogprogressBar.setVisibility(View.VISIBLE);
                // callBack is used without a null check, so the constructor must get a non-null
                // one.
                callBack.onExchangeBtn(this);
                break;
            case R.id.dialog_exchange_close:
                // Closing does not call the callback, so nothing is reported when the user backs
                // out.
                this.dismiss();
                Debug.printline("close");
                break;
        }
    }

    /**
     * onExchangeBtn is called from onClick. done() is not called anywhere in this dialog.
     */
    public interface CourseExchangeCallBack {
        void onExchangeBtn(CourseExchangeAllDialog dialog);

        void done();
    }

}
