/*
 * Hosts the app's four main tabs as fragments in one container, switching by hiding any visible
 * tagged fragment and adding or showing the chosen one in a single transaction. onCreate binds the
 * views, wraps the tab buttons in badges, recovers fragments by tag after recreation, checks for
 * an update, selects the home tab and queues the location setup. onResume opens child settings
 * when the launch intent asks for it, and runs an earn task once today's audio, radio and video
 * times each reach 5 * 60. Two back presses within two seconds show an exit dialog whose confirm
 * button closes the app through the Handler.
 */
package com.ixleria.english.donutabc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.resultreport.ResultReportFragment;
import com.ixleria.english.donutabc.service.PreferenceMap;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.home.HomeFragment;
import com.ixleria.english.donutabc.ui.preference.MeFragment;
import com.ixleria.english.donutabc.ui.preference.SettingActivity;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.vip.VipFragment101;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi")
public class MainActivity1 extends BaseActivity {

    /**
     * Number of tabs. tabs, tabsNormalBackIds and tabsActiveBackIds are all indexed 0 to 3 in the
     * same order: home, discover/VIP, result report, me.
     */
    public static final int FRAGMENT_N = 4;

    /**
     * Handler message codes: 1 opens the child info settings screen, 2 closes the app's
     * activities.
     */
    public static final int TO_CHILD_FRAGMENT = 1;

    public static final int TO_EXIT_APP = 2;

    public static final int[] tabsNormalBackIds;
    public static final int[] tabsActiveBackIds;

    static {
        tabsNormalBackIds = new int[]{R.drawable.main_activity_toolbar_home,
                R.drawable.main_activity_boolbar_vip,
                R.drawable.main_activity_boolbar_report,
                R.drawable.main_activity_boolbar_me};
        tabsActiveBackIds = new int[]{R.drawable.main_activity_toolbar_home_active,
                R.drawable.main_activity_boolbar_vip_active,
                R.drawable.main_activity_boolbar_report_active,
                R.drawable.main_activity_boolbar_me_active};
    }
    private static final String FRAGMENT_TAG_HOME = "home";
    private static final String FRAGMENT_TAG_COURSE = "course";
    private static final String FRAGMENT_TAG_RESULT = "result";
    private static final String FRAGMENT_TAG_PROFILE = "profile";
    /**
     * The same tags are used when adding a fragment, when recovering it in onCreate and when
     * hiding it in hideFragments, so a tag changed in one place breaks the others.
     */
    private static final String[] fragmentTags = {FRAGMENT_TAG_HOME, FRAGMENT_TAG_COURSE,
            FRAGMENT_TAG_RESULT, FRAGMENT_TAG_PROFILE};

    /**
     * Static, so it starts at class load time and is shared by every instance; onKeyDown compares
     * each back press against it.
     */
    public static long exitdialogtime = System.currentTimeMillis();

    Button discoverBtn;
    Button homtBtn;
    Button mySpaceBtn;
    Button resultReportBtn;
    BadgeView vipBtnBadge;
    BadgeView homebtnBadge;
    BadgeView meBtnBadge;
    BadgeView resultBtnBadge;

    Button[] tabs;

    HomeFragment homeFragment;
    MeFragment profileFragment;
    VipFragment101 discoverFragment;
    ResultReportFragment resultReportFragment;

    View contactTips;
    View recentTips;

    View fragmentContainer;

    //百度定位
    public LocationClient locClient;

