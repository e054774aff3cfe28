/*
 * Collects feedback text and hands it to a mail app through an ACTION_SENDTO mailto intent, with
 * the device model and Android release added before the text. Empty or whitespace-only text is
 * refused with a toast. The screen closes once a mail app has started; if no app can take the
 * intent, the about-us dialog is shown and the screen stays open.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.dialog.AboutUsDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * User feedback from MeFragment: the typed text goes out by mail, with the device model and
 * system version, to the address ViewDetailsActivity's feedback uses. Without a mail app the
 * "about us" dialog is shown instead.
 */
public class FeedBackActivity extends EntryBaseActivity {

    public static final String FEEDBACK_MAIL = "support@mail.example";

    @ViewInject(R.id.feedback_content_et)
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.feedback_back_btn, R.id.feedback_send_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_back_btn) {
            finish();
            return;
        }
        // Because of the trim, text made only of spaces counts as empty.
        String text = content.getText().toString().trim();
        if (text.length() == 0) {
            Utils.toast(ctx, "请输入反馈内容");
            return;
        }
        // ACTION_SENDTO with a mailto URI limits the handlers to mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "《多纳学英语》问题反馈");
        intent.putExtra(Intent.EXTRA_TEXT, "设备型号：" + Build.MODEL + "，系统版本：" + Build.VERSION.RELEASE + "\n" + text);
        try {
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // startActivity throws when no app handles the intent; the screen then stays open with
            // the typed text kept, and the dialog is shown.
            new AboutUsDialog(this).show();
        }
    }
}
