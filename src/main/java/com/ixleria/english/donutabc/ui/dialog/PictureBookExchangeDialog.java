/*
 * Asks the user to confirm spending coins on an unlock, showing the cost and the current balance
 * in a full-screen dialog. Both numbers come in through the constructor, and setMsg writes them
 * into the layout's texts during onCreate, replacing the "$1" placeholder. The exchange button
 * shows a progress bar and hands the dialog to the callback without closing it, so the caller
 * decides when to dismiss it or re-enable the button. The close icon just dismisses.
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

/**
 * 绘本解锁
 */

public class PictureBookExchangeDialog extends Dialog implements View.OnClickListener {
    /**
     * Spinner shown when exchange is tapped; this class never hides it again.
     */
    ProgressBar dialogprogressBar;
    RelativeLayout rootLayout;
    ImageView close;
    ImageView donutHead;
    TextView hadCoin;
    TextView needCoin;
    private Context context;
    private Display display;
    private Window window;
    private Button exchangeBtn;


    /**
     * Coin cost substituted into the needCoin text.
     */
    private int needcoin;
    private int totalCoin;


    /**
     * Returns null until onCreate has bound the button.
     */
    public Button getExchangeBtn() {
        return exchangeBtn;
    }

    /**
     * A button set before onCreate is replaced when onCreate binds the layout button.
     */
    public void setExchangeBtn(Button exchangeBtn) {
        this.exchangeBtn = exchangeBtn;
    }

    /**
     * Needs onCreate to have run, because exchangeBtn is null before then; lets a caller block
     * repeated taps while an exchange is pending.
     */
    public void setExchangeBtnClickable(boolean able) {
        exchangeBtn.setClickable(able);
    }

    private AnimationDrawable donutHeadDrawable;
    /**
     * Required: the exchange click calls it without a null check.
     */
    private PictureBookExchangeCallBack callBack;

    public PictureBookExchangeDialog(Context context, int needCoin, int totalCoin, PictureBookExchangeCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
        this.needcoin = needCoin;
        this.totalCoin = totalCoin;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_picturebook_exchange);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        needCoin = (TextView) findViewById(R.id.dialog_course_exchange_needcoin);
        hadCoin = (TextView) findViewById(R.id.dialog_course_exchange_hadcoin);
        close = (ImageView) findViewById(R.id.dialog_exchange_close);
        donutHead = (ImageView) findViewById(R.id.dialog_exchange_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();


        exchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_btn);


        dialogprogressBar = (ProgressBar) findViewById(R.id.dialog_course_progressbar);

        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        // setMsg must follow the findViewById calls, since it reads the texts from the bound
        // views.
        setMsg();
        initCoinAnimation();
    }

    public void initCoinAnimation() {


    }

    public void setMsg() {

        // Takes the layout text and puts the cost where "$1" stands, e.g. a cost of 300 turns "$1"
        // into "300". Text with no "$1" is left unchanged, so a second call changes nothing.
        String needCoinString = needCoin.getText().toString();
        needCoinString = needCoinString.replace("$1", "" + this.needcoin);
        needCoin.setText(needCoinString);
        // At exactly 800 the substituted text is discarded and replaced by a fixed prefix followed
        // by the number.
        if (needcoin == 800) {
            needCoin.setText("解锁全部课程需要" + needcoin);
        }

        // The balance goes into hadCoin the same way.
        String totalCoinString = hadCoin.getText().toString();
        totalCoinString = totalCoinString.replace("$1", "" + this.totalCoin);
        hadCoin.setText(totalCoinString);

    }


    public void recodeGetGiftBox() {

    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
        // super.show() runs onCreate on first use, so display and donutHeadDrawable exist before
        // they are used here.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // The window is given the display's full pixel width and height.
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
            case R.id.dialog_course_exchange_btn:
                Debug.printline("兑换");
                // The dialog stays open, and the progress bar stays visible until the caller hides
                // it or dismisses the dialog.
                dialogprogressBar.setVisibility(View.VISIBLE);
                callBack.onExchangeBtn(this);
                break;

            case R.id.dialog_exchange_close:
                dismiss();
                Debug.printline("close");
                break;

        }
    }

    /**
     * This class only calls onExchangeBtn; done is never invoked from here.
     */
    public interface PictureBookExchangeCallBack {
        public void onExchangeBtn(PictureBookExchangeDialog pictureBookExchangeDialog);

        public void done();
    }
}
