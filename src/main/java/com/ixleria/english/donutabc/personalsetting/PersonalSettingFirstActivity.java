/*
 * Opening screen of the personal-setting flow: it preloads two sound effects through SoundUtil and
 * shows one button. The button opens ChooseAgeActivity and closes this screen. The back key does
 * nothing.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.SoundUtil;

public class PersonalSettingFirstActivity extends BaseActivity {
    private Button personalsetting_first_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting_first);
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);     //添加音效代码
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);
        personalsetting_first_btn = (Button) findViewById(R.id.personalsetting_first_btn);
        personalsetting_first_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                startActivity(new Intent(PersonalSettingFirstActivity.this, ChooseAgeActivity.class));
                // Finishing here keeps this screen off the back stack, so back from the age
                // chooser does not return to it.
                finish();
            }
        });


    }

    public void onEventMainThread(NoneEvent event) {
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Left empty so the back key is ignored; the button is the only way out.
     */
    @Override
    public void onBackPressed() {

    }
}
