/*
 * A two-choice exchange dialog offers to buy one course for needcoin or to unlock every unbought
 * course for a total worked out from the stored user record. setMsg reads the user model from
 * UserDBControl, counts unbought entries with getsurplusNumber and keeps the total in
 * otherNeedCoin, which the "all" button later passes on. Both exchange buttons dismiss the dialog
 * and report an amount together with BUY_ONE or BUY_ALL, and the close icon only dismisses. As in
 * the other dialogs, show relies on onCreate having run inside super.show(), which sets display
 * and the head animation.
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
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.util.Debug;

public class CourseExchangeDialog40 extends Dialog implements View.OnClickListener {
    private Context context;
    Display display;
    private Window window;
    RelativeLayout rootLayout;
    TextView needCoin;
    TextView allNeedCoin;
    TextView allCoursNumber;
    ImageView close;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    private Button exchangeBtn;
    ProgressBar dialogprogressBar;

    public Button getExchangeBtn() {
        return exchangeBtn;
    }

    public void setExchangeBtn(Button exchangeBtn) {
        this.exchangeBtn = exchangeBtn;
    }

    public void setExchangeBtnClickable(boolean isenable) {
        exchangeBtn.setClickable(isenable);
    }

    private int needcoin;
    private CourseExchangeCallBack callBack;
    private int totalCoin;
    /**
     * Total for the unlock-all choice; it stays 0 until setMsg has run.
     */
    private int otherNeedCoin;
    private Button allexchangeBtn;
    /**
     * Passed as the style argument of onExchangeBtn so the callback can tell which button was
     * tapped.
     */
    public static final int BUY_ALL = 1;
    public static final int BUY_ONE = 2;


    /**
     * The constructor only stores values; the unbought count is read later, in setMsg.
     */
    public CourseExchangeDialog40(Context context, int needcoin, int totalCoin, CourseExchangeCallBack callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
        this.needcoin = needcoin;
        this.totalCoin = totalCoin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_course_toexchange);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_course_exchange_root);
        needCoin = (TextView) findViewById(R.id.dialog_course_getcoin_needcoin);
        allNeedCoin = (TextView) findViewById(R.id.dialog_course_exchange_hadcoin);
        allCoursNumber = (TextView) findViewById(R.id.dialog_course_exchange_other_course_number);
        close = (ImageView) findViewById(R.id.dialog_getcoin_close);
        donutHead = (ImageView) findViewById(R.id.dialog_getcoin_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();

        exchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_btn);
        allexchangeBtn = (Button) findViewById(R.id.dialog_course_exchange_all_btn);
        dialogprogressBar = (ProgressBar) findViewById(R.id.dialog_course_progressbar);
        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        allexchangeBtn.setOnClickListener(this);

        setMsg();
    }


    public void setMsg() {

        // The user record is read fresh on each setMsg call, so the count reflects the stored
        // purchase flags at that moment.
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        int number = getsurplusNumber(userDBModel);
        // The total scales with the count, e.g. needcoin 50 and 5 unbought entries give 250.
        otherNeedCoin = needcoin * number;
        Debug.e("number===" + number);
        Debug.e("otherNeedCoin===" + otherNeedCoin);
        String recodeText = needCoin.getText().toString();
        recodeText = recodeText.replace("$1", "" + needcoin);
        needCoin.setText(recodeText);
        // With a count of exactly 24 the total is forced to 1200 and the course-count text becomes
        // a fixed phrase instead of a number.
        if (number == 24) {
            otherNeedCoin = 1200;
            allCoursNumber.setText(",一次性解锁全部课程");
        } else {
            String courseText = allCoursNumber.getText().toString();
            courseText = courseText.replace("$1", "" + number);
            allCoursNumber.setText(courseText);
        }
        // Substituted after the 24 check so that the all-course text shows the overridden 1200
        // when that case applies.
        String allneed = allNeedCoin.getText().toString();
        allneed = allneed.replace("$1", "" + otherNeedCoin);
        allNeedCoin.setText(allneed);

    }

    // 统计购买标记中为 '0'（未购买）的数量
    private int getsurplusNumber(UserDBModel userDBModel) {
        // The six unit flag values are joined in unit order, so the count covers every character
        // across all of them, e.g. "01" and "00" give 3.
        StringBuffer suit = new StringBuffer();
        int number = 0;
        suit.append(userDBModel.getIsBuyUnit1UI());
        suit.append(userDBModel.getIsBuyUnit2UI());
        suit.append(userDBModel.getIsBuyUnit3UI());
        suit.append(userDBModel.getIsBuyUnit4UI());
        suit.append(userDBModel.getIsBuyUnit5UI());
        suit.append(userDBModel.getIsBuyUnit6UI());
        int isBuyLength = suit.length();

        for (int i = 0; i < isBuyLength; i++) {
            char isbuy = suit.charAt(i);

            // Only the character '0' counts; any other character, including '1', is skipped.
            if (isbuy == '0') {
                number++;
            }
        }

        Debug.printline("number:" + number + "---" + suit.toString());
        return number;
    }

    public void show() {
        super.show();
        windowDeplay();
        donutHeadDrawable.start();
    }

    public void dismiss() {
        super.dismiss();
    }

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
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Single purchase: the dialog is dismissed and the callback gets the per-course cost
            // with BUY_ONE.
            case R.id.dialog_course_exchange_btn:
                dismiss();
                Debug.printline("兑换");
                dialogprogressBar.setVisibility(View.VISIBLE);
                callBack.onExchangeBtn(needcoin, BUY_ONE);
                break;
            case R.id.dialog_getcoin_close:
                dismiss();
                Debug.printline("close");
                break;
            // Unlock-all purchase: the callback gets otherNeedCoin as computed in setMsg, with
            // BUY_ALL.
            case R.id.dialog_course_exchange_all_btn:
                dismiss();
                Debug.printline("兑换");
                dialogprogressBar.setVisibility(View.VISIBLE);
                callBack.onExchangeBtn(otherNeedCoin, BUY_ALL);
                break;

            default:
                break;

        }
    }

    /**
     * Implemented by the caller; coin is the amount to charge and style is BUY_ONE or BUY_ALL.
     */
    public interface CourseExchangeCallBack {
        void done();

        void onExchangeBtn(int coin, int style);
    }

}
