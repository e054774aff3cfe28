/*
 * Shows a fixed course introduction. After the layout is injected, the title and body text are set
 * from string resources. The back button finishes the screen, and page start and end events go to
 * MobclickAgent while the screen is visible.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * Course introduction, opened by the lesson-detail button of HomeActivity40 (no extras): a title
 * and a text from string resources, and a back button.
 */
public class CourseIntroActivity extends BaseActivity {

    @ViewInject(R.id.course_intro_title)
    TextView title;
    @ViewInject(R.id.course_intro_text)
    TextView text;
    @ViewInject(R.id.course_intro_back)
    ImageButton back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_intro);
        // This must follow setContentView: the annotated fields are bound from the inflated layout
        // and stay null until this call.
        ViewUtils.inject(this);
        title.setText(R.string.course_intro_title);
        text.setText(R.string.course_intro_text);
    }

    @OnClick(R.id.course_intro_back)
    public void backClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause, so the start and end
        // events pair up.
        MobclickAgent.onPageStart("课程介绍");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程介绍");
        MobclickAgent.onPause(this);
    }
}
