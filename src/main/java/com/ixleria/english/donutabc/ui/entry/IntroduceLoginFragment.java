/*
 * Drives the intro screen's sign-in choices: QQ or WeChat login, registration, or skipping
 * straight in. A successful social authorization arrives from ShareSDK as a platform callback, is
 * posted through UIHandler to handleMessage, and leads to a cloud login or a new sign-up. Every
 * path into the app then goes through toMainActivity, which prepares the local tables and runs a
 * chain of background tasks. That chain pulls donut coin records, then syncs result reports and
 * course/unit progress up or down, depending on whether the local tables are empty. The two sync
 * branches run concurrently and share the istoChild, isEveryDataOK and isCourseDataOK fields.
 * Whichever branch finishes second posts the message that opens the main activity.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.ChildCourseService;
import com.ixleria.english.donutabc.service.ChildService;
import com.ixleria.english.donutabc.service.ChildUnitService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.MainActivity1;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SimpleNetTask;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so ShareSDK can report authorization results here, and
 * Handler.Callback so that UIHandler can deliver those results, and the final navigation message,
 * back to handleMessage.
 */
class IntroduceLoginFragment extends Fragment implements PlatformActionListener,
        Handler.Callback {

    /**
     * Keeps the layout resource id in a field rather than in the arguments Bundle. The same class
     * can therefore inflate whichever intro page layout the caller passes.
     */
    public static IntroduceLoginFragment newInstance(int id) {
        IntroduceLoginFragment f = new IntroduceLoginFragment();
        f.resid = id;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the layout chosen in newInstance. That layout must contain the views named by
        // the @ViewInject and @OnClick annotations below for the bindings to take effect.
        View rootView = inflater.inflate(resid, container, false);
        // Fills login_sync_pb_text and login_sync_pb and wires onClick. It must run before any
        // click reaches toMainActivity, which dereferences those two fields.
        ViewUtils.inject(this, rootView);
        return rootView;
    }

    private int resid;

    /**
     * Entering without logging in still runs the whole toMainActivity sync chain with istoChild
     * false. When there is no current user, syncDonutCoinData and syncData each fall through to
     * their no-user branches, so the main screen opens without any server work.
     */
    private void skipLogin() {

        int networktype = NetWorkUtils.getNetWorkType(App.ctx);

        if (networktype == 0) {
            toMainActivity(false);
        } else {
            toMainActivity(false);
        }
    }

    /**
     * One handler serves all four buttons and dispatches on the view id. Ids outside the four
     * listed fall to the empty default branch.
     */
    @OnClick(value = {R.id.introduce_qqlogin, R.id.introduce_weixinlogin, R.id.introduce_toregister, R.id.introduce_skip})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.introduce_qqlogin:
                // Starts the QQ authorization flow. The result comes back later through onComplete
                // or onError, not as a return value.
                loginWithThirdParty(QQ.NAME);
                break;
            case R.id.introduce_weixinlogin:
                loginWithThirdParty(Wechat.NAME);
                break;
            case R.id.introduce_toregister:
                // Registration is handed off to a separate activity. This fragment does no sync
                // work on that path.
                EntryRegisterActivity.StartRegisterActivity(getActivity());
                break;
            case R.id.introduce_skip:
                skipLogin();
                break;
            default:
                break;
        }
    }

    /**
     * A cancelled authorization is ignored, so the user simply stays on this screen with no
     * message posted.
     */
    @Override
    public void onCancel(Platform platform, int action) {

    }

    /**
     * The message "what" codes handled in handleMessage. MSG_ACTION_CCALLBACK carries arg1 = 1 for
     * success or 2 for error. TO_MAINACTIVITY carries arg1 = 1 to open the child variant of the
     * main screen and 0 for the plain one.
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    private static final int TO_MAINACTIVITY = 1;

    /**
     * Does no work inside the SDK callback. It packages the platform and action into a message and
     * lets handleMessage pick it up through UIHandler, with this fragment as the Handler.Callback.
     */
    @Override
    public void onComplete(Platform p, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = p;
        // The platform object travels in msg.obj, so handleMessage can cast it back and read the
        // authorized account from its PlatformDb.
        UIHandler.sendMessage(msg, this);

    }

    /**
     * Errors are posted with arg1 = 2 and the Throwable in obj. handleMessage has no case for arg1
     * = 2, so a failed authorization only ends up in the stack trace printed here.
     */
    @Override
    public void onError(Platform p, int action, Throwable t) {
        t.printStackTrace();
        t.getMessage();
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Any stored, still-valid authorization for this platform is removed first, so each tap asks
     * for a fresh login. showUser(null) then asks for the current user's profile. Its completion
     * reports action Platform.ACTION_USER_INFOR, which is the one action handleMessage reacts to.
     */
    private void loginWithThirdParty(String Name) {
        Platform p = ShareSDK.getPlatform(getActivity(), Name);
        if (p.isValid())
            p.removeAccount(true);
        p.SSOSetting(false);
        // The listener must be set before showUser, or the completion callbacks would not reach
        // this fragment.
        p.setPlatformActionListener(this);
        p.showUser(null);
    }

    /**
     * Runs the work that the SDK callbacks and toMainCallback posted. On a successful user-info
     * result it reads the account fields from the platform's local store and starts the cloud
     * sign-in. On TO_MAINACTIVITY it opens the main screen variant chosen by arg1.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ACTION_CCALLBACK: {

                switch (msg.arg1) {
                    case 1: {
                        // Only the user-info action starts a sign-in. Other successful actions on
                        // the same platform are dropped.
                        if (msg.arg2 == Platform.ACTION_USER_INFOR) {
                            Platform p = (Platform) msg.obj;
                            PlatformDb platDB = p.getDb();
                            String token = platDB.getToken();
                            String userGender = platDB.getUserGender();
                            String iconpath = platDB.getUserIcon();
                            String userid = platDB.getUserId();
                            String userName = platDB.getUserName();
                            String platform = p.getName();
                            // The platform user id goes into singUpThirdParty's name parameter and
                            // becomes the cloud username. The display name becomes nickName.
                            // Swapping these two arguments would change which cloud account a
                            // returning user logs into.
                            singUpThirdParty(platform, token, userid, userName, iconpath, userGender);
                        }
                    }
                    break;
                }
            }
            break;
            // arg1 comes from toMainCallback. For example, istoChild true gives arg1 = 1, and the
            // two-argument overload is called with true. Any value other than 0 or 1 opens
            // nothing.
            case TO_MAINACTIVITY: {
                int toChild = msg.arg1;
                if (toChild == 1) {
                    MainActivity1.goMainActivityFromActivity(getActivity(), true);
                } else if (toChild == 0) {
                    MainActivity1.goMainActivityFromActivity(getActivity());
                }
            }
        }
        // Returning false tells the dispatching Handler that this callback did not fully consume
        // the message, as Handler.Callback defines.
        return false;
    }

    /**
     * Set once in toMainActivity and read by every later toMainCallback call. The asynchronous
     * sync callbacks have no parameter that could carry the choice, so it is kept on the fragment.
     */
    private boolean istoChild;


    /**
     * Status text shown while the post-login sync runs. It is made visible in toMainActivity.
     */
    @ViewInject(R.id.login_sync_pb_text)
    TextView login_sync_pb_text;

    /**
     * Progress indicator shown alongside login_sync_pb_text during the sync.
     */
    @ViewInject(R.id.login_sync_pb)
    ProgressBar login_sync_pb;


    /**
     * Common entry point after login, sign-up or skip. It makes sure all five local tables exist
     * before any sync code counts or saves rows in them. It then clears the coin-sync flag,
     * remembers the navigation choice, starts the background chain and shows the progress views.
     * The main screen is opened later by handleMessage, not here.
     */
    private void toMainActivity(final boolean istoChild) {
        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
        resultReportDBControl.createNewTable();

        ChildCourseDBControl childCourseDBControl = ChildCourseDBControl.getInstanc();
        childCourseDBControl.createNewTable();

        ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
        childUnitDBControl.createNewTable();

        UserDBControl userDBControl = UserDBControl.getInstanc();
        userDBControl.createNewTable();

        DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
        donutCoinDBControl.createNewTable();

        // Clearing the flag forces syncDonutCoinData to download the coin records again whenever
        // it is online and a user is logged in. The flag is only set back to true after those
        // records are saved.
        SystemSettingHelper.setHaveOfSyncDonutCoin(getActivity().getApplicationContext(), false);

        // Must be stored before syncDonutCoinData starts, because its callbacks reach
        // toMainCallback, which reads the field.
        this.istoChild = istoChild;
        syncDonutCoinData();

        // These are shown after the task is launched. The task runs in the background, so they
        // appear while it is still working.
        login_sync_pb_text.setVisibility(View.VISIBLE);
        login_sync_pb.setVisibility(View.VISIBLE);
    }

    /**
     * First link of the sync chain. Every branch ends in exactly one syncData call: directly when
     * offline, when the flag is already set, when no user is logged in, or when the query fails.
     * After a successful query it first saves each record locally and marks the flag.
     */
    private void syncDonutCoinData() {
        new NetAsyncTask(getActivity().getApplicationContext(), false) {

            @Override
            protected void doInBack() throws Exception {

                // A network type of 0 is treated as offline. The same check guards syncData.
                if (NetWorkUtils.getNetWorkType(getActivity().getApplicationContext()) != 0) {
                    if (SystemSettingHelper.getHaveSyncDonutCoin(getActivity().getApplicationContext())) {
                        syncData();
                    } else {
                        AVUser user = AVUser.getCurrentUser();
                        if (user != null) {
                            // The records arrive in a callback, so syncData is started from inside
                            // that callback rather than after this call returns.
                            UserService.getDonutCoinRecords(user, 0, 0, new FindCallback<AVDonutCoin>() {
                                @Override
                                public void done(List<AVDonutCoin> avDonutCoins, AVException e) {
                                    // On a query error nothing is saved and the flag stays false,
                                    // so the next toMainActivity call tries again.
                                    if (e != null) {
                                        syncData();
                                    } else {
                                        DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
                                        for (int i = 0; i < avDonutCoins.size(); i++) {
                                            AVDonutCoin donutCoin = avDonutCoins.get(i);
                                            // Each server record is copied into a local model from
                                            // its changDate, changNumber and coinInfo fields, in
                                            // that constructor order.
                                            DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(donutCoin.getDate("changDate"), donutCoin.getInt("changNumber"), donutCoin.getString("coinInfo"));
                                            donutCoinDBControl.save(donutCoinDBModel);
                                        }
                                        // Set only after every record in the list has been passed
                                        // to save. A later pass with the flag still true skips the
                                        // download and goes straight to syncData.
                                        SystemSettingHelper.setHaveOfSyncDonutCoin(getActivity().getApplicationContext(), true);
                                        syncData();
                                    }
                                }
                            });
                        } else {
                            syncData();
                        }
                    }
                } else {
                    syncData();
                }
            }

            @Override
            protected void onPost(Exception e) {
            }
        }.execute();

    }

    /**
     * Final step of the sync chain. The sync time is written only when isSyncSuccess is true.
     * Either way, the navigation choice is encoded in arg1 and posted so handleMessage opens the
     * main screen. For example, a server error in uploadData calls this with false: no sync time
     * is stored, and with istoChild false arg1 is 0.
     */
    private void toMainCallback(boolean istoChild, boolean isSyncSuccess) {
        if (isSyncSuccess) {
            // Stored under App.ctx, so it does not depend on the fragment still being attached.
            SystemSettingHelper.setTimeOfSync(App.ctx, System.currentTimeMillis());
        }
        int toChildValue;
        if (istoChild) {
            toChildValue = 1;
        } else {
            toChildValue = 0;
        }
        Message msg = new Message();
        msg.arg1 = toChildValue;
        msg.what = TO_MAINACTIVITY;
        // Posting through UIHandler moves navigation out of whatever callback or background thread
        // called this and into handleMessage.
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Compares only the calendar day, in the default time zone and locale calendar, and ignores
     * the time of day. For example, 00:05 and 23:50 on the same day give true, while the same
     * day-of-month in different months gives false. Neither argument may be null, because
     * Calendar.setTime reads the date's time value.
     */
    private static boolean isSameDate(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        // Each later test is joined with the previous one, so a different year short-circuits
        // everything after it.
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    /**
     * Set true once the result-report branch (uploadData or downloadData) has finished. The course
     * branch checks it before finishing the sync.
     */
    private boolean isEveryDataOK = false;
    /**
     * Set true once the course branch (uploadCourseData or downloadCourseData) has finished.
     * Because both branches run concurrently, each branch checks both flags, and only the one that
     * finishes second calls toMainCallback.
     */
    private boolean isCourseDataOK = false;
    private int completeNum = 0;
    private int completeNum1 = 0;
    /**
     * Counts courses whose units have been downloaded in downloadCourseData. When it equals the
     * number of server courses, the course branch is done.
     */
    private int couseDataCompleteNum = 0;
    /**
     * Counts local courses that uploadCourseData has finished pushing. It is compared against
     * sum1, the number of local courses.
     */
    private int uploadCourseDataCompleteNum = 0;

    /**
     * Pushes each local course level to the server. For every local course it looks up the server
     * course at the same level. If none exists, it builds a new course, adds the level's units and
     * then saves the course. If one exists, it copies the local fields onto it, adds or updates
     * each unit, and then updates the course. Each course increments uploadCourseDataCompleteNum
     * exactly once on one of those paths.
     */
    private void uploadCourseData(final AVUser user, final AVChild child) {
        LogUtil.log.e("uploadCourseData");
        final ChildCourseDBControl control = ChildCourseDBControl.getInstanc();
        final ChildUnitDBControl unitControl = ChildUnitDBControl.getInstanc();
        final List<ChildCourseDBModel> childCourseDBModels = control.findChildCouse();
        // No local courses means nothing to push, so the course side is marked done at once. The
        // sync may finish here if the report side is already done.
        if (childCourseDBModels == null || childCourseDBModels.size() == 0) {
            isCourseDataOK = true;
            if (isCourseDataOK && isEveryDataOK) {
                toMainCallback(istoChild, true);
            }
            return;
        }
        LogUtil.log.e("本地Course不为空");
        // Captured as final so the callbacks can compare the running count against the number of
        // courses this pass started with.
        final int sum1 = childCourseDBModels.size();
        // Reset before the loop, because the callbacks of this pass count up from zero toward
        // sum1.
        uploadCourseDataCompleteNum = 0;
        for (int i = 0; i < childCourseDBModels.size(); i++) {
            LogUtil.log.e("i=====" + i);
            // The loop variable cannot be used inside the anonymous callback, so the index is
            // copied into a final local for use in done.
            final int tempi = i;
            LogUtil.log.e(childCourseDBModels.get(i).getLevelNum() + " " + i);
            ChildCourseService.getChildCourseByLevel(child, childCourseDBModels.get(i).getLevelNum(), new FindCallback<AVChildCourse>() {
                @Override
                public void done(List<AVChildCourse> avChildCourses, AVException e) {
                    if (e == null) {

                        // No server course at this level, so a new one is created from the local
                        // course's totals, level and completed-unit count.
                        if (avChildCourses == null || avChildCourses.size() == 0) {
                            LogUtil.log.e(avChildCourses.size() + "aaaa");
                            LogUtil.log.e("getChildCourseByLevel==0");
                            final AVChildCourse childCourse = new AVChildCourse();
                            childCourse.put("sentenceTotalNum", childCourseDBModels.get(tempi).getSentenceTotalNum());
                            childCourse.put("levelNum", childCourseDBModels.get(tempi).getLevelNum());
                            childCourse.put("wordTotalNum", childCourseDBModels.get(tempi).getWordTotalNum());
                            childCourse.put("completeUnitNum", childCourseDBModels.get(tempi).getCompleteUnitNum());
                            // Units are linked to courses only through the level number, so the
                            // units for this course are found by its level.
                            List<ChildUnitDBModel> childUnitDBModels = unitControl.findChildUnitsByLevel(childCourseDBModels.get(tempi).getLevelNum());
                            if (childUnitDBModels != null && childUnitDBModels.size() != 0) {
                                LogUtil.log.e("!==0");
                                final int sum = childUnitDBModels.size();
                                // A one-element array gives the anonymous callbacks a counter they
                                // can increment while the reference itself stays final.
                                final int[] unitDone = {0};
                                for (int j = 0; j < childUnitDBModels.size(); j++) {
                                    AVChildUnit childUnit = new AVChildUnit();
                                    childUnit.put("p1", childUnitDBModels.get(j).getP1());
                                    childUnit.put("p2", childUnitDBModels.get(j).getP2());
                                    childUnit.put("p3", childUnitDBModels.get(j).getP3());
                                    childUnit.put("p4", childUnitDBModels.get(j).getP4());
                                    childUnit.put("p5", childUnitDBModels.get(j).getP5());
                                    childUnit.put("p6", childUnitDBModels.get(j).getP6());
                                    childUnit.put("p7", childUnitDBModels.get(j).getP7());
                                    childUnit.put("p8", childUnitDBModels.get(j).getP8());
                                    childUnit.put("p9", childUnitDBModels.get(j).getP9());
                                    childUnit.put("p10", childUnitDBModels.get(j).getP10());
                                    childUnit.put("unitNum", childUnitDBModels.get(j).getUnitNum());
                                    childUnit.put("starNum", childUnitDBModels.get(j).getStarNum());
                                    childUnit.put("completeNum", childUnitDBModels.get(j).getCompleteNum());
                                    // Each unit save reports back here whether or not it failed,
                                    // since e is not examined. The course is therefore saved once
                                    // all sum callbacks have arrived. For example, with 3 units
                                    // the third callback triggers the course save.
                                    ChildUnitService.addChildUnit(childCourse, childUnit, new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                            unitDone[0]++;
                                            if (unitDone[0] == sum) {
                                                //等这个全部完了再save course
                                                ChildCourseService.addChildCourse(child, childCourse, new SaveCallback() {
                                                    @Override
                                                    public void done(AVException e) {
                                                    }
                                                });
                                                uploadCourseDataCompleteNum++;
                                                if (sum1 == uploadCourseDataCompleteNum) {
                                                    isCourseDataOK = true;
                                                    if (isCourseDataOK && isEveryDataOK) {
                                                        toMainCallback(istoChild, true);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                LogUtil.log.e("===0");
                                // No local units for this level, so the course is saved on its own
                                // and counted as finished immediately.
                                ChildCourseService.addChildCourse(child, childCourse, new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                    }
                                });
                                uploadCourseDataCompleteNum++;
                                if (sum1 == uploadCourseDataCompleteNum) {
                                    isCourseDataOK = true;
                                    if (isCourseDataOK && isEveryDataOK) {
                                        toMainCallback(istoChild, true);
                                    }
                                }
                            }

                            //没有course
                            //建立course
                            //建立unit
                            //保存course
                        } else {
                            LogUtil.log.e("getChildCourseByLevel!=0");
                            //有课程信息，更新该课程信息
                            AVChildCourse childCourse = avChildCourses.get(0);
                            childCourse.put("sentenceTotalNum", childCourseDBModels.get(tempi).getSentenceTotalNum());
                            childCourse.put("levelNum", childCourseDBModels.get(tempi).getLevelNum());
                            childCourse.put("wordTotalNum", childCourseDBModels.get(tempi).getWordTotalNum());
                            childCourse.put("completeUnitNum", childCourseDBModels.get(tempi).getCompleteUnitNum());

                            // The same level lookup as in the new-course branch. Here each unit is
                            // matched on the server by unit number.
                            List<ChildUnitDBModel> childUnitDBModels = unitControl.findChildUnitsByLevel(childCourseDBModels.get(tempi).getLevelNum());
                            if (childUnitDBModels != null && childUnitDBModels.size() != 0) {
                                LogUtil.log.e("!==0");
                                //更新unit
                                final int sum = childUnitDBModels.size();
                                final int[] unitDone = {0};
                                for (int j = 0; j < childUnitDBModels.size(); j++) {
                                    final int tempj = j;
                                    // Each lookup is scoped to this course and one unit number.
                                    // Its callback decides between adding a new unit and updating
                                    // the existing one.
                                    ChildUnitService.getChildUnitByCourseAndUnit(childCourse, childUnitDBModels.get(tempj).getUnitNum(), new FindCallback<AVChildUnit>() {
                                        @Override
                                        public void done(List<AVChildUnit> avChildUnits, AVException e) {
                                            // An empty or null result, including one caused by a
                                            // failed query (e is not checked), is treated as "unit
                                            // missing", so a new unit is added.
                                            if (avChildUnits == null || avChildUnits.size() == 0) {
                                                AVChildUnit childUnit = new AVChildUnit();
                                                childUnit.put("p1", childUnitDBModels.get(tempj).getP1());
                                                childUnit.put("p2", childUnitDBModels.get(tempj).getP2());
                                                childUnit.put("p3", childUnitDBModels.get(tempj).getP3());
                                                childUnit.put("p4", childUnitDBModels.get(tempj).getP4());
                                                childUnit.put("p5", childUnitDBModels.get(tempj).getP5());
                                                childUnit.put("p6", childUnitDBModels.get(tempj).getP6());
                                                childUnit.put("p7", childUnitDBModels.get(tempj).getP7());
                                                childUnit.put("p8", childUnitDBModels.get(tempj).getP8());
                                                childUnit.put("p9", childUnitDBModels.get(tempj).getP9());
                                                childUnit.put("p10", childUnitDBModels.get(tempj).getP10());
                                                childUnit.put("unitNum", childUnitDBModels.get(tempj).getUnitNum());
                                                childUnit.put("starNum", childUnitDBModels.get(tempj).getStarNum());
                                                childUnit.put("completeNum", childUnitDBModels.get(tempj).getCompleteNum());
                                                // This overload takes no callback, so the unit is
                                                // counted as done as soon as the add is requested.
                                                ChildUnitService.addChildUnit(childCourse, childUnit);
                                                unitDone[0]++;
                                            } else {
                                                AVChildUnit childUnit = avChildUnits.get(0);
                                                childUnit.put("p1", childUnitDBModels.get(tempj).getP1());
                                                childUnit.put("p2", childUnitDBModels.get(tempj).getP2());
                                                childUnit.put("p3", childUnitDBModels.get(tempj).getP3());
                                                childUnit.put("p4", childUnitDBModels.get(tempj).getP4());
                                                childUnit.put("p5", childUnitDBModels.get(tempj).getP5());
                                                childUnit.put("p6", childUnitDBModels.get(tempj).getP6());
                                                childUnit.put("p7", childUnitDBModels.get(tempj).getP7());
                                                childUnit.put("p8", childUnitDBModels.get(tempj).getP8());
                                                childUnit.put("p9", childUnitDBModels.get(tempj).getP9());
                                                childUnit.put("p10", childUnitDBModels.get(tempj).getP10());
                                                childUnit.put("unitNum", childUnitDBModels.get(tempj).getUnitNum());
                                                childUnit.put("starNum", childUnitDBModels.get(tempj).getStarNum());
                                                childUnit.put("completeNum", childUnitDBModels.get(tempj).getCompleteNum());
                                                // The server copy found above is overwritten field
                                                // by field from the local unit and sent back with no
                                                // callback.
                                                ChildUnitService.updateChildUnit(childUnit, null);
                                                unitDone[0]++;
                                            }
                                            // Once every unit lookup has reported, the course
                                            // fields set earlier are sent in a single update, and
                                            // this course counts toward sum1.
                                            if (unitDone[0] == sum) {
                                                //等这个全部完了再save course
                                                ChildCourseService.updateChildCourse(childCourse, null);
                                                uploadCourseDataCompleteNum++;
                                                if (sum1 == uploadCourseDataCompleteNum) {
                                                    isCourseDataOK = true;
                                                    if (isCourseDataOK && isEveryDataOK) {
                                                        toMainCallback(istoChild, true);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // An existing server course with no local units is counted as
                                // finished without a further server call.
                                LogUtil.log.e("===0");
                                uploadCourseDataCompleteNum++;
                                if (sum1 == uploadCourseDataCompleteNum) {
                                    isCourseDataOK = true;
                                    if (isCourseDataOK && isEveryDataOK) {
                                        toMainCallback(istoChild, true);
                                    }
                                }
                            }

                        }
                    } else {
                        // A failed course lookup still counts toward sum1, so one error cannot
                        // stop isCourseDataOK from being reached.
                        uploadCourseDataCompleteNum++;
                        if (sum1 == uploadCourseDataCompleteNum) {
                            isCourseDataOK = true;
                            if (isCourseDataOK && isEveryDataOK) {
                                toMainCallback(istoChild, true);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Pushes local result reports to the server, treating element 0 of the server list as the
     * report to compare against. On a server error the report side finishes with success false. If
     * the server has reports and element 0 is from an earlier day, local reports from that day up
     * to today are sent. If element 0 is from today, today's local report overwrites it. If the
     * server has none, every local report is uploaded.
     */
    private void uploadData(final AVUser user, final AVChild child) {
        LogUtil.log.e("uploadData");
        ChildService.getChildResultReport(child, new FindCallback<AVResultReport>() {
            @Override
            public void done(List<AVResultReport> avResultReports, AVException e) {
                // Local reports keep createDate as a yyyy-MM-dd string. This format parses it back
                // into a Date for the server object. A string that does not parse leaves
                // createDate unset on that object and the upload continues.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                // The error path still sets the flag, so the sync can end, but it passes false and
                // so skips recording a sync time.
                if (e != null) {
                    isEveryDataOK = true;
                    if (isCourseDataOK && isEveryDataOK) {
                        toMainCallback(istoChild, false);
                    }
                    return;
                }
                if (e == null && avResultReports != null && avResultReports.size() > 0) {
                    // The server's createDate of the first report is the starting day for the
                    // catch-up loop below.
                    Date date = avResultReports.get(0).getDate("createDate");
                    if (!isSameDate(new Date(), date)) {

                        LogUtil.log.e("最新数据不是今天的");
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Walks forward one day at a time from the server's date. For example, if
                        // that date is three days before today, i = 0 is that day, i = 1 and 2 are
                        // the days between, and i = 3 is today. Today is processed before the exit
                        // test stops the loop.
                        for (int i = 0; ; i++) {
                            if (i == 0) {
                                // On the first pass the day is set to itself, so the walk starts
                                // on the server's date and not the day after.
                                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
                            } else {
                                // Calendar is lenient by default, so day-of-month + 1 rolls over
                                // into the next month. For example, day 31 becomes day 1 of the
                                // following month.
                                cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
                            }
                            ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                            ResultReportDBModel resultReportDBModel = resultReportDBControl.findResultReportByDay(cal);
                            // Days with no local report are skipped, and the walk moves on to the
                            // next day.
                            if (resultReportDBModel != null) {
                                // The server already has a report for the starting day, so its
                                // fields are overwritten from the local row for that day and the
                                // existing object is updated instead of a duplicate being added.
                                if (i == 0) {//脏数据 更新数据，不加新的
                                    ResultReportDBControl resultReportDBControl1 = ResultReportDBControl.getInstanc();
                                    ResultReportDBModel resultReportDBModel1 = resultReportDBControl1.findResultReportByDay(cal);
                                    avResultReports.get(0).put("isShare", resultReportDBModel1.getIsShare());
                                    avResultReports.get(0).put("audioTime", resultReportDBModel1.getAudioTime());
                                    avResultReports.get(0).put("videoTime", resultReportDBModel1.getVideoTime());
                                    avResultReports.get(0).put("radioTime", resultReportDBModel1.getRadioTime());
                                    try {
                                        avResultReports.get(0).put("createDate", sdf.parse(resultReportDBModel1.getCreateDate()));
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    avResultReports.get(0).put("moduleScore1", resultReportDBModel1.getModuleScore1());
                                    avResultReports.get(0).put("moduleScore2", resultReportDBModel1.getModuleScore2());
                                    avResultReports.get(0).put("moduleScore3", resultReportDBModel1.getModuleScore3());
                                    avResultReports.get(0).put("moduleScore4", resultReportDBModel1.getModuleScore4());
                                    avResultReports.get(0).put("moduleScore5", resultReportDBModel1.getModuleScore5());
                                    avResultReports.get(0).put("moduleScore6", resultReportDBModel1.getModuleScore6());
                                    ChildService.updateResultReport(avResultReports.get(0));
                                } else {//新数据，添加新数据
                                    ResultReportDBControl resultReportDBControl1 = ResultReportDBControl.getInstanc();
                                    ResultReportDBModel resultReportDBModel1 = resultReportDBControl1.findResultReportByDay(cal);
                                    AVResultReport new_resultReport = new AVResultReport();
                                    new_resultReport.put("isShare", resultReportDBModel1.getIsShare());
                                    new_resultReport.put("audioTime", resultReportDBModel1.getAudioTime());
                                    new_resultReport.put("videoTime", resultReportDBModel1.getVideoTime());
                                    new_resultReport.put("radioTime", resultReportDBModel1.getRadioTime());

                                    try {
                                        new_resultReport.put("createDate", sdf.parse(resultReportDBModel1.getCreateDate()));
                                    } catch (ParseException e1) {
                                        e1.printStackTrace();
                                    }
                                    new_resultReport.put("moduleScore1", resultReportDBModel1.getModuleScore1());
                                    new_resultReport.put("moduleScore2", resultReportDBModel1.getModuleScore2());
                                    new_resultReport.put("moduleScore3", resultReportDBModel1.getModuleScore3());
                                    new_resultReport.put("moduleScore4", resultReportDBModel1.getModuleScore4());
                                    new_resultReport.put("moduleScore5", resultReportDBModel1.getModuleScore5());
                                    new_resultReport.put("moduleScore6", resultReportDBModel1.getModuleScore6());
                                    // Saves are fire-and-forget, and the loop does not wait for
                                    // them before moving to the next day.
                                    ChildService.addResultReport(child, new_resultReport, new SaveCallback() {
                                        @Override
                                        public void done(AVException e) {
                                        }
                                    });
                                }
                            }
                            // The exit test also accepts a date after today. A server date in the
                            // future therefore stops the walk after its first day.
                            if (isSameDate(cal.getTime(), new Date()) || cal.getTime().after(new Date())) {
                                isEveryDataOK = true;
                                if (isCourseDataOK && isEveryDataOK) {
                                    toMainCallback(istoChild, true);
                                }
                                //最新数据是今天的
                                break;
                            }
                        }
                    } else {//最新数据是今天的
                        LogUtil.log.e("最新数据是今天的");
                        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                        // Calendar.getInstance() is the current moment, so this looks up today's
                        // local report.
                        Calendar cal = Calendar.getInstance();
                        ResultReportDBModel resultReportDBModel = resultReportDBControl.findResultReportByDay(cal);
                        // With no local row for today the server report is left untouched, but the
                        // report side is still marked done below.
                        if (resultReportDBModel != null) {
                            avResultReports.get(0).put("isShare", resultReportDBModel.getIsShare());
                            avResultReports.get(0).put("audioTime", resultReportDBModel.getAudioTime());
                            avResultReports.get(0).put("videoTime", resultReportDBModel.getVideoTime());
                            avResultReports.get(0).put("radioTime", resultReportDBModel.getRadioTime());
                            try {
                                avResultReports.get(0).put("createDate", sdf.parse(resultReportDBModel.getCreateDate()));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            avResultReports.get(0).put("moduleScore1", resultReportDBModel.getModuleScore1());
                            avResultReports.get(0).put("moduleScore2", resultReportDBModel.getModuleScore2());
                            avResultReports.get(0).put("moduleScore3", resultReportDBModel.getModuleScore3());
                            avResultReports.get(0).put("moduleScore4", resultReportDBModel.getModuleScore4());
                            avResultReports.get(0).put("moduleScore5", resultReportDBModel.getModuleScore5());
                            avResultReports.get(0).put("moduleScore6", resultReportDBModel.getModuleScore6());
                            ChildService.updateResultReport(avResultReports.get(0));
                        }
                        isEveryDataOK = true;
                        //最新数据是今天的
                        if (isCourseDataOK && isEveryDataOK) {
                            toMainCallback(istoChild, true);
                        }
                    }
                } else {
                    // The server holds no reports for this child, so every local report is
                    // uploaded as a new server report.
                    LogUtil.log.e("服务器没有数据");
                    //服务器没有数据
                    ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                    List<ResultReportDBModel> resultReportDBModels = resultReportDBControl.findResultReport();
                    if (resultReportDBModels != null && resultReportDBModels.size() > 0) {//服务器没数据，本地有数据，上传数据
                        for (int i = 0; i < resultReportDBModels.size(); i++) {
                            AVResultReport new_resultReport = new AVResultReport();
                            new_resultReport.put("isShare", resultReportDBModels.get(i).getIsShare());
                            new_resultReport.put("audioTime", resultReportDBModels.get(i).getAudioTime());
                            new_resultReport.put("videoTime", resultReportDBModels.get(i).getVideoTime());
                            new_resultReport.put("radioTime", resultReportDBModels.get(i).getRadioTime());

                            try {
                                new_resultReport.put("createDate", sdf.parse(resultReportDBModels.get(i).getCreateDate()));
                            } catch (ParseException e1) {
                                e1.printStackTrace();
                            }
                            new_resultReport.put("moduleScore1", resultReportDBModels.get(i).getModuleScore1());
                            new_resultReport.put("moduleScore2", resultReportDBModels.get(i).getModuleScore2());
                            new_resultReport.put("moduleScore3", resultReportDBModels.get(i).getModuleScore3());
                            new_resultReport.put("moduleScore4", resultReportDBModels.get(i).getModuleScore4());
                            new_resultReport.put("moduleScore5", resultReportDBModels.get(i).getModuleScore5());
                            new_resultReport.put("moduleScore6", resultReportDBModels.get(i).getModuleScore6());
                            ChildService.addResultReport(child, new_resultReport, new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                }
                            });
                        }
                    }
                    // Set right after the uploads are requested, without waiting for their save
                    // callbacks.
                    isEveryDataOK = true;

                    if (isCourseDataOK && isEveryDataOK) {
                        toMainCallback(istoChild, true);
                    }

                }
            }
        });
    }

    /**
     * Pulls the child's courses from the server into the local tables. Each course is saved
     * locally at once. Its units are then fetched and saved with the course's level number.
     * couseDataCompleteNum counts courses whose unit fetch has reported, and the course side is
     * done when it reaches the server course count.
     */
    private void downloadCourseData(final AVUser user, final AVChild child) {
        LogUtil.log.e("downloadCourseData");
        ChildCourseService.getChildCourse(child, new FindCallback<AVChildCourse>() {
            @Override
            public void done(List<AVChildCourse> avChildCourses, AVException e) {
                // Only a failure of the top-level course query ends the sync with success false.
                // Unit-level failures below still count as success.
                if (e != null) {
                    isCourseDataOK = true;
                    if (isCourseDataOK && isEveryDataOK) {
                        toMainCallback(istoChild, false);
                    }
                } else if (avChildCourses == null || avChildCourses.size() == 0) {
                    LogUtil.log.e("childCourses==0");
                    isCourseDataOK = true;
                    if (isCourseDataOK && isEveryDataOK) {
                        toMainCallback(istoChild, true);
                    }
                } else {
                    final int sum = avChildCourses.size();
                    // Reset before the loop because each unit callback of this pass increments it
                    // toward sum.
                    couseDataCompleteNum = 0;
                    for (int i1 = 0; i1 < avChildCourses.size(); i1++) {
                        final int temp = i1;
                        LogUtil.log.e("childCourses!=0");
                        final AVChildCourse childCourse = avChildCourses.get(i1);
                        ChildCourseDBControl control = ChildCourseDBControl.getInstanc();
                        // The local course row is built straight from the server object and saved
                        // before its units are requested.
                        ChildCourseDBModel childCourseDBModel = new ChildCourseDBModel(childCourse);
                        control.save(childCourseDBModel);
                        ChildUnitService.getChildUnitByCourse(childCourse, new FindCallback<AVChildUnit>() {
                            @Override
                            public void done(List<AVChildUnit> avChildUnits, AVException e) {
                                // A failed unit fetch still counts the course as finished, so the
                                // course side can complete.
                                if (e != null) {
                                    couseDataCompleteNum++;
                                    if (couseDataCompleteNum == sum) {
                                        isCourseDataOK = true;
                                        if (isCourseDataOK && isEveryDataOK) {
                                            toMainCallback(istoChild, true);
                                        }
                                    }
                                } else if (avChildUnits == null || avChildUnits.size() == 0) {
                                    LogUtil.log.e("childUnits" + temp + "==0");
                                    couseDataCompleteNum++;
                                    if(couseDataCompleteNum == sum) {
                                        isCourseDataOK = true;
                                        if (isCourseDataOK && isEveryDataOK) {
                                            toMainCallback(istoChild, true);
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < avChildUnits.size(); j++) {
                                        LogUtil.log.e("childUnits" + temp + "!=0");
                                        AVChildUnit childUnit = avChildUnits.get(j);
                                        ChildUnitDBControl control = ChildUnitDBControl.getInstanc();
                                        // The course's levelNum is stored with each unit. That
                                        // level link is what uploadCourseData later uses in
                                        // findChildUnitsByLevel to regroup units under their
                                        // course.
                                        ChildUnitDBModel childUnitDBModel = new ChildUnitDBModel(childUnit, childCourse.getInt("levelNum"));
                                        control.save(childUnitDBModel);
                                    }
                                    // Counted once per course, after all of its units have been
                                    // saved.
                                    couseDataCompleteNum++;
                                    if (couseDataCompleteNum == sum) {
                                        isCourseDataOK = true;
                                        if (isCourseDataOK && isEveryDataOK) {
                                            toMainCallback(istoChild, true);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Pulls the child's result reports into the empty local table. A query error finishes the
     * report side with success false. An empty server list seeds one local row for today.
     * Otherwise every server report is saved locally.
     */
    private void downloadData(final AVUser user, final AVChild child) {
        LogUtil.log.e("downloadData");
        ChildService.getChildResultReport(child, new FindCallback<AVResultReport>() {
            @Override
            public void done(List<AVResultReport> avResultReports, AVException e) {
                if (e != null) {
                    isEveryDataOK = true;
                    if (isCourseDataOK && isEveryDataOK) {
                        toMainCallback(istoChild, false);
                    }
                } else {
                    LogUtil.log.e(child.getObjectId());
                    if (avResultReports == null || avResultReports.size() == 0) {
                        LogUtil.log.e("resultReports==0");
                        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                        // A blank model dated today gives the local table a starting row even when
                        // the server has nothing.
                        ResultReportDBModel resultReportDBModel = new ResultReportDBModel();
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        // Uses the same yyyy-MM-dd pattern that uploadData parses back when it
                        // turns local rows into server reports.
                        String dateString = sdf.format(cal.getTime());
                        resultReportDBModel.setCreateDate(dateString);
                        resultReportDBControl.save(resultReportDBModel);
                        isEveryDataOK = true;
                        if (isCourseDataOK && isEveryDataOK) {
                            toMainCallback(istoChild, true);
                        }
                    } else {
                        for (int i = 0; i < avResultReports.size(); i++) {
                            LogUtil.log.e("resultReports!=0");
                            AVResultReport resultReport = avResultReports.get(i);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                            // Each server report is converted by the model's own constructor and
                            // saved one by one.
                            ResultReportDBModel resultReportDBModel = new ResultReportDBModel(resultReport);
                            resultReportDBControl.save(resultReportDBModel);
                        }
                        isEveryDataOK = true;
                        if (isCourseDataOK && isEveryDataOK) {
                            toMainCallback(istoChild, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Second link of the chain, started from syncDonutCoinData. When online with a logged-in user
     * who has a child, it starts two independent branches. Reports are downloaded if the local
     * report table is empty and uploaded otherwise. Courses are downloaded if the local unit table
     * is empty and uploaded otherwise. For example, 5 local reports and 0 local units lead to
     * uploadData plus downloadCourseData.
     */
    private void syncData() {
        new NetAsyncTask(App.ctx, false) {
            @Override
            protected void doInBack() throws Exception {
                // Offline, no user, no child, or a failed child lookup all go straight to
                // toMainCallback with false, so the user still reaches the main screen.
                if (NetWorkUtils.getNetWorkType(App.ctx) != 0) {
                    AVUser user = AVUser.getCurrentUser();
                    if (user != null) {
                        try {
                            // This lookup runs directly inside the background task and can throw
                            // either IOException or AVException. Both are caught below.
                            AVChild child = UserService.getUserChild(user);
                            if (child != null) {
                                LogUtil.log.e("开始同步数据====================");
                                ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
                                // The choice between upload and download for reports depends only
                                // on whether any local report row exists.
                                int numOfResultReport = resultReportDBControl.getNumOfResultReport();

                                if (numOfResultReport == 0) {
                                    downloadData(user, child);
                                } else {
                                    uploadData(user, child);
                                }

                                ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
                                // The course branch is chosen by the local unit count, not the
                                // course count. Local courses that have no units still lead to a
                                // download.
                                int numOfChildUnit = childUnitDBControl.getNumOfChildUnit();

                                if (numOfChildUnit == 0) {
                                    downloadCourseData(user, child);
                                } else {
                                    uploadCourseData(user, child);
                                }
                            } else {
                                toMainCallback(istoChild, false);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            toMainCallback(istoChild, false);
                        } catch (AVException e) {
                            e.printStackTrace();
                            toMainCallback(istoChild, false);
                        }
                    } else {
                        toMainCallback(istoChild, false);
                    }
                } else {
                    toMainCallback(istoChild, false);
                }
            }

            @Override
            protected void onPost(Exception e) {
            }
        }.execute();
    }

    /**
     * Logs in or signs up the cloud user for a social account. The name parameter holds the
     * platform user id and is used as the username, with UserService.DEFAULT_PASSWORD as the
     * password. If login succeeds, the existing user enters with istoChild false. Otherwise a new
     * user is created, its profile is filled in and it is registered with the ixleria service,
     * then it enters with istoChild true. In that second case the platform avatar is also
     * downloaded, reshaped and uploaded.
     */
    private void singUpThirdParty(final String platform, final String token, final String name, final String nickName, final String avaterPath, final String gender) {
        AVUser.logInInBackground(name, UserService.DEFAULT_PASSWORD, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                // Login succeeded, so this is a returning user. The sync chain starts and head
                // images are fetched.
                if (e == null) {
                    toMainActivity(false);
                    UserService.downUserAndChildHead();
                } else {
                    new SimpleNetTask(getActivity()) {

                        @Override
                        protected void doInBack() throws Exception {
                            // Sign-up, profile fields and the save all run synchronously inside
                            // doInBack. An exception from any of them skips onSucceed, so the user
                            // stays on this screen.
                            AVUser user = UserService.singUp(name, UserService.DEFAULT_PASSWORD);
                            user.put("nickname", nickName);
                            // Gender is stored as an int. "m" maps to 0, and any other string,
                            // including "f" or an empty one, stays 1.
                            int genterint = 1;//0："m",1:"f"
                            if (gender.equals("m")) {
                                genterint = 0;
                            }
                            user.put("gender", genterint);
                            // Records which social platform the account came from, using the
                            // ShareSDK platform name.
                            user.put("from", platform);
                            user.put("plaform", "android");
                            user.save();
                            // The ixleria registration reply is handled in its own request
                            // callback. That callback is independent of this task's onSucceed,
                            // which may run first.
                            UserService.ixleriaLoginThirdParty(platform, name, nickName, token, new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    try {
                                        JSONObject json = new JSONObject(responseInfo.result);
                                        String code = json.getString("code");
                                        // A code of "0" means success, and the returned sid is
                                        // stored in settings. Any other code is shown as a toast
                                        // using the message mapped to it in ixleriaResponseMSG.
                                        if (code.compareTo("0") == 0) {
                                            String sid = json.getString("sid");
                                            SystemSettingHelper.setIxleriaUserSid(ctx, sid);
                                        } else {
                                            Utils.toast(UserService.ixleriaResponseMSG.get(code));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {

                                }
                            });
                        }

                        @Override
                        protected void onSucceed() {
                            // New accounts enter with istoChild true, so handleMessage later uses
                            // the child variant of the main screen.
                            toMainActivity(true);
                            UserService.downUserAndChildHead();
                        }


                    }.execute();


                    // The avatar download starts immediately, in parallel with the sign-up task,
                    // rather than after it finishes.
                    UserService.thirdPartyDownAvater(avaterPath, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(
                                ResponseInfo<File> responseInfo) {
                            // The downloaded file's path is the input for the thumbnail step.
                            final String imagePath = responseInfo.result
                                    .getAbsolutePath();

                            // Decoding, rounding and writing the bitmap run on a separate thread
                            // so the download callback returns immediately.
                            new Thread() {

                                @Override
                                public void run() {
                                    try {
                                        // The image is scaled to a 300 by 300 thumbnail and then
                                        // cut to a round bitmap before saving.
                                        Bitmap bitmap = PhotoUtils
                                                .getImageThumbnail(imagePath,
                                                        300, 300);
                                        bitmap = PhotoUtils.toRoundBitmap(bitmap);

                                        // A fixed filename means each new avatar overwrites the
                                        // previous temporary file in the photo directory.
                                        String filename = "userphoto.temp";

                                        PhotoUtils.saveBitmap(PathUtils.getPhotoPath(), filename, bitmap, true);

                                        // The upload reads the file just written, using the same
                                        // directory and filename, so saveBitmap must finish first,
                                        // which it does because both run in sequence on this
                                        // thread.
                                        UserService.saveAvater(PathUtils.getPhotoPath() +
                                                "/" + filename, new SaveCallback() {
                                            @Override
                                            public void done(AVException e) {

                                            }
                                        });
                                    } catch (Exception e) {
                                        // Any failure in scaling, saving or uploading is only
                                        // printed, and the account keeps going without the avatar.
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }

                        @Override
                        public void onFailure(HttpException error,
                                              String msg) {
                        }
                    });
                }
            }
        });
    }
}
