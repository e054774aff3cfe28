/*
 * A modal loading dialog whose message is fixed when it is constructed. Without a message the text
 * view is hidden, so only the spinner shows.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;

/**
 * Loading overlay with a spinner and an optional message ("正在努力加载...", "请稍候..." ...).
 */
public class ViewDetailLoadingDialog extends Dialog {

    private String message;

    public ViewDetailLoadingDialog(Context context) {
        this(context, null);
    }

    public ViewDetailLoadingDialog(Context context, String message) {
        super(context, R.style.dialog);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_detail_loading);
        // Touches outside do not close it, but back still can, since cancelable is left as it is.
        setCanceledOnTouchOutside(false);
        TextView msg = (TextView) findViewById(R.id.dialog_view_detail_loading_msg);
        // Both null and "" hide the text view.
        if (TextUtils.isEmpty(message)) {
            msg.setVisibility(View.GONE);
        } else {
            msg.setText(message);
        }
    }
}
