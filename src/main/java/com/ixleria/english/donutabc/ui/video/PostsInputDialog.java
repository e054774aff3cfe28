/*
 * Shows a full-width input sheet anchored to the bottom of the screen with the keyboard raised. On
 * send it checks the trimmed text, closes itself, then hands the text to the listener given at
 * construction. The listener may be null, and then a send only closes the dialog.
 */
package com.ixleria.english.donutabc.ui.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Utils;

/**
 * Comment box for a video: the typed text (trimmed, not empty) goes to
 * PostsDialogListener.refreshActivity as a String, then the dialog closes.
 */
public class PostsInputDialog extends Dialog implements View.OnClickListener {

    public interface PostsDialogListener {
        void refreshActivity(Object object);
    }

    private PostsDialogListener listener;
    private EditText inputEt;

    public PostsInputDialog(Context context, PostsDialogListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_posts_input);
        // Gravity, width and soft-input mode are set after setContentView, so the window already
        // holds the layout. ADJUST_RESIZE shrinks the window for the keyboard, so the send button
        // stays above it.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        inputEt = (EditText) findViewById(R.id.posts_input_dialog_et);
        Button sendBtn = (Button) findViewById(R.id.posts_input_dialog_send_btn);
        sendBtn.setOnClickListener(this);
        inputEt.requestFocus();
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input trims to an empty string, so a value such as "   " is refused with
        // a toast and the dialog stays open.
        String text = inputEt.getText().toString().trim();
        if (text.length() == 0) {
            Utils.toast("请输入评论内容");
            return;
        }
        // The dialog is dismissed before the callback runs, so the listener sees it already
        // closing.
        dismiss();
        if (listener != null) {
            listener.refreshActivity(text);
        }
    }
}
