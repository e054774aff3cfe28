/*
 * Confirms a completed purchase in a full-screen dialog that shows two coin figures passed to the
 * constructor. setMsg writes them into the layout texts in place of "$1". show() lets super.show()
 * run onCreate first, then fills the screen and starts the head animation. Both the button and the
 * close icon dismiss the dialog and then call done() on the callback if one was given, so the
 * caller gets the same signal either way.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;

public class PurchaseSuccessDialog extends Dialog implements View.OnClickListener {


    RelativeLayout rootLayout;
    ImageView close;
    ImageView donutHead;
    TextView hadCoin;
    TextView needCoin;
    Button exchangeBtn;
    private Context context;
    private Display display;
    private Window window;


    /**
     * Substituted into needCoin's text by setMsg.
     */
    private int needcoin;
    /**
     * Substituted into hadCoin's text by setMsg.
     */
    private int totalCoin;


    private AnimationDrawable donutHeadDrawable;
    private PruchaseSuccessCallback callBack;

    /**
     * Only stores values; the views and texts are set in onCreate during the first show().
     */
    public PurchaseSuccessDialog(Context context, int needCoin, int totalCoin, PruchaseSuccessCallback callBack) {
        super(context, R.style.dialog);
        this.context = context;
        this.callBack = callBack;
        this.needcoin = needCoin;
        this.totalCoin = totalCoin;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_purchase_success);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        rootLayout = (RelativeLayout) findViewById(R.id.dialog_purchase_success_root);
        needCoin = (TextView) findViewById(R.id.dialog_purchase_success_needcoin);
        hadCoin = (TextView) findViewById(R.id.dialog_purchase_success_hadcoin);
        close = (ImageView) findViewById(R.id.dialog_purchase_success_close);
        donutHead = (ImageView) findViewById(R.id.dialog_purchase_success_donut_head);
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();


        exchangeBtn = (Button) findViewById(R.id.dialog_purchase_success_btn);


        close.setOnClickListener(this);
        exchangeBtn.setOnClickListener(this);
        // setMsg reads the bound TextViews, so it must come after the findViewById calls.
        setMsg();
        initCoinAnimation();
    }

    public void initCoinAnimation() {


    }

    public void setMsg() {

        // Placeholder replace: with needcoin 50, each "$1" in the layout text becomes "50".
        // replace covers every occurrence, and text without "$1" is kept as is.
        String needCoinString = needCoin.getText().toString();
        needCoinString = needCoinString.replace("$1", "" + this.needcoin);
        needCoin.setText(needCoinString);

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
        // Needs onCreate, run inside super.show() on first use, to have set donutHeadDrawable.
        donutHeadDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // 对话框铺满屏幕
    private void windowDeplay() {
        // The window's width and height are set to the display's pixel size.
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
            case R.id.dialog_purchase_success_btn:
                // Dismissed before done(), so the dialog is closed when the callback runs;
                // callBack may be null, in which case the tap only dismisses.
                dismiss();
                if (callBack != null) {
                    callBack.done();
                }
                break;

            case R.id.dialog_purchase_success_close:
                dismiss();
                Debug.printline("close");
                // Close reports through the same done() as the button, so the callback cannot tell
                // the two apart.
                if (callBack != null) {
                    callBack.done();
                }

                break;

        }
    }

    public interface PruchaseSuccessCallback {
        public void done();
    }
}
