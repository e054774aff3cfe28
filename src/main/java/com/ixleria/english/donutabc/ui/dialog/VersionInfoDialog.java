/*
 * Shows a full-screen information dialog with an animated head and three text views, each of which
 * gets a fixed suffix appended to its layout text. onCreate binds the views and calls setMsg. show
 * then stretches the window to the default display and starts the animation, using fields that
 * onCreate sets during the first super.show. The got-it button is the only registered view, and it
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
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

public class VersionInfoDialog extends Dialog implements View.OnClickListener {

    private Context context;

    Display display;
    private Window window;

    Button gotItBtn;
    ImageView donutHead;
    private AnimationDrawable donutHeadDrawable;
    private TextView dialog_version_info_git_h_tv;
    private TextView dialog_version_info_version_name_tv;
    private TextView dialog_version_info_version_code_tv;

    public VersionInfoDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_version_info);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        donutHead = (ImageView) findViewById(R.id.dialog_version_info_donut_head);
        // The cast requires the head image's drawable to be an animation list.
        donutHeadDrawable = ((AnimationDrawable) donutHead.getDrawable());

        gotItBtn = (Button) findViewById(R.id.dialog_version_info_gotit_btn);
        gotItBtn.setOnClickListener(this);

        dialog_version_info_version_code_tv = (TextView) findViewById(R.id.dialog_version_info_version_code_tv);
        dialog_version_info_version_name_tv = (TextView) findViewById(R.id.dialog_version_info_version_name_tv);
        dialog_version_info_git_h_tv = (TextView) findViewById(R.id.dialog_version_info_git_h_tv);

        // Runs once per dialog instance, because onCreate runs only on the first show; later shows
        // reuse the already extended text.
        setMsg();

    }

    public void setMsg() {
        // Each view keeps its layout text and gains a suffix, e.g. a text "X" becomes "X58";
        // calling setMsg a second time would append the suffix again.
        dialog_version_info_version_code_tv.setText(dialog_version_info_version_code_tv.getText().toString()+"58");
        dialog_version_info_version_name_tv.setText(dialog_version_info_version_name_tv.getText().toString()+"4.4");
        dialog_version_info_git_h_tv.setText(dialog_version_info_git_h_tv.getText().toString()+"-T");
    }

    @Override
    public void show() {
        super.show();
        // Must follow super.show, which sets display through onCreate on first use.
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
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        // The window takes the full display size in pixels, e.g. 1440 by 2560.
        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.dialog_version_info_gotit_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
