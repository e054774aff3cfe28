/*
 * Shows the privacy policy text from a string resource and finishes on its back button, returning
 * to whichever screen opened it.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The user agreement page opened from the register, create-account and phone-binding screens:
 * a scrollable text and a back button.
 */
public class EntryPrivacyPolicyActivity extends EntryBaseActivity {

    @ViewInject(R.id.privacy_policy_text)
    TextView policyText;

    @ViewInject(R.id.privacy_policy_back)
    Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_privacy_policy_layout);
        // Fills the annotated fields and must come after setContentView.
        ViewUtils.inject(this);
        // The text comes from resources, so the page needs no network.
        policyText.setText(R.string.privacy_policy_text);
    }

    @OnClick(R.id.privacy_policy_back)
    public void backClick(View v) {
        finish();
    }
}
