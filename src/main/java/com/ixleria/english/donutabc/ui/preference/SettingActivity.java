/*
 * One layout holds three pages: main, child info and user info. showPage switches between them by
 * visibility and refuses the info pages when no real user is logged in. The child page loads the
 * first child asynchronously into child and birthday, which the birthday picker, the head picker
 * and the save button then use; the user page reads the current user directly. Head pictures go
 * through AvaterEditer: this activity registers as AvaterEditerSetter, forwards onActivityResult,
 * and uploads the file from the callback in a NetAsyncTask. The daily limit is stored through
 * SystemSettingHelper as a minutes string matched against LIMIT_MINUTES.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Settings: child info (head, nickname, birthday), user info (head, nickname, phone), the daily
 * play-time limit that TimerLimitService enforces, and logout. The extra FRAGMENT_TAG
 * ("childinfoFragment" or "userinfoFragment") opens one info page directly.
 */
public class SettingActivity extends BaseActivity implements AvaterEditer.AvaterEditerSetter {

    /**
     * Intent extra naming the page to open; a missing or unknown value gives the main page.
     */
    public static final String FRAGMENT_TAG = "fragment_tag";
    public static final String CHILD_INFO = "childinfoFragment";
    public static final String USER_INFO = "userinfoFragment";

    /** Same choices as MeFragment: minutes per day, 0 is no limit. */
    private static final int[] LIMIT_MINUTES = {0, 15, 30, 45, 60};
    /**
     * Parallel to LIMIT_MINUTES: index i labels LIMIT_MINUTES[i], so both arrays must keep the
     * same length and order.
     */
    private static final String[] LIMIT_LABELS = {"无限制", "15分钟", "30分钟", "45分钟", "60分钟"};

    @ViewInject(R.id.setting_main_ll)
    private View mainPage;
    @ViewInject(R.id.setting_child_ll)
    private View childPage;
    @ViewInject(R.id.setting_user_ll)
    private View userPage;
    @ViewInject(R.id.setting_limit_tv)
    private TextView limitText;
    @ViewInject(R.id.setting_logout_btn)
    private Button logoutBtn;
    @ViewInject(R.id.setting_child_head_iv)
    private ImageView childHead;
    @ViewInject(R.id.setting_child_name_et)
    private EditText childName;
    @ViewInject(R.id.setting_child_birthday_tv)
    private TextView childBirthday;
    @ViewInject(R.id.setting_user_head_iv)
    private ImageView userHead;
    @ViewInject(R.id.setting_user_name_et)
    private EditText userName;
    @ViewInject(R.id.setting_user_phone_tv)
    private TextView userPhone;

    /**
     * Set through setAvaterEditer when chooseAvaterMethod runs; the latest editor receives
     * activity results.
     */
    private AvaterEditer avaterEditer;
    /**
     * Null until the child query succeeds; while it is null, saveChild and the child head tap do
     * nothing.
     */
    private AVChild child;
    /**
     * The birthday being edited: loaded from the child, replaced by the date picker, and written
     * to the server only on save.
     */
    private Date birthday;
    /** Opened straight on an info page: back closes the screen. */
    private boolean openedOnPage;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static void goSettingActivityFramActivity(Activity activity, String fragmentTag) {
        Intent intent = new Intent(activity, SettingActivity.class);
        // A null tag is stored as is and opens the main page.
        intent.putExtra(FRAGMENT_TAG, fragmentTag);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ViewUtils.inject(this);
        String tag = getIntent().getStringExtra(FRAGMENT_TAG);
        // Decided once from the intent: when true, back on the info page closes the screen instead
        // of returning to the main page.
        openedOnPage = CHILD_INFO.equals(tag) || USER_INFO.equals(tag);
        showPage(tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置");
        MobclickAgent.onPause(this);
    }

    private static boolean loggedIn() {
        AVUser user = AVUser.getCurrentUser();
        return user != null && !user.isAnonymous();
    }

    /** CHILD_INFO, USER_INFO, or null for the main page; the info pages need a login. */
    private void showPage(String tag) {
        // A logged-out user always gets the main page, whatever tag was asked for.
        if (!loggedIn()) {
            tag = null;
        }
        mainPage.setVisibility(tag == null ? View.VISIBLE : View.GONE);
        childPage.setVisibility(CHILD_INFO.equals(tag) ? View.VISIBLE : View.GONE);
        userPage.setVisibility(USER_INFO.equals(tag) ? View.VISIBLE : View.GONE);
        // The logout button shows only for a real logged-in user.
        logoutBtn.setVisibility(loggedIn() ? View.VISIBLE : View.GONE);
        limitText.setText(limitLabel());
        if (CHILD_INFO.equals(tag)) {
            loadChild();
        } else if (USER_INFO.equals(tag)) {
            loadUser();
        }
    }

    private String limitLabel() {
        String minutes = SystemSettingHelper.getLimitTime(this);
        for (int i = 0; i < LIMIT_MINUTES.length; i++) {
            // The stored value is compared as a string; for example, "30" matches index 2 and
            // gives its label, and an unmatched value shows the first label, no limit.
            if (minutes.equals("" + LIMIT_MINUTES[i])) {
                return LIMIT_LABELS[i];
            }
        }
        return LIMIT_LABELS[0];
    }

    private void showHead(ImageView view, AVFile head) {
        if (head != null) {
            BitmapUtils bitmapUtils = new BitmapUtils(ctx);
            bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default);
            bitmapUtils.display(view, head.getUrl());
        } else {
            view.setImageResource(R.drawable.user_image_default);
        }
    }