    public MyLocationListener locationListener;

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity;
     * messages from checkRegister and from the exit dialog are handled here.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {

                case TO_CHILD_FRAGMENT: {
                    SettingActivity.goSettingActivityFramActivity(MainActivity1.this, "childinfoFragment");
                    break;
                }
                case TO_EXIT_APP: {
                    MobclickAgent.onKillProcess(MainActivity1.this);
                    App.getInstance().cloaseAppActivity();
                    break;
                }
            }

        }
    };

    private void checkRegister() {
        Intent intent = getIntent();
        boolean register = intent.getBooleanExtra("register", false);
        if (register) {
            Message msg = handler.obtainMessage();
            msg.what = TO_CHILD_FRAGMENT;
            // Sent with a 100 ms delay, so the settings screen opens after this onResume has
            // returned.
            handler.sendMessageDelayed(msg, 100);
            intent.putExtra("register", false);//这句一定要，不然还没退出之前，回退到main之后
            //还会调走register这段代码
            setIntent(intent);
        }
    }

    /**
     * Starts the main screen and finishes the calling activity, so back does not return to it.
     */
    public static void goMainActivityFromActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity,
                MainActivity1.class);
        fromActivity.startActivity(intent);
        fromActivity.finish();
    }

    public static void goMainActivityFromActivity(Activity fromActivity, boolean setChild) {
        Intent intent = new Intent(fromActivity,
                MainActivity1.class);
        intent.putExtra("register", setChild);
        fromActivity.startActivity(intent);
        fromActivity.finish();
        // Makes sure one local user row exists by saving a zero-filled model when the table count
        // is 0; this runs after the caller has been finished.
        UserDBControl userDBControl = UserDBControl.getInstanc();
        if(userDBControl.getNumOfUser() == 0) {
            UserDBModel userDBModel = new UserDBModel(0,0,0,0,0,0,0);
            userDBControl.save(userDBModel);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.log.e("onCreate=============");
        setContentView(R.layout.main_activity);

        findView();
        init();
        // After recreation the FragmentManager restores the fragments itself; looking them up by
        // tag refills the fields, so onTabSelect shows them instead of adding a second copy.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            homeFragment = (HomeFragment) fm.findFragmentByTag(FRAGMENT_TAG_HOME);
            discoverFragment = (VipFragment101) fm.findFragmentByTag(FRAGMENT_TAG_COURSE);
            resultReportFragment = (ResultReportFragment) fm.findFragmentByTag(FRAGMENT_TAG_RESULT);
            profileFragment = (MeFragment) fm.findFragmentByTag(FRAGMENT_TAG_PROFILE);
        }
        initBadgeData();
        //check update
        UpdateService updateService = UpdateService.getInstance(this);
        updateService.checkUpdate();
        // Runs the home button's click handling so the app starts on the home tab.
        homtBtn.performClick();

        // Posting defers the location setup until onCreate and the rest of the current message
        // have finished on the main queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initBaiduLocClient();
            }
        });

        TaskEarnService.doEarnTask(getApplicationContext(), null,
                TaskEarnService.TASK_EARN1);
        TaskEarnService.doEarnTask(getApplicationContext(), null,
                TaskEarnService.TASK_EARN4);
    }

    /**
     * Configures a high-accuracy client with a 5000 ms scan span and bd09ll coordinates. The later
     * setIsNeedAddress(true) overrides the earlier false, so address data such as province and
     * city is requested.
     */
    private void initBaiduLocClient() {

        locClient = new LocationClient(getApplicationContext());
        locClient.setDebug(true);

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setScanSpan(5000);
        option.setIsNeedAddress(false);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        locClient.setLocOption(option);

        locationListener = new MyLocationListener();
        locClient.registerLocationListener(locationListener);
        locClient.start();

    }

    /**
     * Must run after findView because it reads the button fields; the order of tabs here must
     * match the drawable arrays.
     */
    private void init() {
        tabs = new Button[]{homtBtn, discoverBtn, resultReportBtn, mySpaceBtn};
        homebtnBadge = new BadgeView(this, homtBtn);
        vipBtnBadge = new BadgeView(this, discoverBtn);
        resultBtnBadge = new BadgeView(this, resultReportBtn);
        meBtnBadge = new BadgeView(this, mySpaceBtn);
    }

    private void findView() {
        homtBtn = (Button) findViewById(R.id.btn_home);
        discoverBtn = (Button) findViewById(R.id.btn_discover);
        mySpaceBtn = (Button) findViewById(R.id.btn_my_space);
        resultReportBtn = (Button) findViewById(R.id.btn_result_report);
        fragmentContainer = findViewById(R.id.fragment_container);
        recentTips = findViewById(R.id.iv_recent_tips);
    }

    /**
     * Maps 1 to home, 2 to discover, 3 to result report and 4 to me; any other id is ignored.
     */
    public void onToChangeTab(int id) {
        switch (id) {
            case 1: {
                homtBtn.performClick();
                break;
            }

            case 2: {
                discoverBtn.performClick();
                break;
            }
            case 3: {
                resultReportBtn.performClick();
                break;
            }
            case 4: {
                mySpaceBtn.performClick();
                break;
            }
            default:
                break;
        }
    }

    /**
     * v must be one of the four tab buttons. One transaction hides the visible tab fragments,
     * resets all icons, adds the chosen fragment on its first use and shows it; the chosen tab is
     * highlighted afterwards.
     */
    public void onTabSelect(View v) {
        int id = v.getId();

        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();

        // 隐藏掉其他Fragment
        hideFragments(manager, transaction);

        setNormalBackgrounds();

        if (id == R.id.btn_home) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.fragment_container, homeFragment,
                        FRAGMENT_TAG_HOME);
            }
            transaction.show(homeFragment);
            homeFragment.resumeScoll();
            if (homebtnBadge.isShown())
                homebtnBadge.hide();
            // Selecting home also clears the New! badge set by onEventMainThread and reloads the
            // home data.
            homeFragment.initData();
        } else if (id == R.id.btn_discover) {

            if (discoverFragment == null) {
                discoverFragment = new VipFragment101();
                transaction.add(R.id.fragment_container, discoverFragment,
                        FRAGMENT_TAG_COURSE);
            }
            transaction.show(discoverFragment);
            discoverFragment.resumeScoll();
        } else if (id == R.id.btn_my_space) {

            if (profileFragment == null) {
                profileFragment = new MeFragment();
                transaction.add(R.id.fragment_container, profileFragment,
                        FRAGMENT_TAG_PROFILE);
            }
            transaction.show(profileFragment);
            profileFragment.resumeScoll();
        } else if (id == R.id.btn_result_report) {
            AVUser user = AVUser.getCurrentUser();
            if (user == null) {
                // Without a logged-in user only a toast is shown; the report fragment is still
                // added and displayed.
                Toast.makeText(this, "登录后可以查看学习报告", Toast.LENGTH_SHORT).show();
            }
            if (resultReportFragment == null) {
                resultReportFragment = new ResultReportFragment();
                transaction.add(R.id.fragment_container, resultReportFragment,
                        FRAGMENT_TAG_RESULT);
            }
            transaction.show(resultReportFragment);
            resultReportFragment.resumeScoll();
        }

        int pos;
        // Finds the index of v in tabs; if v were not a tab button, pos would reach 4 and
        // tabs[pos] would throw.
        for (pos = 0; pos < FRAGMENT_N; pos++) {
            if (tabs[pos] == v) {
                break;
            }
        }
        transaction.commit();
        // The chosen tab gets its active icon and color after the reset above gave every tab the
        // normal ones.
        setTopDrawable(tabs[pos], tabsActiveBackIds[pos], Color.parseColor("#D7571A"));
    }

    private void setNormalBackgrounds() {
        for (int i = 0; i < tabs.length; i++) {
            Button v = tabs[i];
            setTopDrawable(v, tabsNormalBackIds[i]);
        }
    }


    private void setTopDrawable(Button v, int resId) {
        // Normal tabs use this darker text color; the selected tab gets #D7571A from onTabSelect.
        setTopDrawable(v, resId, Color.parseColor("#77300A"));
    }

    private void setTopDrawable(Button v, int resId, int color) {
        // 设置top的图片
        v.setCompoundDrawablesWithIntrinsicBounds(null, ctx.getResources()
                .getDrawable(resId), null, null);
        v.setTextColor(color);
    }

    private void hideFragments(FragmentManager fragmentManager,
                               FragmentTransaction transaction) {

        // Hides by tag rather than by field, so fragments restored by the FragmentManager are
        // hidden even before the fields are refilled.
        for (int i = 0; i < fragmentTags.length; i++) {
            String ptag = fragmentTags[i];
            Fragment fragment = fragmentManager.findFragmentByTag(ptag);
            if (fragment != null && fragment.isVisible()) {
                transaction.hide(fragment);
            }
        }

    }

    private void initBadgeData() {
    }

    public void onEventMainThread(PushEvent event) {
        int type = event.type;

        // Push types 1 to 4 all mark the home tab with New!; other types change nothing.
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4: {
                homebtnBadge.setText("New!");
                homebtnBadge.show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        checkRegister();
        // Clears the share flag each time this screen comes back to the front.
        ShareCenter.getShareCenter().setIsSharing(false);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ResultReportDBControl control = ResultReportDBControl.getInstanc();
        sdf.format(calendar.getTime());
        // Today's report triggers TASK_EARN3 only when the audio, radio and video times are each
        // at least 5 * 60, so 300, 300 and 299 do not qualify. No record for today means no task.
        ResultReportDBModel resultReportDBModel = control.findResultReportByDay(calendar);
        if(resultReportDBModel != null && resultReportDBModel.getAudioTime()>= 5* 60
                && resultReportDBModel.getRadioTime()>= 5* 60 && resultReportDBModel.getVideoTime() >= 5 *60) {
            TaskEarnService.doEarnTask(getApplicationContext(), null,
                    TaskEarnService.TASK_EARN3);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles a location fix for a logged-in user. If the fix equals the stored point exactly,
     * province and city are sent to the user record; otherwise the fix is stored. The client is
     * stopped after every fix, so the update happens only on a later run whose first fix repeats
     * the stored coordinates, such as an unchanged position at the next launch.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            location.getLatitude();
            location.getLongitude();
            location.getLocType();
            AVUser user = AVUser.getCurrentUser();
            if (user != null) {
                PreferenceMap preferenceMap = new PreferenceMap(ctx, user.getObjectId());
                AVGeoPoint avGeoPoint = preferenceMap.getLocation();
                // Coordinates are compared with ==, so any difference in the last decimal counts
                // as a new location.
                if(avGeoPoint != null && avGeoPoint.getLatitude() == location.getLatitude() && avGeoPoint.getLongitude() == location.getLongitude()){
                    UserService.updateUserLocation(location.getProvince(), location.getCity());
                    locClient.stop();
                }
                else {
                    AVGeoPoint newGeoPoint = new AVGeoPoint(location.getLatitude(), location.getLongitude());
                    preferenceMap.setLocation(newGeoPoint);
                }
            }
            locClient.stop();
        }

    }

    /**
     * Back presses are timed against exitdialogtime. A press within 2000 ms of the last one shows
     * the exit dialog; a later press only records the time and shows a toast. Presses at t and
     * t+1500 open the dialog, while presses at t and t+2500 give two toasts.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            final long currenttime = System.currentTimeMillis();
            if (currenttime - exitdialogtime < 2000) {
                exitdialogtime = System.currentTimeMillis();
                final AlertDialog d = new AlertDialog.Builder(
                        MainActivity1.this)
                        .setTitle("退出提示")
                        .setMessage("确定要退出？")
                        .setPositiveButton("确定",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Exit goes through the Handler as TO_EXIT_APP, which
                                        // reports the process end to analytics and closes the
                                        // app's activities.
                                        handler.sendEmptyMessage(TO_EXIT_APP);
                                    }
                                })
                        .setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                // 通过按键监听取消dialog,忽略其他键盘事件
                d.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Consumes a first back press so it does not cancel the dialog; repeated
                        // presses and other keys return false and get default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false; // 方法意义：判断onKeyDown是否传递
                        }
                    }
                });
                d.show();
            } else {
                exitdialogtime = System.currentTimeMillis();
                Utils.toast("再次点击退出");
            }
            // Back presses are always consumed here, so the activity never finishes through the
            // default back handling.
            flag = true;// 表示对事件进行处理,不再向下传递
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
