/*
 * Hosts a native game screen for one lesson and bridges it to analytics, sharing and achievement
 * storage. onCreate reads the lesson order, zip path and title from the Intent and posts a start
 * message to MyHandler 500 ms later. The handler hops to the GL thread, adds the zip path as a
 * search path and calls the native startGameTest. The static methods share, close the screen or
 * record a finished game through the static instance, handler and title fields, so they depend on
 * onCreate having run first.
 */
package com.ixleria.english.donutabc.game;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.chivox.RecordManagerCS;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.umeng.UmengStatistics;
import com.ixleria.english.donutabc.util.Debug;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameTestGameActivity extends BaseGameActivity {

    private static AVResultReport resultReport = null;
    /**
     * Static handle on the live screen: callClickBack finishes it and clears it, and the analytics
     * calls use it as their Context.
     */
    private static GameTestGameActivity audioTestGameActivity;
    /**
     * Replaced in every onCreate; the static senders post to whichever instance was created last.
     */
    public static MyHandler myHandler = null;
    /**
     * Any value other than 2 is turned into 1 before the game starts, so the native side only ever
     * receives 1 or 2.
     */
    public static int gameIndex = 0;
    private String TAG = "AudioTestGameActivity";
    /**
     * Kept static so setGameFinished, a static method, can tag its analytics event with the lesson
     * title.
     */
    private static String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These return values are discarded; the calls only obtain each singleton before the game
        // needs it.
        UmengStatistics.getInstance();
        RecordManager.getInstance();
        RecordManagerCS.getInstance();
        audioTestGameActivity = this;


        Intent intent = getIntent();
        // A missing "order" extra falls back to 1; a missing zippath or title stays null.
        int level = intent.getIntExtra("order", 1);
        String zipPath = intent.getStringExtra("zippath");
        title = intent.getStringExtra("title");

        Bundle b = new Bundle();
        b.putInt("order", level);
        b.putString("zippath", zipPath);
        myHandler = new MyHandler();
        Message msg = Message.obtain();
        msg.what = MyHandler.MSG_START_GAME;
        msg.obj = b;
        // The game is not started inside onCreate but 500 ms later, through the main-thread
        // handler.
        myHandler.sendMessageDelayed(msg, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the page-timing span that onPause closes with the same page name.
        MobclickAgent.onPageStart("亲子游戏");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("亲子游戏");
        MobclickAgent.onPause(this);
    }

    public void onEventMainThread(NoneEvent event) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created in onCreate, so it handles messages on the main thread.
     */
    class MyHandler extends Handler {
        public static final int MSG_START_GAME = 1;
        public static final int MSG_CURRENT_THEME = 2;
        public static final int MSG_SHARE_GAME = 3;
        public static final int CLOSE_ENGINE = 4;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_GAME://初始打开游戏界面
                    Bundle b = (Bundle) msg.obj;
                    final int qihao = b.getInt("order");
                    // A "#" is appended before the path is used, e.g. "/x/lesson.zip" becomes
                    // "/x/lesson.zip#".
                    final String path = b.getString("zippath") + "#";
                    Debug.v(TAG, "order : " + qihao + "zipPath:" + path);

                    // The search path and the native start call go through runOnGLThread so they
                    // run on the cocos2d-x render thread, not the UI thread.
                    GameTestGameActivity.this.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            addSearchPath(path);
                            // For example, 0 becomes 1, 2 stays 2, and 7 becomes 1.
                            if (gameIndex != 2) {
                                gameIndex = 1;
                            }

                            startGameTest(qihao, gameIndex);
                            Debug.e("MSG_START_GAME:" + qihao + " " + gameIndex);
                        }
                    });
                    break;
                case MSG_SHARE_GAME://分享游戏
                    // arg1 holds the child score and arg2 the parent score; shareGame takes them
                    // in the opposite order, parent first.
                    int childscore = msg.arg1;
                    int parentScore = msg.arg2;
                    Debug.e("childscore" + childscore, "parentScore" + parentScore);
                    MobclickAgent.onEvent(audioTestGameActivity, "share_gamesum");
                    ShareCenter.getShareCenter().shareGame(parentScore, childscore);
                    break;

                // Only logged; the engine itself is shut down in callClickBack.
                case CLOSE_ENGINE:
                    Debug.v(TAG, "finishedTheGameEngine");
                    break;

                default:
                    break;
            }
        }

    }

    public static void callClickBack() {
        Debug.printline("callClickBack");
        // The null check makes any second call a no-op, because the reference is cleared after
        // finish.
        if (audioTestGameActivity != null) {
            // Touch is disabled before the engine is torn down and the Activity finished.
            Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
            App.finishedTheGameEngine();
            audioTestGameActivity.finish();
            audioTestGameActivity = null;
            Debug.printline("callClickBack");

        }
    }

    public static void sendMSG_openCurrentTheme() {
        myHandler.sendEmptyMessage(MyHandler.MSG_CURRENT_THEME);
    }

    public static void sendMSG_openShareGame() {
        myHandler.sendEmptyMessage(MyHandler.MSG_SHARE_GAME);
    }

    public static void sendMSG_openShareGame(int childscore, int parentScore) {
        if (null == myHandler) {
            Debug.e("myHandler==null");
        }
        Message msg = new Message();
        msg.what = MyHandler.MSG_SHARE_GAME;
        msg.arg1 = childscore;
        msg.arg2 = parentScore;
        myHandler.sendMessage(msg);
    }

    /**
     * Marks the current theme's game task finished, sends two analytics events, and increments
     * achievement record 9.
     */
    public static void setGameFinished() {

        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_GAME);
        Debug.e("setGameFinished", "完成一次单词对战游戏任务");
        MobclickAgent.onEvent(audioTestGameActivity, "gameall_getcoin");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openClassName", title);
        MobclickAgent.onEvent(audioTestGameActivity, "OpenClass_game", map);

        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(9);
        // The first completion creates the record with a count of 1; later ones add 1, e.g. 3
        // becomes 4.
        if (achievementDBModel == null) {
            achievementDBModel = new AchievementDBModel(9, 1);
            achievementDBControl.save(achievementDBModel);
        } else {
            achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum() + 1);
            achievementDBControl.update(achievementDBModel);
        }

    }

    public static void updateSpeakGameTime(int childscore, int parentScore, int type) {
    }

    /**
     * Implemented in native code; MSG_START_GAME calls it only from the GL thread.
     */
    public native static void startGameTest(int order, int index);
}