    private void loadChild() {
        // child is cleared first, so the page cannot save or change the head of a previous child
        // while the query runs.
        child = null;
        UserService.getUserChild(AVUser.getCurrentUser(), new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> list, AVException e) {
                // An error, no child or a closing screen all end in the same failure toast, and
                // child stays null.
                if (e != null || list == null || list.isEmpty() || isFinishing()) {
                    Utils.toast(ctx, "获取孩子信息失败");
                    return;
                }
                child = list.get(0);
                childName.setText(child.getString(AVChild.NICKNAME));
                birthday = child.getDate(AVChild.BIRTHDAY);
                childBirthday.setText(birthday == null ? "" : dateFormat.format(birthday));
                showHead(childHead, child.getAVFile(AVChild.HEAD));
            }
        });
    }

    private void loadUser() {
        AVUser user = AVUser.getCurrentUser();
        // showPage loads this page only for a logged-in user, so the current user is not null
        // here.
        userName.setText(user.getString(User.NICKNAME));
        userPhone.setText(user.getMobilePhoneNumber() == null ? "" : user.getMobilePhoneNumber());
        showHead(userHead, user.getAVFile(User.HEAD));
    }

    @OnClick({R.id.setting_back_btn, R.id.setting_child_rl, R.id.setting_user_rl, R.id.setting_limit_rl,
            R.id.setting_logout_btn, R.id.setting_child_head_iv, R.id.setting_child_birthday_tv,
            R.id.setting_child_save_btn, R.id.setting_user_head_iv, R.id.setting_user_save_btn})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_back_btn) {
            // The on-screen back button follows the same rules as the system back key.
            onBackPressed();
        } else if (id == R.id.setting_child_rl || id == R.id.setting_user_rl) {
            // The rows check login again and send a logged-out user to login, since showPage would
            // only fall back to the main page.
            if (loggedIn()) {
                showPage(id == R.id.setting_child_rl ? CHILD_INFO : USER_INFO);
            } else {
                EntryLoginActivity.goLoginActivity(this);
            }
        } else if (id == R.id.setting_limit_rl) {
            chooseLimitTime();
        } else if (id == R.id.setting_logout_btn) {
            logout();
        } else if (id == R.id.setting_child_head_iv) {
            if (child != null) {
                // The child head is allowed only once the child is loaded, because the upload
                // stores the file on it.
                pickHead("childphoto", true);
            }
        } else if (id == R.id.setting_user_head_iv) {
            // With forChild false the upload goes through UserService; pickHead passes crop as
            // true, so this head is cut to a square too.
            pickHead("userphoto", false);
        } else if (id == R.id.setting_child_birthday_tv) {
            chooseBirthday();
        } else if (id == R.id.setting_child_save_btn) {
            saveChild();
        } else if (id == R.id.setting_user_save_btn) {
            saveUser();
        }
    }

    @Override
    public void onBackPressed() {
        // On an info page reached from the main page, back returns to the main page; on the main
        // page, or when the screen opened directly on an info page, normal back closes the
        // activity.
        if (mainPage.getVisibility() != View.VISIBLE && !openedOnPage) {
            showPage(null);
        } else {
            super.onBackPressed();
        }
    }

    private void chooseLimitTime() {
        int checked = 0;
        String minutes = SystemSettingHelper.getLimitTime(this);
        for (int i = 0; i < LIMIT_MINUTES.length; i++) {
            // There is no break, so the last matching index wins; an unknown value leaves the
            // first choice checked.
            if (minutes.equals("" + LIMIT_MINUTES[i])) {
                checked = i;
            }
        }
        new AlertDialog.Builder(this).setTitle("选择限制时间")
                .setSingleChoiceItems(LIMIT_LABELS, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One tap both saves the choice and closes the dialog; there is no confirm
                        // step.
                        dialog.dismiss();
                        // The limit is stored as a minutes string; for example, which=3 stores
                        // "45".
                        SystemSettingHelper.setLimitTime(ctx, "" + LIMIT_MINUTES[which]);
                        limitText.setText(LIMIT_LABELS[which]);
                    }
                }).show();
    }

    private void chooseBirthday() {
        Calendar c = Calendar.getInstance();
        // The picker starts on the known birthday, or on today if there is none.
        if (birthday != null) {
            c.setTime(birthday);
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // clear() drops the current time of day, so the birthday is midnight of the picked
                // date; the month is zero-based in both DatePicker and Calendar.
                picked.clear();
                picked.set(year, month, day);
                birthday = picked.getTime();
                childBirthday.setText(dateFormat.format(birthday));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The picked head is uploaded at once: the user's through UserService.saveAvater. */
    private void pickHead(final String fileName, final boolean forChild) {
        AvaterEditer.chooseAvaterMethod(this, fileName, true, new AvaterEditer.AvaterEditerCallBack() {
            @Override
            public void onAvaterGet(final String path) {
                (forChild ? childHead : userHead).setImageBitmap(BitmapFactory.decodeFile(path));
                // The preview comes from the local file at once, before the upload, and is not
                // reverted if the upload fails.
                new NetAsyncTask(ctx) {
                    @Override
                    protected void doInBack() throws Exception {
                        if (forChild) {
                            // The file is saved first and then linked on the child, which is saved
                            // again; both are blocking saves inside doInBack.
                            AVFile head = AVFile.withAbsoluteLocalPath("head.png", path);
                            head.save();
                            child.put(AVChild.HEAD, head);
                            child.save();
                        } else {
                            UserService.saveAvater(path);
                        }
                    }

                    @Override
                    protected void onPost(Exception e) {
                        // One toast reports both paths; a non-null e means the upload failed.
                        Utils.toast(ctx, e == null ? "头像已保存" : "头像保存失败");
                    }
                }.execute();
            }
        });
    }

    private void saveChild() {
        if (child == null) {
            return;
        }
        String name = childName.getText().toString().trim();
        // The nickname is required; the birthday is optional and keeps its stored value if it was
        // never set.
        if (name.length() == 0) {
            Utils.toast(ctx, "请输入宝宝的昵称");
            return;
        }
        child.put(AVChild.NICKNAME, name);
        if (birthday != null) {
            child.put(AVChild.BIRTHDAY, birthday);
        }
        // Only the toast reports the outcome; the edited fields stay on screen either way.
        child.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                Utils.toast(ctx, e == null ? "保存成功" : "保存失败，请检查网络");
            }
        });
    }

    private void saveUser() {
        String name = userName.getText().toString().trim();
        if (name.length() == 0) {
            Utils.toast(ctx, "请输入昵称");
            return;
        }
        AVUser user = AVUser.getCurrentUser();
        user.put(User.NICKNAME, name);
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                Utils.toast(ctx, e == null ? "保存成功" : "保存失败，请检查网络");
            }
        });
    }

    private void logout() {
        new AlertDialog.Builder(this).setMessage("确定退出登录吗？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UserService.deleteHead runs right after logout, and then the settings
                        // screen closes.
                        AVUser.logOut();
                        UserService.deleteHead();
                        Utils.toast(ctx, "已退出登录");
                        finish();
                    }
                }).setNegativeButton("取消", null).show();
    }

    @Override
    public void setAvaterEditer(AvaterEditer ae) {
        // Only the latest editor is kept; an older one no longer receives results.
        avaterEditer = ae;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the editor, which ignores request codes other than its own.
        if (avaterEditer != null) {
            avaterEditer.onActivivtyResult(requestCode, resultCode, data);
        }
    }
}
