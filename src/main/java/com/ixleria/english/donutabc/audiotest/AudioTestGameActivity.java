/*
 * Hosts the audio test game on the Cocos2d-x surface and connects it to Android features. onCreate
 * reads the level, title and zip path from the launching intent and posts a start message 500 ms
 * later to MyHandler. MyHandler then adds the zip path to the search path on the GL thread and
 * calls the native startAudioTest. The static methods rely on the static activity and handler set
 * in onCreate: they close the activity, queue share or browser messages, add speaking time to
 * today's report, and record completion in theme, achievement and analytics data. Sharing looks up
 * the child's nickname asynchronously before handing the scores to ShareCenter.
 */
package com.ixleria.english.donutabc.audiotest;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.umeng.UmengStatistics;
import com.ixleria.english.donutabc.util.Debug;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AudioTestGameActivity extends BaseGameActivity {

    /**
     * Set in onCreate and cleared by callClickBack; the static methods use it as their context.
     */
    private static AudioTestGameActivity audioTestGameActivity;
    public static MyHandler myHandler = null;
    private String TAG = "AudioTestGameActivity";
    private static String title;
    private static AVResultReport resultReport = null;
    /**
     * Implemented in native code; called from the GL thread with the level and the title.
     */
    public native static void startAudioTest(int unitIndex, String unitPath);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengStatistics.getInstance();

        RecordManager.getInstance();
        RecordManagerCS.getInstance();
        // Both recording managers are obtained here, and the second gets this activity as its
        // context.
        RecordManagerCS.getInstance().setActivityContext(this);

        audioTestGameActivity = this;

        Intent intent = getIntent();
        // The level defaults to 1 when the intent has none; the title is kept in a static field
        // for setAudioTestFinished.
        int level = intent.getIntExtra("level", 1);
        title = intent.getStringExtra("title");
        String zippath = intent.getStringExtra("zippath");

        Bundle b = new Bundle();
        b.putInt("level", level);
        b.putString("title", title);
        b.putString("zippath", zippath);

        // Created on the main thread in onCreate, so its messages are handled there; each onCreate
        // replaces the static handler.
        myHandler = new MyHandler();
        Message msg = Message.obtain();
        msg.what = MyHandler.MSG_START_GAME;
        msg.obj = b;
        // The start is deferred by 500 ms rather than run inside onCreate.
        myHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("口语对战");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("口语对战");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(NoneEvent e){
    }

    class MyHandler extends Handler {
        public static final int MSG_START_GAME = 1;
        public static final int MSG_SHARE_AUDIOTEST = 3;
        public static final int CLOSE_ENGINE = 4;
        public static final int MSG_OPEN_LESSON_BROWSER = 5;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_GAME:
                    Bundle b = (Bundle) msg.obj;
                    final int level = b.getInt("level");
                    final String title = b.getString("title");
                    final String zipPath = b.getString("zippath") + "#";

                    Debug.v(TAG, "startAudioTest : " + title + "zipPath: " + zipPath);
                    // addSearchPath and the native start run on the GL thread in that order, so
                    // the path is added before the game starts.
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            addSearchPath(zipPath);
                            startAudioTest(level, title);
                        }

                    });
                    break;

                case MSG_SHARE_AUDIOTEST:
                    Debug.v(TAG, "MSG_SHARE_AUDIOTEST");
                    // arg1 carries the child score and arg2 the parent score, as filled by
                    // sendMSG_openShareAudioTest.
                    int childScore = msg.arg1;
                    int parentScore = msg.arg2;

                    MobclickAgent.onEvent(audioTestGameActivity, "share_speaksum");
                    openShareAudioTest(childScore, parentScore);
                    break;

                // Only logs; callClickBack shuts the engine down directly.
                case CLOSE_ENGINE:
                    Debug.v(TAG, "finishedTheGameEngine");
                    break;

                // Opens the lesson page with ACTION_VIEW, handled by whichever app takes web
                // links.
                case MSG_OPEN_LESSON_BROWSER: {//打开界面
                    Uri uri = Uri.parse("http://www.lessons.example/product/47195_1.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Reset at the start of each openShareAudioTest call and set by the first nickname callback,
     * so a callback that fires again does not share twice.
     */
    private static boolean isShareAudioTestGame = false;

    /**
     * 点击后退调用JNI
     */
    public static void callClickBack() {
        // The reference is cleared below, so calls after the first do nothing.
        if (audioTestGameActivity != null) {
            // Touch on the GL surface is turned off before the engine is finished and the activity
            // closed.
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            audioTestGameActivity.finish();
            audioTestGameActivity = null;
            Debug.printline("callClickBack");
        }
    }

    public static void sendMSG_openLessonBrowser() {
        myHandler.sendEmptyMessage(MyHandler.MSG_OPEN_LESSON_BROWSER);
    }

    public static void sendMSG_openShareAudioTest(final int childscore, final int parentscore) {

        // Without a handler, meaning onCreate has not run, the share request is dropped with an
        // error log.
        if (myHandler == null) {
            Debug.e("myHandler==null");
            return;
        }
        Message msg = new Message();
        msg.what = MyHandler.MSG_SHARE_AUDIOTEST;
        msg.arg1 = childscore;
        msg.arg2 = parentscore;
        myHandler.sendMessage(msg);
    }

    public static void sendMSG_openCurrentTheme(){

    }

    /**
     * Adds time2 as audio time to today's result report in a background thread, creating the
     * report if none exists yet.
     */
    public static void updateSpeakGameTime(int time1, final int time2, int time3) {
        // Runs on a new thread for each call, keeping the database work off the caller's thread;
        // time1 and time3 are not used.
        new Thread() {
            public void run() {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdfLog = new SimpleDateFormat("yyyy-MM-dd");
                ResultReportDBControl control = ResultReportDBControl.getInstanc();
                String dateStr = sdfLog.format(calendar.getTime());
                // Looks up the report for the current calendar day.
                ResultReportDBModel resultReportDBModel = control.findResultReportByDay(calendar);
                if (resultReportDBModel == null) {
                    // A new report starts with time2 as its third constructor argument and zeros
                    // elsewhere, stamped with today's yyyy-MM-dd date.
                    resultReportDBModel = new ResultReportDBModel(0L, 0, time2, 0, 0, 0, 0, 0, 0, 0, 0, dateStr);
                    control.save(resultReportDBModel);
                    // Returning here keeps time2 from being added a second time to the new report.
                    return;
                }
                // For an existing report, an audio time of 120 plus a time2 of 30 becomes 150
                // before the update.
                resultReportDBModel.setAudioTime(resultReportDBModel.getAudioTime() + time2);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                sdf1.format(calendar.getTime());
                control.update(resultReportDBModel);
            }
        }.start();
    }

    /**
     * Logs two analytics events, the second tagged with the title from onCreate. It then marks the
     * current theme finished under the audio test coin index and counts one more completion of
     * achievement 6.
     */
    public static void setAudioTestFinished() {
        MobclickAgent.onEvent(audioTestGameActivity, "speakall_getcoin");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openClassName", title);
        MobclickAgent.onEvent(audioTestGameActivity, "OpenClass_speak", map);

        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_AUDIOTEST);
        Debug.e("setAudioTestFinished", "完成一次练口语任务");
        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(6);
        // The first completion creates the record with a count of 1; later ones add 1, so 3
        // becomes 4.
        if (achievementDBModel == null) {
            achievementDBModel = new AchievementDBModel(6, 1);
            achievementDBControl.save(achievementDBModel);
        } else {
            achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum() + 1);
            achievementDBControl.update(achievementDBModel);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void openShareAudioTest(final int chidscore, final int parentscore) {
        final AVUser user = AVUser.getCurrentUser();
        // Cleared before the lookup so that this share can run once.
        isShareAudioTestGame = false;
        String userid = "";
        String childName = "宝贝";
        // Only a logged-in, non-anonymous user gets the nickname lookup; others share at once with
        // the default name and an empty user id.
        if (user != null && !user.isAnonymous()) {
            userid = user.getObjectId();
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    String name = "宝贝";
                    // The first child's nickname is used when the query succeeds, returns at least
                    // one child and the nickname is non-empty; otherwise the default name stays.
                    if (e == null && list.size() > 0) {
                        String temname = list.get(0).getString("nickname");
                        if (temname != null && !temname.equals("")) {
                            name = temname;
                        }
                    }
                    if (!isShareAudioTestGame) {
                        isShareAudioTestGame = true;
                        ShareCenter.getShareCenter().shareOnedayAudioTest(name,user.getObjectId(),chidscore,parentscore);
                    }

                }
            });
        } else {
            ShareCenter.getShareCenter().shareOnedayAudioTest(childName,userid,chidscore,parentscore);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Debug.i("EnglishCourse","Activity-onRequestPermissionsResult()"+" PermissionsManager.notifyPermissionsChange()");
        // Forwards permission results to PermissionsManager so its pending requests are notified.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
