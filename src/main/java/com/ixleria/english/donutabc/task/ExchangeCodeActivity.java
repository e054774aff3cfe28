package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Redeem an exchange code (from the coin centre). The app names no store of exchange codes (no
 * LeanCloud class, no server call), so no code can be checked: a code entered is answered as
 * invalid, and no coins are given.
 */
public class ExchangeCodeActivity extends EntryBaseActivity {

    @ViewInject(R.id.exchange_code_back_btn)
    private Button backBtn;
    @ViewInject(R.id.exchange_code_edit)
    private EditText codeEdit;
    @ViewInject(R.id.exchange_code_ok_btn)
    private Button okBtn;
    @ViewInject(R.id.exchange_code_result)
    private TextView resultText;

    public static void toExchangeCodeActivity(Context context) {
        Intent intent = new Intent(context, ExchangeCodeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_code);
        ViewUtils.inject(this);
    }

    @OnClick({R.id.exchange_code_back_btn, R.id.exchange_code_ok_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange_code_back_btn:
                finish();
                break;
            case R.id.exchange_code_ok_btn:
                String code = codeEdit.getText().toString().trim();
                resultText.setText(TextUtils.isEmpty(code) ? "请输入兑换码" : "兑换码无效");
                break;
        }
    }
}
