/*
 * Runs a coin store screen with three pager pages: earning coins through tasks, buying coin packs,
 * and spending coins to unlock every course unit. Task completion is kept in earn_states. For
 * guests it is seeded from the local coin-record database. For signed-in users it is filled by
 * server lookups whose callbacks post MSG_TASK_UPDATE_EARN_BY_NETWORK to a main-thread handler,
 * which patches one index and refreshes the list. The same handler refreshes the coin count after
 * purchases, exchanges and rewards, and receives payment results. A successful payment leads to
 * syncUserDonutCoin, which resyncs data and reads a stored pay marker to show the coins added.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVStoreConfig;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.StoreConfigService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.english.donutabc.synchronization.SyncUser;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.dialog.CourseAllUnLockOkDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeUnloginDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.PurchaseSuccessDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.AppraisalSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.ShareSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.zfb.PayResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskActivity extends EntryBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * The share flags are public and static so they can be written from outside this activity.
     * onResume reads them to decide whether a daily-share reward is due, then clears
     * isClickShareIcon or isClickShare. isShareCanceled is only read here.
     */
    public  static boolean isShareCanceled = false;
    public static boolean isClickShare = false;
    public static boolean isClickShareIcon = false;

    /**
     * These are the intent extra keys read in onCreate. When both extras are present, IS_TO_EARN
     * is checked first and wins over TO_TASK_INDEX.
     */
    private static final String IS_TO_EARN = "istoearn";
    private static final String TO_TASK_INDEX = "totaskindex";

    @ViewInject(R.id.task_tab_earn_rl)
    private RelativeLayout task_tab_earn_rl;
    @ViewInject(R.id.task_tab_earn_rl_tv)
    private TextView task_tab_earn_rl_tv;
    @ViewInject(R.id.task_tab_purchase_rl)
    private RelativeLayout task_tab_purchase_rl;
    @ViewInject(R.id.task_tab_purchase_rl_tv)
    private TextView task_tab_purchase_rl_tv;
    @ViewInject(R.id.task_tab_unlock_rl)
    private RelativeLayout task_tab_unlock_rl;
    @ViewInject(R.id.task_tab_unlock_rl_tv)
    private TextView task_tab_unlock_rl_tv;
    @ViewInject(R.id.task_back_btn)
    private Button task_back_btn;
    @ViewInject(R.id.task_todetail_text)
    private TextView task_todetail_text;
    @ViewInject(R.id.task_coin_text)
    private TextView task_coin_text;

    /**
     * These are overlay views from the earn and purchase pages. onCreate gives each one a corner
     * drawable and turns that drawable into a white mask with a colour filter.
     */
    private View task_purchase_mask, task_earn_mask;

    /**
     * Both lists live inside pager pages, not in the activity layout, so ViewUtils.inject cannot
     * reach them. onCreate looks them up by hand in each page view instead.
     */
    private PullToRefreshListView task_purchase_lv;
    private PullToRefreshListView task_earn_lv;
    private Button task_tab_unlock_all_btn;


    @ViewInject(R.id.task_vp)
    private ViewPager task_vp;


    /**
     * adapter1 starts with placeholder rows and is replaced when the store configuration loads.
     * adapter3 is built once in onCreate and reused. Its backing lists are changed in place and
     * followed by notifyDataSetChanged.
     */
    private TaskListView1Adapter adapter1;
    private TaskListView3Adapter adapter3;

    private int completeNum = 0;
    private int completeNum1 = 0;
    private int couseDataCompleteNum = 0;
    private int uploadCourseDataCompleteNum = 0;
    private int donutCoinCompleteNum = 0;
    private boolean isEveryDataOK = false;
    private boolean isCourseDataOK = false;
    private boolean haveShareApp = false;

    /**
     * Holds one state per earn task, in the order of titles3: 0 invite, 1 daily share, 2 weekly
     * task, 3 register, 4 appraisal, 5 daily login, 6 online test. Values used here are 1 for done
     * and 0 for not done. -2 is set for signed-in users until the server answers, and -3 when a
     * lookup failed. getEarnState always adds exactly seven entries, which every later set(index,
     * value) relies on.
     */
    List<Integer> earn_states;
    /**
     * Holds the reward label for each earn task, in the same order as earn_states. Entry 0 is
     * overwritten in onResume with the inviteCoin value from the home page record.
     */
    List<String> cointips;

    /**
     * Holds the store items returned by the server. It stays null until initDonutStorConfig gets a
     * non-empty, error-free answer.
     */
    private List<AVStoreConfig> configList = null;

    /**
     * Only reports the click to the VdsAgent instrumentation and does nothing else. taskOnClick
     * calls it first, so clicks bound through annotations are reported the same way as the
     * instrumented onClick below.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
        }
    };

    /**
     * Sets the coin text from the local user record rather than from the event object, so the
     * database must already hold the new count when the event is posted.
     */
    public void onEventMainThread(UpdateCoinEvent event) {
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        task_coin_text.setText(userDBModel.getIntCoinNumber() + "");
    }


    /** WeChat Pay's answer, from WXPayEntryActivity; handled as the Alipay answer (SDK_PAY_FLAG). */
    public void onEventMainThread(PayResp resp) {
        // Only ERR_OK counts as paid. Every other code, including a user cancel, gets the same
        // failure toast and no data sync.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Utils.toastCenter("支付成功");
            syncUserDonutCoin();
        } else {
            Utils.toastCenter("支付取消或失败");
        }
    }

    /**
     * Starts the store with IS_TO_EARN set, so onCreate opens the earn page at index 0.
     */
    public static void toTaskEarn(Activity activity) {
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.putExtra(IS_TO_EARN, true);
        activity.startActivity(intent);
    }

    /**
     * Starts the store on the given pager page. Only 0, 1 and 2 exist; -1 is treated as no choice,
     * and only those three indexes highlight a tab in onCreate.
     */
    public static void toTaskActivityByIndex(Activity activity, int index) {
        Intent intent = new Intent(activity, TaskActivity.class);
        intent.putExtra(TO_TASK_INDEX, index);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to true before the user lookup further down. If that lookup throws
        // NullPointerException because no local user exists, the unlock-all button stays enabled.
        needBuyALl = true;
        DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
        // Records whether the appraisal record 评价多纳4.4 already existed when the screen opened.
        // onResume compares against this to show the appraisal reward dialog only when the record
        // appears later.
        if (donutCoinDBControl.getDonutCoinDBModelByCoinInfo("评价多纳4.4") == null) {
            haveShareApp = false;
        } else {
            haveShareApp = true;
        }
        setContentView(R.layout.activity_task);
        ViewUtils.inject(this);
        List<View> views = new ArrayList<View>();
        // Builds the three pages in pager order: 0 earn list, 1 purchase list, 2 unlock page.
        // Pages 0 and 1 inflate the same layout, so each page has its own task_lv and task_mask.
        // They must be looked up in that page's view, never in the activity.
        for (int i = 0; i < 3; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(i != 2
                            ? R.layout.task_viewpager_item
                            : R.layout.task_viewpager_item_unlock
                    , null);
            if (i == 1) {
                task_purchase_lv = (PullToRefreshListView) view.findViewById(R.id.task_lv);
                task_purchase_mask = view.findViewById(R.id.task_mask);

            } else if (i == 2) {
                task_tab_unlock_all_btn = (Button) view.findViewById(R.id.task_tab_unlock_all_btn);
                task_tab_unlock_all_btn.setOnClickListener(this);

            } else if (i == 0) {
                task_earn_lv = (PullToRefreshListView) view.findViewById(R.id.task_lv);
                task_earn_mask = view.findViewById(R.id.task_mask);

            }

            views.add(view);
        }
        // The activity listens to page changes so that swiping restyles the tab headers through
        // onPageSelected.
        task_vp.setAdapter(new TaskViewPagerAdapter(getApplicationContext(), views));
        task_vp.setOnPageChangeListener(this);

        UserDBControl userDBControl = UserDBControl.getInstanc();
        // A missing local user record shows up as a NullPointerException. The coin text then keeps
        // its layout default.
        try {
            UserDBModel userDBModel = userDBControl.findUserDBModel();
            task_coin_text.setText(userDBModel.getIntCoinNumber() + "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // MANUAL_REFRESH_ONLY turns off the pull gesture on both lists, so they refresh only when
        // code asks.
        task_purchase_lv.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        task_earn_lv.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        // With SRC_OUT, the white filter colour survives only where the drawable's own pixels are
        // transparent. The corner shape therefore becomes a cut-out in a white overlay.
        task_purchase_mask.setBackgroundResource(R.drawable.task_listview1_corner_bg);
        task_earn_mask.setBackgroundResource(R.drawable.task_listview3_corner_bg);
        //设置图片的透明度
        task_purchase_mask.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_OUT);
        task_purchase_mask.setBackgroundDrawable(task_purchase_mask.getBackground());

        task_earn_mask.getBackground().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_OUT);
        task_earn_mask.setBackgroundDrawable(task_earn_mask.getBackground());


        // These are placeholder purchase rows shown until the store configuration arrives. Every
        // button says 敬请期待, and initDonutStorConfig replaces the whole adapter on success.
        List<String> textTitles = new ArrayList<String>();
        textTitles.add("180  ");
        textTitles.add("300  +  30");
        textTitles.add("880  +  88");

        List<String> btnTitles = new ArrayList<String>();
        btnTitles.add(" 敬请期待");
        btnTitles.add(" 敬请期待");
        btnTitles.add(" 敬请期待");
        adapter1 = new TaskListView1Adapter(this, getApplicationContext(), textTitles, btnTitles);
        task_purchase_lv.setAdapter(adapter1);


        List<String> titles = new ArrayList<String>();
        titles.add("全部课程包\nLEVEL1-LEVEL6");
        titles.add("LEVEL1");
        titles.add("LEVEL2");
        titles.add("LEVEL3");
        titles.add("LEVEL4");
        titles.add("LEVEL5");
        titles.add("LEVEL6");

        UserDBControl instanc = UserDBControl.getInstanc();
        try {
            UserDBModel userDBModel = instanc.findUserDBModel();
            // The unlock-all button is disabled only when all six levels are bought. If any level
            // is missing, it stays enabled.
            if (userDBModel.isBuyLevel(1)
                    && userDBModel.isBuyLevel(2)
                    && userDBModel.isBuyLevel(3)
                    && userDBModel.isBuyLevel(4)
                    && userDBModel.isBuyLevel(5)
                    && userDBModel.isBuyLevel(6)) {
                needBuyALl = false;
            } else {
                needBuyALl = true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The button text is cleared in both branches. The disabled state also gets the
        // coin_unlock_bt3 background, the same look MSG_TASK_UPDATE_EXCHANGE applies after a
        // successful unlock.
        if (needBuyALl) {
            task_tab_unlock_all_btn.setText("");
            task_tab_unlock_all_btn.setEnabled(true);
        } else {
            task_tab_unlock_all_btn.setText("");
            task_tab_unlock_all_btn.setEnabled(false);
            task_tab_unlock_all_btn.setBackgroundResource(R.drawable.coin_unlock_bt3);
        }

        // The earn rows come from parallel lists that share one index: icon, title, reward label
        // and state. Adding a task means extending all four lists and the hard-coded indexes in
        // getEarnState, getStateFromNetwork and the handler.
        List<Integer> imagesid3 = new ArrayList<Integer>();
        imagesid3.add(R.drawable.task_earn_icon1);
        imagesid3.add(R.drawable.task_earn_icon2);
        imagesid3.add(R.drawable.task_earn_icon3);
        imagesid3.add(R.drawable.task_earn_icon4);
        imagesid3.add(R.drawable.task_earn_icon5);
        imagesid3.add(R.drawable.task_earn_icon6);
        imagesid3.add(R.drawable.task_earn_icon7);

        List<String> titles3 = new ArrayList<String>();
        titles3.add("邀请好友");
        titles3.add("每日分享");
        titles3.add("每周任务");
        titles3.add("注册登录");
        titles3.add("评价我们");
        titles3.add("每日登录");
        titles3.add("在线测试");

        cointips = new ArrayList<String>();
        cointips.add("+0");
        cointips.add("+3");
        cointips.add("+25");
        cointips.add("+50");
        cointips.add("+10");
        cointips.add("+3");
        cointips.add("+15");

        // Exactly seven entries are filled before adapter3 is built, so the first draw already has
        // a state for every row.
        earn_states = new ArrayList<Integer>();
        getEarnState(donutCoinDBControl);

        // The adapter gets the same earn_states and cointips objects the handler later changes,
        // plus the activity handler itself.
        adapter3 = new TaskListView3Adapter(this, getApplicationContext(), imagesid3, titles3, cointips, earn_states, handler);
        task_earn_lv.setAdapter(adapter3);


        // IS_TO_EARN is checked first. TO_TASK_INDEX defaults to -1, which leaves both the pager
        // and currentIndex at page 0.
        Intent intent = getIntent();
        int currentIndex = 0;
        boolean is_to_earn = intent.getBooleanExtra(IS_TO_EARN, false);
        if (is_to_earn) {
            task_vp.setCurrentItem(0);
            currentIndex = 0;
        } else {
            int index = intent.getIntExtra(TO_TASK_INDEX, -1);
            if (index != -1) {
                task_vp.setCurrentItem(index);
                currentIndex = index;
            }
        }

        // Styles the starting tab directly. Opening on page 0 is never a page change, so
        // onPageSelected does not run for it.
        if (currentIndex == 0) {
            task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
            task_tab_earn_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
        } else if (currentIndex == 1) {
            task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
            task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
        } else if (currentIndex == 2) {
            task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
            task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
        }

        // Loads the real store items in the background. Until that returns, the placeholder
        // purchase rows stay visible.
        initDonutStorConfig();

    }

    /**
     * Fetches store items and rebuilds the purchase list from every item whose order is not 0. The
     * title is getCoin plus its bonus: getCoin 300 with extAddCoin 30 gives "300+  30", and with
     * extAddCoin 0 it gives "300  ". The button text is the amount followed by 元购买, so amount 6
     * gives " 6元购买". A failed or empty fetch leaves the old adapter in place. setConfigs receives
     * the whole list, including entries with order 0 that produced no row.
     */
    public void initDonutStorConfig() {
        StoreConfigService.getConfig(new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                if (e == null && list.size() > 0) {
                    configList = list;
                    List<String> textTitles = new ArrayList<String>();
                    List<String> btnTitles = new ArrayList<String>();

                    for (AVStoreConfig item : configList) {
                        if (item.getInt("order") != 0) {
                            int getCoin = item.getInt("getCoin");
                            int extAddCoin = item.getInt("extAddCoin");
                            Number amount = item.getNumber("amount");
                            String title = getCoin + (extAddCoin == 0 ? "  " : "+  " + extAddCoin);
                            textTitles.add(title);
                            String amountstr = " " + amount + "元购买";
                            btnTitles.add(amountstr);
                            Debug.printline(amountstr);
                        }
                    }


                    // A new adapter is set rather than changing the old one's lists, so the
                    // placeholder rows disappear at once.
                    adapter1 = new TaskListView1Adapter(TaskActivity.this, getApplicationContext(), textTitles, btnTitles);
                    adapter1.setConfigs(configList);
                    task_purchase_lv.setAdapter(adapter1);
                }
            }
        });


    }

    /**
     * Seeds earn_states for guests and anonymous users from local coin records. Invite and daily
     * share count only for today. Registration and appraisal count at any time. The weekly task
     * counts only when all three weekly flags are true. Daily login and online test always start
     * at 0. Signed-in users get seven -2 placeholders, which getStateFromNetwork overwrites one by
     * one.
     */
    private void getEarnState(DonutCoinDBControl donutCoinDBControl) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            DonutCoinDBModel donutCoinDBModel1 = donutCoinDBControl.
                    getDonutCoinDBModelByCoinInfoOfToday("邀请好友注册");
            if (donutCoinDBModel1 != null) {
                earn_states.add(1);
            } else {
                earn_states.add(0);
            }

            DonutCoinDBModel donutCoinDBModel2 = donutCoinDBControl.
                    getDonutCoinDBModelByCoinInfoOfToday("每日分享");
            if (donutCoinDBModel2 != null) {
                //完成
                earn_states.add(1);
            } else {
                //未完成
                earn_states.add(0);
            }

            // The weekly task needs all three flags true, so the returned array must hold at least
            // three entries.
            boolean[] finish_states = donutCoinDBControl.getWeekTaskStateOfThisWeek();
            if (finish_states[0] && finish_states[1] && finish_states[2]) {
                //完成
                earn_states.add(1);
            } else {
                earn_states.add(0);
            }

            DonutCoinDBModel donutCoinDBModel4 = donutCoinDBControl.
                    getDonutCoinDBModelByCoinInfo("注册多纳账号");
            if (donutCoinDBModel4 != null) {
                earn_states.add(1);
            } else {
                earn_states.add(0);
            }

            DonutCoinDBModel donutCoinDBModel5 = donutCoinDBControl.
                    getDonutCoinDBModelByCoinInfo("评价多纳4.4");
            if (donutCoinDBModel5 != null) {
                Debug.e("评价完成");
                earn_states.add(1);
            } else {
                Debug.e("评价未完成");
                earn_states.add(0);
            }

            // Indexes 5 and 6 have no local check and start as not done for guests.
            earn_states.add(0);
            earn_states.add(0);

        } else {
            // Both branches add the same seven -2 placeholders. The offline branch also shows a
            // toast asking the user to check the network.
            if (NetWorkUtils.theNetIsOK(this)) {
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
            } else {
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                earn_states.add(-2);
                Toast.makeText(this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private int success_num = 0;

    /**
     * Starts one server lookup per earn task. Each callback posts MSG_TASK_UPDATE_EARN_BY_NETWORK
     * with arg1 as the earn_states index and arg2 as the state: 1 when a record exists, 0 for an
     * empty or null list, -3 when the call failed. Replies may arrive in any order. Each one
     * touches only its own index, and the handler applies them on the main thread.
     */
    private void getStateFromNetwork(DonutCoinDBControl donutCoinDBControl) {
        Debug.e("getStateFromNetwork","getStateFromNetwork");

        AVUser user = AVUser.getCurrentUser();

        // Daily login (index 5) is matched against today's records only.
        UserService.getDonutCoinRecordByInfoOfToday(user, "每日登录", 0, 1, new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        //成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 5;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } else {
                        //未成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 5;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    //网络不通
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 5;
                    msg.arg2 = -3;
                    handler.sendMessage(msg);
                }
            }
        });

        // Daily share (index 1) is also matched against today's records only.
        UserService.getDonutCoinRecordByInfoOfToday(user, "每日分享", 0, 1, new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        //成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 1;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } else {
                        //未成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 1;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    //网络不通
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 1;
                    msg.arg2 = -3;
                    handler.sendMessage(msg);
                }
            }
        });

        //每周任务
        getTaskStateFromNet(user);

        //注册多纳账号
        UserService.getDonutCoinRecordByInfo(user, "注册多纳账号", new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 3;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 3;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 3;
                    msg.arg2 = -3;
                    handler.sendMessage(msg);
                }
            }
        });

        // Appraisal (index 4), like registration (index 3) above, is matched against records from
        // any date, not just today.
        UserService.getDonutCoinRecordByInfo(user, "评价多纳4.4", new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        //成功

                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 4;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } else {
                        //未成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 4;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    //网络不通
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 4;
                    msg.arg2 = -3;
                    handler.sendMessage(msg);
                }
            }
        });


        // Invite (index 0) gets no server lookup for signed-in users. It is always posted as 0
        // straight from this method.
        Message msg = handler.obtainMessage();
        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
        msg.arg1 = 0;
        msg.arg2 = 0;
        handler.sendMessage(msg);

        // Online test (index 6) looks for records under 报名线上英语测评, which is a different text from
        // its row title 在线测试.
        UserService.getDonutCoinRecordByInfo(user, "报名线上英语测评", new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        //成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 6;
                        msg.arg2 = 1;
                        handler.sendMessage(msg);
                    } else {
                        //未成功
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                        msg.arg1 = 6;
                        msg.arg2 = 0;
                        handler.sendMessage(msg);
                    }
                } else {
                    //网络不通
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 6;
                    msg.arg2 = -3;
                    handler.sendMessage(msg);
                }
            }
        });

    }

    /**
     * Decides the weekly task (index 2) by checking its three sub-tasks in sequence. Each lookup
     * starts only after the previous one found a record. The first miss or error posts 0, and only
     * three hits post 1. With no current theme it posts 0 at once. This path therefore never posts
     * -3, unlike the other lookups.
     */
    public void getTaskStateFromNet(AVUser user) {
        success_num = 0;
        AVTheme avTheme = App.getInstance().getNewEastTheme();
        if (avTheme == null) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
            msg.arg1 = 2;
            msg.arg2 = 0;
            handler.sendMessage(msg);
        } else {
            Debug.e(avTheme.getString("name"));
            // The callbacks are nested so the sub-tasks run strictly in the order 0, 1, 2. The
            // whole chain needs three round trips on success.
            getTaskStateByIndex(user, 0, new TaskStateCallback() {
                @Override
                public void onSuccess() {
                    getTaskStateByIndex(user, 1, new TaskStateCallback() {
                        @Override
                        public void onSuccess() {
                            getTaskStateByIndex(user, 2, new TaskStateCallback() {
                                @Override
                                public void onSuccess() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                                    msg.arg1 = 2;
                                    msg.arg2 = 1;
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure() {
                                    Message msg = handler.obtainMessage();
                                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                                    msg.arg1 = 2;
                                    msg.arg2 = 0;
                                    handler.sendMessage(msg);
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                            msg.arg1 = 2;
                            msg.arg2 = 0;
                            handler.sendMessage(msg);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_TASK_UPDATE_EARN_BY_NETWORK;
                    msg.arg1 = 2;
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * Builds the three weekly task names and looks up the record for the one at index: 0 is 看视频, 1
     * is 练口语, 2 is 玩游戏. With a theme, each name gets a week and title prefix. For example, push
     * week 12 and title T give "第12期:T-练口语" for index 1. Without a theme, the bare names are used.
     * A found record calls onSuccess; an empty list or an error calls onFailure.
     */
    private void getTaskStateByIndex(AVUser user, int index,
                                     final TaskStateCallback taskStateCallback) {

        String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
        String task_name[] = new String[]{
                App.getInstance().getNewEastTheme() == null ? "看视频"
                        : pushWeek + App.getInstance().
                        getNewEastTheme().
                        getString("title") + "-看视频",
                App.getInstance().getNewEastTheme() == null ? "练口语"
                        : pushWeek + App.getInstance().
                        getNewEastTheme().
                        getString("title") + "-练口语",
                App.getInstance().getNewEastTheme() == null ? "玩游戏"
                        : pushWeek + App.getInstance().
                        getNewEastTheme().
                        getString("title") + "-玩游戏"
        };

        // index must be 0 to 2 because task_name holds only three names.
        UserService.getDonutCoinRecordByInfo(user, task_name[index], new FindCallback<AVDonutCoin>() {
            @Override
            public void done(List<AVDonutCoin> list, AVException e) {
                if (e == null) {
                    if (list != null && list.size() != 0) {
                        taskStateCallback.onSuccess();
                    } else {
                        taskStateCallback.onFailure();
                    }
                } else {
                    taskStateCallback.onFailure();
                }
            }
        });

    }


    /**
     * ViewUtils.inject binds this method to the tab headers, the back button, and the detail and
     * exchange texts. A tab click restyles all three tabs, plays the tab sound, logs an analytics
     * event and scrolls the pager. If the page changes, onPageSelected then runs selectPage, which
     * applies the same styling.
     */
    @OnClick({R.id.task_tab_earn_rl, R.id.task_tab_purchase_rl, R.id.task_tab_unlock_rl,
            R.id.task_tab_unlock_all_btn, R.id.task_back_btn, R.id.task_todetail_text, R.id.task_duihuan_text})
    public void taskOnClick(View v) {
        // Reports the click to instrumentation before handling it, just as onClick does for the
        // unlock-all button.
        defaultListener.onClick(v);

        switch (v.getId()) {
            case R.id.task_tab_earn_rl:
                //free coin press
                //赚金币
                MobclickAgent.onEvent(TaskActivity.this, "coin_freecoinpress");
                // The same tab sound plays for all three tab headers.
                SoundUtil.getInstance().playSound(R.raw.task_tab_click);
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#804338"));
                // The scroll is animated, and onPageSelected fires only if the page actually
                // changes.
                task_vp.setCurrentItem(0, true);

                break;
            case R.id.task_tab_purchase_rl:
                //buy coin  press
                //购买金币
                MobclickAgent.onEvent(TaskActivity.this, "coin_buycoinpress");
                SoundUtil.getInstance().playSound(R.raw.task_tab_click);
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_vp.setCurrentItem(1, true);
                break;
            case R.id.task_tab_unlock_rl:
                //unlock all press
                //解锁课程
                MobclickAgent.onEvent(TaskActivity.this, "coin_unlockall");
                SoundUtil.getInstance().playSound(R.raw.task_tab_click);
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                task_vp.setCurrentItem(2, true);
                break;
            // The back button only closes this activity and does not pass any result back.
            case R.id.task_back_btn:
                finish();
                break;
            case R.id.task_todetail_text:
                //task coin detail press
                //金币明细
                MobclickAgent.onEvent(TaskActivity.this, "coin_coininfo");
                // Opens the coin history screen with the application context, so this activity
                // stays on the back stack underneath it.
                startActivity(new Intent(getApplicationContext(), DonutCoinDetailActivity.class));
                break;
            case R.id.task_duihuan_text:
                ExchangeCodeActivity.toExchangeCodeActivity(this);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the tab headers in step with both swipes and programmatic page changes.
     */
    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    /**
     * Gives the selected tab the selected background and the dark text colour #0b0b0b. The other
     * two get the normal background and #804338. It also logs the matching analytics event.
     * Positions outside 0 to 2 change nothing.
     */
    private void selectPage(int position) {
        switch (position) {
            case 0:
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#804338"));
                MobclickAgent.onEvent(App.ctx, "coin_freecoinpress");
                break;
            case 1:
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#804338"));
                MobclickAgent.onEvent(App.ctx, "coin_buycoinpress");
                break;
            case 2:
                task_tab_earn_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_earn_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_purchase_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_normal);
                task_tab_purchase_rl_tv.setTextColor(Color.parseColor("#804338"));
                task_tab_unlock_rl.setBackgroundResource(R.drawable.task_vp_icon_bg_selected);
                task_tab_unlock_rl_tv.setTextColor(Color.parseColor("#0b0b0b"));
                MobclickAgent.onEvent(App.ctx, "coin_unlockall");
                break;
        }
    }

    /**
     * 付款是的响应界面
     */
    public static final int MSG_TASK_UPDATE_PURCHASE = 0;
    /**
     * 兑换成功更新金币
     */
    public static final int MSG_TASK_UPDATE_EXCHANGE = 1;
    /**
     * 免费获奖励的时候
     */
    public static final int MSG_TASK_UPDATE_EARN = 2;
    /**
     * 获取网络
     */
    public static final int MSG_TASK_UPDATE_EARN_BY_NETWORK = 3;
    /**
     * Asks the handler to fetch server task states again and resync the coin count.
     */
    public static final int MSG_TASK_GET_EARN_STATE_FROM_NET = 4;
    /**
     * Shows a long toast telling the user to complete the child's profile in the parent centre.
     */
    public static final int MSG_TASK_TOAST_COMPLETE_INFO = 5;
    /**
     * Marks a payment SDK result. msg.obj must be the raw result String, because the handler casts
     * it and passes it to PayResult.
     */
    public static final int SDK_PAY_FLAG = 7;
    /**
     * The handler is created together with the activity on the main thread, so handleMessage
     * always runs there. Network callbacks, adapter3 and the TaskEarnService call in onResume all
     * reach the UI through it. The refresh cases read the coin count and task records back from
     * the local databases, so a change must be saved before its message is sent.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent after an unlock-all succeeds or is found already done. It disables the
                // unlock button without re-checking the unit flags, then shows the coin count
                // stored locally.
                case MSG_TASK_UPDATE_EXCHANGE:
                    UserDBControl instanc = UserDBControl.getInstanc();
                    try {
                        UserDBModel userDBModel = instanc.findUserDBModel();
                        //如果都购买了，则要改为禁用
                        task_tab_unlock_all_btn.setText("");
                        task_tab_unlock_all_btn.setEnabled(false);
                        task_tab_unlock_all_btn.setBackgroundResource(R.drawable.coin_unlock_bt3);
                        task_coin_text.setText(userDBModel.getIntCoinNumber() + "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent after a free reward. It reloads the coin count and recomputes earn states 0
                // to 4 from local records, the same way getEarnState does for guests. States 5 and
                // 6 are left as they were.
                case MSG_TASK_UPDATE_EARN:
                    UserDBControl earnUserDBControl = UserDBControl.getInstanc();
                    try {
                        UserDBModel userDBModel = earnUserDBControl.findUserDBModel();
                        task_coin_text.setText(userDBModel.getIntCoinNumber() + "");
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                    if (donutCoinDBControl.getDonutCoinDBModelByCoinInfoOfToday("邀请好友注册") != null) {
                        earn_states.set(0, 1);
                    } else {
                        earn_states.set(0, 0);
                    }

                    if (donutCoinDBControl.getDonutCoinDBModelByCoinInfoOfToday("每日分享") != null) {
                        earn_states.set(1, 1);
                    } else {
                        earn_states.set(1, 0);
                    }

                    boolean[] finish_states = donutCoinDBControl.getWeekTaskStateOfThisWeek();
                    if (finish_states[0] && finish_states[1] && finish_states[2]) {
                        earn_states.set(2, 1);
                    } else {
                        earn_states.set(2, 0);
                    }

                    if (donutCoinDBControl.getDonutCoinDBModelByCoinInfo("注册多纳账号") != null) {
                        earn_states.set(3, 1);
                    } else {
                        earn_states.set(3, 0);
                    }

                    if (donutCoinDBControl.getDonutCoinDBModelByCoinInfo("评价多纳4.4") != null) {
                        earn_states.set(4, 1);
                    } else {
                        earn_states.set(4, 0);
                    }

                    adapter3.notifyDataSetChanged();
                    // An arg1 of 1000 also opens the share reward dialog. The dialog appears after
                    // 300 ms, posted on a new Handler bound to the main thread.
                    if (msg.arg1 == 1000) {
                        //显示分享成功的弹出框
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ShareSuccessRewardDialog dialog = new ShareSuccessRewardDialog(TaskActivity.this);
                                dialog.show();
                            }
                        }, 300);
                    }
                    break;
                // arg1 must be 0 to 6, a valid earn_states index, and arg2 is the state stored
                // there. The whole list is redrawn for every single reply.
                case MSG_TASK_UPDATE_EARN_BY_NETWORK:
                    earn_states.set(msg.arg1, msg.arg2);
                    adapter3.notifyDataSetChanged();
                    break;
                // Server states are fetched only for signed-in, non-anonymous users. The coin sync
                // below runs for everyone, with an empty onPost.
                case MSG_TASK_GET_EARN_STATE_FROM_NET:
                    AVUser user = AVUser.getCurrentUser();
                    DonutCoinDBControl donutCoinDBControl1 = DonutCoinDBControl.getInstanc();

                    if (user != null && !user.isAnonymous()) {
                        getStateFromNetwork(donutCoinDBControl1);
                    }

                    //update cion number
                    new SyncUserCoin(TaskActivity.this, true) {
                        @Override
                        protected void onPost(Exception e) {

                        }
                    }.execute();

                    break;
                case MSG_TASK_TOAST_COMPLETE_INFO:
                    Toast.makeText(TaskActivity.this, "返回家长中心，完善孩子信息（包含头像、昵称、生日、性别）即可获得。", Toast.LENGTH_LONG).show();
                    break;
                // The value returned by getResult is not used. Only getResultStatus decides the
                // outcome, and success takes the same syncUserDonutCoin path as the PayResp event.
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Utils.toastCenter("支付成功");
                        syncUserDonutCoin();
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Utils.toastCenter("支付结果确认中");
                        } else {
                            // 其他值判断为支付取消或失败
                            Utils.toastCenter("支付取消或失败");
                        }
                    }
                    break;
                }
                // Sent when the purchase success dialog closes. It shows the local coin count,
                // which by then reflects the synced purchase.
                case MSG_TASK_UPDATE_PURCHASE:
                    UserDBControl userDBControl = UserDBControl.getInstanc();
                    UserDBModel userDBModel = userDBControl.findUserDBModel();
                    task_coin_text.setText(userDBModel.getIntCoinNumber() + "");

                    break;
            }
        }
    };
    /**
     * True while at least one level is still unbought. It is decided in onCreate and only read
     * there.
     */
    private boolean needBuyALl;

    /**
     * Handles only the unlock-all button. The price is 50 coins for each unit still marked '0' in
     * the user record. Guests and anonymous users pay locally. Signed-in users need network and
     * pay through UserService.purchaseUnitAll. In both cases, too few coins opens
     * CourseGetCoinDialog, whose buttons jump to the buy or earn page.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.task_tab_unlock_all_btn:// 全站解锁
                // The button is disabled once all levels are owned or after an unlock, so a
                // disabled button means there is nothing left to buy.
                if (!v.isEnabled()) {
                    return;
                }
                //Unlock course press
                //解锁 按钮
                MobclickAgent.onEvent(TaskActivity.this, "coin_unlock");

                AVUser user = AVUser.getCurrentUser();

                if (user == null || user.isAnonymous()) {
                    UserDBControl userDBControl = UserDBControl.getInstanc();
                    UserDBModel userDBModel = userDBControl.findUserDBModel();

                    int coin_number = userDBModel.getIntCoinNumber();

                    // For example, with 4 units still locked the cost is 200. A user holding 150
                    // coins gets the get-coin dialog with 200 and the shortfall 50.
                    int need_coin_number = getsurplusNumber(userDBModel) * 50;
                    if (coin_number < need_coin_number) {
                        CourseGetCoinDialog dialog = new CourseGetCoinDialog(true,
                                this, need_coin_number, (need_coin_number - coin_number),
                                new CourseGetCoinDialog.CourseGetCoinCallback() {
                                    @Override
                                    public void onPurchaseBtnClicked() {
                                        // selectPage restyles the tabs directly instead of relying
                                        // only on the pager's page-change callback.
                                        task_vp.setCurrentItem(1);
                                        selectPage(1);
                                    }

                                    @Override
                                    public void onEarnBtnClicked() {
                                        task_vp.setCurrentItem(0);
                                        selectPage(0);
                                    }
                                });
                        dialog.show();
                    } else {
                        // Guest exchange is entirely local. It deducts coins, sets all six unit
                        // strings to "111111", saves the user, refreshes the UI, writes a negative
                        // coin record and shows the unlocked dialog. onLoginClicked sends the user
                        // to log in instead of paying.
                        CourseExchangeUnloginDialog dialog = new CourseExchangeUnloginDialog(this, new CourseExchangeUnloginDialog.CourseExchangeUnloginCallBack() {
                            @Override
                            public void done() {

                            }

                            @Override
                            public void onExchangeBtnClicked() {
                                userDBModel.setCoinNumberUI(coin_number - need_coin_number);
                                userDBModel.setIsBuyUnit1UI("111111");
                                userDBModel.setIsBuyUnit2UI("111111");
                                userDBModel.setIsBuyUnit3UI("111111");
                                userDBModel.setIsBuyUnit4UI("111111");
                                userDBModel.setIsBuyUnit5UI("111111");
                                userDBModel.setIsBuyUnit6UI("111111");

                                // The user row is saved before the message is sent, because
                                // MSG_TASK_UPDATE_EXCHANGE reads the coin count back from the
                                // database.
                                userDBControl.update(userDBModel);

                                Message msg = handler.obtainMessage();
                                msg.what = MSG_TASK_UPDATE_EXCHANGE;
                                handler.sendMessage(msg);
                                // The record amount is negative and its text counts units. A cost
                                // of 200 gives a change of -200 and the text 解锁4个单元课程.
                                int change_number = -need_coin_number;
                                Date change_date = new Date();
                                DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                                DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, "解锁" + (need_coin_number / 50) + "个单元课程");
                                donutCoinDBControl.save(donutCoinDBModel);


                                CourseAllUnLockOkDialog dialog1 = new CourseAllUnLockOkDialog(TaskActivity.this, null);
                                dialog1.show();
                            }

                            @Override
                            public void onLoginClicked() {
                                startActivity(new Intent(TaskActivity.this, EntryLoginActivity.class));
                            }
                        });
                        dialog.show();
                    }

                } else {
                    //用户已经登录过
                    if (NetWorkUtils.theNetIsOK(getApplicationContext())) {
                        // A missing local user record is caught here as NullPointerException, and
                        // no dialog opens. When there is no network, only NetworkUngelivableDialog
                        // appears.
                        try {
                            UserDBControl userDBControl = UserDBControl.getInstanc();
                            UserDBModel userDBModel = userDBControl.findUserDBModel();
                            int coin_number = userDBModel.getIntCoinNumber();
                            // The same 50-coins-per-locked-unit rule as the guest path, computed
                            // from the local record just before the dialog opens.
                            int need_coin_number = getsurplusNumber(userDBModel) * 50;
                            if (coin_number < need_coin_number) {
                                //Coin is not enough toast
                                //金币不足提示

                                CourseGetCoinDialog dialog = new CourseGetCoinDialog(true,
                                        this, need_coin_number, (need_coin_number - coin_number),
                                        new CourseGetCoinDialog.CourseGetCoinCallback() {
                                            @Override
                                            public void onPurchaseBtnClicked() {
                                                task_vp.setCurrentItem(1);
                                                selectPage(1);
                                            }

                                            @Override
                                            public void onEarnBtnClicked() {
                                                task_vp.setCurrentItem(0);
                                                selectPage(0);
                                            }
                                        });
                                dialog.show();

                            } else {
                                //跳出兑换对话框
                                CourseExchangeDialog dialog = new CourseExchangeDialog(this, need_coin_number, coin_number, new CourseExchangeDialog.CourseExchangeCallBack() {
                                    @Override
                                    public void onExchangeBtn(final CourseExchangeDialog dialog) {
                                        // The exchange button is disabled at once, so a second tap
                                        // cannot start another purchase while the server call is
                                        // running.
                                        dialog.setExchangeBtnClickable(false);

                                        //Unlock course exchange and get toast
                                        //解锁课程兑换成功后回调
                                        //判断是否登录
                                        if (user == null || user.isAnonymous()) {
                                            dialog.dismiss();
                                            userDBModel.setCoinNumberUI(coin_number - need_coin_number);
                                            userDBModel.setIsBuyUnit1UI("111111");
                                            userDBModel.setIsBuyUnit2UI("111111");
                                            userDBModel.setIsBuyUnit3UI("111111");
                                            userDBModel.setIsBuyUnit4UI("111111");
                                            userDBModel.setIsBuyUnit5UI("111111");
                                            userDBModel.setIsBuyUnit6UI("111111");

                                            userDBControl.update(userDBModel);

                                            Message msg = handler.obtainMessage();
                                            msg.what = MSG_TASK_UPDATE_EXCHANGE;
                                            handler.sendMessage(msg);
                                            int change_number = -need_coin_number;
                                            Date change_date = new Date();
                                            DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                                            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(change_date, change_number, "解锁" + (need_coin_number / 50) + "个单元课程");
                                            donutCoinDBControl.save(donutCoinDBModel);

                                        } else {
                                            // The server carries out the purchase. done dismisses
                                            // the dialog, refreshes the unlock button and coin
                                            // text from the local database, and shows the unlocked
                                            // dialog. failure with state 1 is treated as already
                                            // unlocked: the button is still disabled and a toast
                                            // says so. Any other state leaves the button enabled
                                            // and asks the user to retry.
                                            UserService.purchaseUnitAll(need_coin_number, "解锁" + (need_coin_number / 50) + "个单元课程", new UserService.PurchaseCallback() {
                                                @Override
                                                public void done() {
                                                    dialog.dismiss();

                                                    Message msg = handler.obtainMessage();
                                                    msg.what = MSG_TASK_UPDATE_EXCHANGE;
                                                    handler.sendMessage(msg);

                                                    //弹出解锁成功对话框
                                                    CourseAllUnLockOkDialog dialog1 = new CourseAllUnLockOkDialog(TaskActivity.this, null);
                                                    dialog1.show();

                                                }

                                                @Override
                                                public void failure(int state) {
                                                    dialog.dismiss();

                                                    if (state == 1) {
                                                        Message msg = handler.obtainMessage();
                                                        msg.what = MSG_TASK_UPDATE_EXCHANGE;
                                                        handler.sendMessage(msg);
                                                        Toast.makeText(TaskActivity.this, "已解锁全部课程", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(TaskActivity.this, "解锁失败，请稍后重试", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void done() {

                                    }
                                });
                                dialog.show();
                            }

                            break;
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
                        dialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reports the result of one weekly sub-task lookup: onSuccess when a record exists, onFailure
     * when there is no record or an error.
     */
    private interface TaskStateCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 统计剩余几个单元
     *
     * @param userDBModel
     */
    private int getsurplusNumber(UserDBModel userDBModel) {
        // Concatenates the six unit purchase strings and counts the '0' characters; every other
        // character counts as bought. Five "111111" strings plus one "110000" give 4. A null
        // string is appended as "null", which contains no '0' and so adds nothing.
        int number = 0;
        StringBuffer sb = new StringBuffer();
        sb.append(userDBModel.getIsBuyUnit1UI());
        sb.append(userDBModel.getIsBuyUnit2UI());
        sb.append(userDBModel.getIsBuyUnit3UI());
        sb.append(userDBModel.getIsBuyUnit4UI());
        sb.append(userDBModel.getIsBuyUnit5UI());
        sb.append(userDBModel.getIsBuyUnit6UI());
        int j = sb.length();
        for (int i = 0; i < j; i++) {
            if (sb.charAt(i) == '0') {
                number += 1;
            }
        }
        Debug.printline("number:" + number + "---" + sb.toString());
        return number;
    }

    /************************************************
     * 同步金币数量到本地
     ****************************************************/
    private void syncUserDonutCoin() {
        // Runs SyncUser and then SyncDonutCoin in doInBack. Only if both finish without an
        // exception does onPost look for a pending pay marker.
        new NetAsyncTask(this, false) {

            @Override
            protected void doInBack() throws Exception {

                SyncUser syncUser = new SyncUser();
                syncUser.run();

                SyncDonutCoin syncDonutCoin = new SyncDonutCoin();
                syncDonutCoin.run();
            }

            @Override
            protected void onPost(Exception e) {
                if (e == null) {
                    UserDBControl userDBControl = UserDBControl.getInstanc();
                    final UserDBModel userDBModel = userDBControl.findUserDBModel();
                    //所有充值的方式统一处理
                    int type = 1;//1，微信 2，支付宝
                    String payobject = SystemSettingHelper.getWXPayObjectId(App.ctx);
                    if (payobject.equals("#")) {
                        payobject = SystemSettingHelper.getZFBPayObjectId(App.ctx);
                        type = 2;
                    }
                    if (!payobject.equals("#")) {
                        Debug.printline(payobject);
                        // The added coins are the text after the first '#'. For example, "x#300"
                        // gives 300, and a text with no '#' is parsed whole, since indexOf returns
                        // -1 and the substring starts at 0.
                        String sub = payobject.substring(payobject.indexOf('#') + 1, payobject.length());
                        Debug.printline(sub);
                        int addCoin = Integer.parseInt(sub);

                        // totalCoin is read from the local record after the sync has run.
                        int totalCoin = userDBModel.getIntCoinNumber();
                        // Only the marker that was used is cleared, so a pending marker of the
                        // other type is kept for a later sync.
                        if (type == 1) {
                            SystemSettingHelper.setWXPayObjectId(App.ctx, "", "");
                        } else if (type == 2) {
                            SystemSettingHelper.setZFBPayObjectId(App.ctx, "", "");
                        }

                        PurchaseSuccessDialog dialog = new PurchaseSuccessDialog(TaskActivity.this,
                                addCoin, totalCoin, new PurchaseSuccessDialog.PruchaseSuccessCallback() {
                            @Override
                            public void done() {
                                // Closing the dialog sends MSG_TASK_UPDATE_PURCHASE, which
                                // refreshes the coin text.
                                handler.sendEmptyMessage(MSG_TASK_UPDATE_PURCHASE);
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }.execute();
    }
    @Override
    protected void onResume() {
        Debug.e("TaskActivity onResume", "TaskActivity onResume");
        super.onResume();

        // Fetches the invite reward and rewrites reward label 0 with it. A zero value, a missing
        // record or an error shows a failure toast and keeps the old label.
        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage androidHomePage, AVException e) {
                if (e == null && androidHomePage != null && androidHomePage.getInt("inviteCoin") != 0) {
                    cointips.set(0, "+" + androidHomePage.getInt("inviteCoin"));
                    adapter3.notifyDataSetChanged();
                } else {
                    Toast.makeText(TaskActivity.this, "邀请纳币获取失败，请重新尝试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Clears the share centre's sharing flag every time the screen comes back into view.
        ShareCenter.getShareCenter().setIsSharing(false);

        Debug.e(isClickShare, isShareCanceled, isClickShareIcon);
        // A share earns the reward only if it was started, not cancelled, not started from the
        // share icon, and the earn page is showing. Then TASK_EARN2 runs on a new thread and is
        // given the handler for reporting back.
        if (isClickShare && !isShareCanceled && !isClickShareIcon && task_vp.getCurrentItem() == 0) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    TaskEarnService.doEarnTask(TaskActivity.this, handler, TaskEarnService.TASK_EARN2);
                }
            }.start();
        }
        // When both flags are set, only isClickShareIcon is cleared, so isClickShare still applies
        // on the next resume. When only isClickShare is set, it is cleared. isShareCanceled is not
        // reset here.
        if (isClickShareIcon && isClickShare) {
            isClickShareIcon = false;
        } else if (isClickShare && !isClickShareIcon) {
            isClickShare = false;
        }

        DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
        DonutCoinDBModel donutCoinDBModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo("评价多纳4.4");
        // Shows the appraisal reward dialog once, when the appraisal record first appears while
        // the earn page is showing. haveShareApp is set before the delayed post, so later resumes
        // skip it.
        if (!haveShareApp && (donutCoinDBModel != null) && (task_vp.getCurrentItem() == 0)) {
            haveShareApp = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppraisalSuccessRewardDialog dialog = new AppraisalSuccessRewardDialog(TaskActivity.this);
                    dialog.show();
                    // The setting is written only after the dialog has actually been shown, 300 ms
                    // after this resume.
                    SystemSettingHelper.setHaveShowAppraisal(getApplicationContext(), true);

                }
            }, 300);
        }

        // Analytics page timing for "store" starts here and ends in onPause under the same name.
        MobclickAgent.onPageStart("store");
        MobclickAgent.onResume(this);

        AVUser user = AVUser.getCurrentUser();

        // Signed-in users get fresh server states on every resume, while guests keep the states
        // built in onCreate. The coin sync that follows runs for everyone and has an empty onPost.
        if (user != null && !user.isAnonymous()) {
            getStateFromNetwork(donutCoinDBControl);
        }

        //update cion number
        new SyncUserCoin(this, false) {
            @Override
            protected void onPost(Exception e) {

            }
        }.execute();


    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("store");
        MobclickAgent.onPause(this);

    }
}
