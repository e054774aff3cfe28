/*
 * Shows a full-screen confirmation before downloaded content is cleared, with a text picked by the
 * type passed in and an animated donut head. onCreate binds the views and sets the text. show()
 * sizes the window to the display and starts the animation. Confirming dismisses the dialog and
 * then calls the callback, and the close icon only dismisses.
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

public class ClearDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * The two type values that setMsg knows about; any other value, such as the default 0, leaves
     * the layout's text unchanged.
     */
    public static final int TYPE_CLEAR_COURSE = 1;
    public static final int TYPE_CLEAR_PICTUREBOOK = 2;
    Display display;
    private Window window;
    private Context context;
    /**
     * Called without a null check in onClick, so it must be non-null when the confirm button can
     * be tapped.
     */
    private ClearDownloadCallback callback;
    private AnimationDrawable donutHeadDrawable;
    private int type = 0;
    TextView dialog_clear_text;
    ImageView donutHead;
    Button confirmBtn;
    ImageView dialog_clear_download_close;

    public ClearDownloadDialog(Context context, ClearDownloadCallback callback, int type) {
        super(context, R.style.dialog);
        this.context = context;
        this.callback = callback;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_clear_download);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        //初始化控件
        dialog_clear_text = (TextView) this.findViewById(R.id.dialog_clear_text);
        donutHead = (ImageView) this.findViewById(R.id.dialog_clear_download_donut_head);
        // The cast requires the layout's image to be an AnimationDrawable, or onCreate throws
        // ClassCastException.
        donutHeadDrawable = (AnimationDrawable) donutHead.getDrawable();
        confirmBtn = (Button) this.findViewById(R.id.dialog_clear_download_btn);
        dialog_clear_download_close = (ImageView) this.findViewById(R.id.dialog_clear_download_close);
        confirmBtn.setOnClickListener(this);
        dialog_clear_download_close.setOnClickListener(this);

        setMsg();
    }

    /**
     * Must run after onCreate, because dialog_clear_text is null before then.
     */
    public void setMsg() {
        if (type == TYPE_CLEAR_COURSE) {
            dialog_clear_text.setText("全部课程，请慎重。");
        } else if (type == TYPE_CLEAR_PICTUREBOOK) {
            dialog_clear_text.setText("全部绘本，请慎重。");
        }
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first use, which sets display and donutHeadDrawable, and
        // both are used just below.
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
            case R.id.dialog_clear_download_close:
                this.dismiss();
                break;
            case R.id.dialog_clear_download_btn:
                // The dialog is dismissed first, so the clear action runs after it closes.
                this.dismiss();
                callback.onClearBtnClicked();
                break;
        }
    }

    /**
     * Implemented by the caller to carry out the clearing once the user confirms.
     */
    public interface ClearDownloadCallback {
        void onClearBtnClicked();
    }
}
