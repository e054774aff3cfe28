/*
 * A full-screen notice for a user who lacks enough coins offers a purchase route and a free
 * earning route. The constructor takes the cost, precoinc, a callback and isFromAllUnlock, which
 * changes the wording for the unlock-all case. onCreate wires the close icon and both buttons,
 * then fills the layout's "$1" templates through setMsg. Both route buttons dismiss the dialog
 * before calling the callback, and the close icon only dismisses. show relies on onCreate having
 * run inside super.show().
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
import com.ixleria.english.donutabc.util.Debug;

public class CourseGetCoinDialog extends Dialog implements View.OnClickListener {
    private Context context;
    Display display;
    private Window window;
    TextView needCoin;
    TextView surplusCoin;
    ImageView close;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    Button toExChangeBtn;
    Button toWeekTaskBtn;
    private int needcoin;
    private CourseGetCoinCallback callback;
    private int precoinc;
    private boolean isFromAllUnlock = false;

    /**
     * isFromAllUnlock comes first, ahead of the context, unlike the other dialog constructors.
     */
    public CourseGetCoinDialog(boolean isFromAllUnlock, Context context, int needcoin, int precoinc, CourseGetCoinCallback callback) {
        super(context, R.style.dialog);
        this.context = context;
        this.needcoin = needcoin;
        this.precoinc = precoinc;
        this.callback = callback;
        this.isFromAllUnlock = isFromAllUnlock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_course_getcoin);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        needCoin = (TextView) findViewById(R.id.dialog_course_getcoin_needcoin);
        surplusCoin = (TextView) findViewById(R.id.dialog_course_getcoin_surplus_coin);
        close = (ImageView) findViewById(R.id.dialog_getcoin_close);

        donutHead = (ImageView) findViewById(R.id.dialog_getcoin_donut_head);
        // The head image must hold an AnimationDrawable or this cast throws.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        toExChangeBtn = (Button) findViewById(R.id.dialog_course_getcoin_torechange_btn);
        toWeekTaskBtn = (Button) findViewById(R.id.dialog_course_getcoin_toweektask_btn);
        close.setOnClickListener(this);
        toExChangeBtn.setOnClickListener(this);
        toWeekTaskBtn.setOnClickListener(this);

        setMsg();
        initCoinAnimation();
    }


    public void setMsg() {
        // The layout text acts as a template, so setMsg substitutes correctly only once per
        // dialog.
        String recodeText = needCoin.getText().toString();
        if (isFromAllUnlock) {
            //从全部解锁进入时  需要把这个"个"改成"些"
            recodeText = recodeText.replace("个", "些");
        }
        // The "$1" replacement comes after the character swap, and both work on the same template
        // string.
        recodeText = recodeText.replace("$1", "" + needcoin);
        //针对全部解锁课程  有文字需要显示
        needCoin.setText(recodeText);
        // A cost of exactly 1200 overwrites the text just set with a fixed label, which drops the
        // swapped wording too.
        if (needcoin == 1200) {
            needCoin.setText("解锁全部课程需要" + needcoin);
        }

        String surplusCoinString = surplusCoin.getText().toString();
        // precoinc goes into the surplusCoin template unchanged, e.g. 30 turns "$1" into "30".
        surplusCoinString = surplusCoinString.replace("$1", "" + precoinc);
        surplusCoin.setText(surplusCoinString);
    }

    public void initCoinAnimation() {

    }

    public void CoinInAnimation() {

    }

    public void CoinOutAnimation() {

    }

    public void BoxAnimation() {

    }

    public void recodeGetGiftBox() {

    }


    /**
     * super.show() runs first so that onCreate has assigned display and donutHeadDrawable.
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
     * Sizes the window to the full default display in pixels.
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
            case R.id.dialog_course_getcoin_torechange_btn:
                // Dismissed before the callback, so the purchase screen opens with this notice
                // already closed.
                this.dismiss();
                Debug.printline("去兑换多纳币");
                callback.onPurchaseBtnClicked();
                break;
            case R.id.dialog_course_getcoin_toweektask_btn:
                // The earning route uses the same order: dismiss first, then notify.
                this.dismiss();
                Debug.printline("免费获得纳币");
                callback.onEarnBtnClicked();
                break;
            case R.id.dialog_getcoin_close:
                this.dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * Implemented by the caller; each method matches one of the two route buttons.
     */
    public interface CourseGetCoinCallback {

        void onPurchaseBtnClicked();

        void onEarnBtnClicked();
    }


}
