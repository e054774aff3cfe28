/*
 * Shows the logged-in parent's head, nickname and phone-binding state, loads the first child's
 * head and nickname asynchronously, and sends each button to another screen. onResume reloads the
 * data every time, so changes made in the settings or binding screens appear on return. An
 * anonymous or missing user counts as logged out: the views show defaults, and the heads and the
 * binding button lead to login. Each click reads the current user again instead of keeping it.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.download.DownloadCourseActivity20;
import com.ixleria.english.donutabc.download.DownloadPictureBookActivity;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.resultreport.ResultReportActivity20;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMbileActivity2;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMobilePhoneSuccessActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Parent centre (from the home screen): the parent and child heads lead to their info pages, and
 * buttons open the learning report, downloaded units and picture books, settings, the
 * personalisation (age and theme) and the phone binding.
 */
public class MeActivity20 extends BaseActivity {

    @ViewInject(R.id.me20_parent_icon_iv)
    private ImageView parentIcon;
    @ViewInject(R.id.me20_parent_name_tv)
    private TextView parentName;
    @ViewInject(R.id.me20_child_icon_iv)
    private ImageView childIcon;
    @ViewInject(R.id.me20_child_name_tv)
    private TextView childName;
    @ViewInject(R.id.me20_binding_tv)
    private TextView bindingText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me20);
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("家长中心");
        MobclickAgent.onResume(this);
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("家长中心");
        MobclickAgent.onPause(this);
    }

    /**
     * An anonymous user counts as not logged in, so callers treat it the same as no user at all.
     */
    private static AVUser loggedInUser() {
        AVUser user = AVUser.getCurrentUser();
        return user != null && !user.isAnonymous() ? user : null;
    }

    private static boolean hasPhone(AVUser user) {
        // A number counts as bound only if it has at least 11 characters; an 11-digit number
        // qualifies, while a 10-digit one or null shows the unbound state.
        return user.getMobilePhoneNumber() != null && user.getMobilePhoneNumber().length() >= 11;
    }

    private void showHead(ImageView view, AVFile head) {
        // With no head file, the default image is set directly and nothing is loaded from the
        // network.
        if (head == null) {
            view.setImageResource(R.drawable.user_image_default);
            return;
        }
        // A new BitmapUtils is made on each call; the default drawable shows until the image at
        // the URL arrives.
        BitmapUtils bitmapUtils = new BitmapUtils(ctx);
        bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default);
        bitmapUtils.display(view, head.getUrl());
    }

    private void initData() {
        AVUser user = loggedInUser();
        // When logged out, every view is reset to its default, so values from an earlier login do
        // not stay on screen after returning.
        if (user == null) {
            showHead(parentIcon, null);
            showHead(childIcon, null);
            parentName.setText("点击登录");
            childName.setText("宝宝");
            bindingText.setText("绑定手机");
            return;
        }
        showHead(parentIcon, user.getAVFile(User.HEAD));
        String nickname = user.getString(User.NICKNAME);
        // A missing or empty nickname shows a placeholder instead of blank text.
        parentName.setText(nickname == null || nickname.length() == 0 ? "昵称" : nickname);
        bindingText.setText(hasPhone(user) ? "已绑定手机" : "绑定手机");
        // Child data arrives asynchronously; until then the child views keep what they showed
        // before.
        UserService.getUserChild(user, new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> list, AVException e) {
                // Only the first child is shown; an error, an empty result or a closing screen
                // leaves the child views unchanged.
                if (e == null && list != null && !list.isEmpty() && !isFinishing()) {
                    AVChild child = list.get(0);
                    showHead(childIcon, child.getAVFile(AVChild.HEAD));
                    String name = child.getString(AVChild.NICKNAME);
                    childName.setText(name == null || name.length() == 0 ? "宝宝" : name);
                }
            }
        });
    }

    @OnClick({R.id.me20_back_btn, R.id.me20_parent_icon_iv, R.id.me20_child_icon_iv, R.id.me20_report_btn,
            R.id.me20_download_course_btn, R.id.me20_download_book_btn, R.id.me20_setting_btn,
            R.id.me20_personal_btn, R.id.me20_binding_btn})
    public void onClick(View v) {
        int id = v.getId();
        // The user is read again on each click, so a login or logout done elsewhere is respected.
        AVUser user = loggedInUser();
        if (id == R.id.me20_back_btn) {
            finish();
        } else if (id == R.id.me20_parent_icon_iv || id == R.id.me20_child_icon_iv) {
            if (user == null) {
                EntryLoginActivity.goLoginActivity(this);
            } else {
                // The tapped head selects the info page; SettingActivity still falls back to its
                // main page if the user is not logged in.
                SettingActivity.goSettingActivityFramActivity(this,
                        id == R.id.me20_child_icon_iv ? SettingActivity.CHILD_INFO : SettingActivity.USER_INFO);
            }
        } else if (id == R.id.me20_report_btn) {
            startActivity(new Intent(this, ResultReportActivity20.class));
        } else if (id == R.id.me20_download_course_btn) {
            startActivity(new Intent(this, DownloadCourseActivity20.class));
        } else if (id == R.id.me20_download_book_btn) {
            startActivity(new Intent(this, DownloadPictureBookActivity.class));
        } else if (id == R.id.me20_setting_btn) {
            SettingActivity.goSettingActivityFramActivity(this, null);
        } else if (id == R.id.me20_personal_btn) {
            // personalisation from here ends back on this screen, with the "see more themes" tip
            ChooseAgeActivity.isFromMeActivity = true;
            // Both flags are static and keep whatever an earlier entry set, so both are set
            // explicitly before starting.
            ChooseAgeActivity.isFromVideoActivity = false;
            startActivity(new Intent(this, ChooseAgeActivity.class));
        } else if (id == R.id.me20_binding_btn) {
            if (user == null) {
                EntryLoginActivity.goLoginActivity(this);
            } else if (hasPhone(user)) {
                EntryBindingMobilePhoneSuccessActivity.toBingdingMobilePhoneSuccessActivity(this,
                        EntryBindingMobilePhoneSuccessActivity.FROM_CENTER);
            } else {
                EntryBindingMbileActivity2.startBindingMobileActivity(this);
            }
        }
    }
}
