/*
 * Runs the splash screen and chooses a startup path the first time the activity resumes. On the
 * first launch a background task loads the unit manager and the course JSON, then queries every
 * course unit and registers its zip download. On success it moves on straight away; on failure it
 * resets the first-launch flag and closes the app. On later launches it runs the user-data sync
 * instead, sets the login info, and moves on after SPLASH_DURATION. Both paths end in the same
 * handler message, which sets the theme and opens the video entry screen.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.MySyncTask;
import com.ixleria.english.donutabc.ui.view.CircularProgressView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 加载页面，加载学习内容数据等。
 */
public class EntrySplashActivity extends EntryBaseActivity {
    /**
     * Delay in milliseconds used only on the sync path; the first-launch path posts its message
     * with no delay.
     */
    public static final int SPLASH_DURATION = 1000; // 闪屏间隔时间

    /** 跳转到其他界面 */
    private static final int GO_MAIN_MSG = 1;

    /** 启动任务是否已开始 */
    private boolean started;

    @ViewInject(R.id.loading_progress_view)
    CircularProgressView progressView;

    @ViewInject(R.id.loading_init_title)
    TextView initTitle;

    // 跳转到其他界面
    private Handler handler = new Handler() {
        // GO_MAIN_MSG is the single exit from this screen on both startup paths.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GO_MAIN_MSG:
                    App.getInstance().setNewEastTheme();
                    EntryVedioActivity.goEntryVedioFromActivity(EntrySplashActivity.this);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_splash_layout);
        ViewUtils.inject(this);

    }

    /** 延迟发送一个切换到主界面的消息 */
    private void sendToMainHandler() {
        handler.sendEmptyMessageDelayed(GO_MAIN_MSG, SPLASH_DURATION);
    }

    /**
     * Blocks on the network through query.find, so it runs only inside SynchronizTask.doInBack and
     * never on the UI thread.
     */
    private void initCourse() {
        AVQuery<AVUnit> query = null;
        try {
            query = AVQuery.getQuery(AVUnit.class);
            query.include("zipfile");
            query.whereGreaterThan("level", 0);
            // Including the zipfile pointer lets the size and URL of each file be read from the
            // results without fetching each one separately.
            List<AVUnit> units = query.find();

            for (int i = 0; i < units.size(); i++) {
                AVUnit avunit = units.get(i);
                int level = avunit.getInt("level");
                int unit = avunit.getInt("unit");
                AVFile zipfile = avunit.getAVFile("zipfile");
                long fileSize = zipfile.getSize();
                String url = zipfile.getUrl();
                // The file name, target path and type key come from the level and unit numbers;
                // for example level 3, unit 5 gives src_level_3_unit_5.donut and the type 3_5.
                String fileName = "src_level_" + level + "_unit_" + unit + ".donut";
                String target = PathUtils.getUnitResPath() + fileName;
                String type = level + "_" + unit;
                DownloadManager downloadManager = AppService
                        .getDownloadManager(App.ctx);
                // Each unit is handed to the shared DownloadManager one by one.
                downloadManager.isCanDownThisDownloadInfo(url,
                   1, type, fileName, target, fileSize);
            }

        } catch (AVException e) {
            e.printStackTrace();
            // The checked AVException is rethrown unchecked, so it leaves doInBack and the task
            // does not finish as a success.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("loading"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
        // On the first launch, the course data is loaded and then the app goes straight on. Every
        // later launch runs the user-data sync instead. The flag is set right after either task
        // starts, so an interrupted first launch is not repeated unless its setup fails.
        if (!started) {
            // Setting the flag first makes a later onResume, for example after returning from the
            // permission dialog, skip the startup work.
            started = true;
            boolean skip = SystemSettingHelper.getFirstIn(ctx);
            if (!skip) {
                new SynchronizTask(ctx, false).execute();
            } else {
                sYncTaskExec();
            }
            SystemSettingHelper.setFirstIn(ctx, true);
        }


        // Runs on every resume, not only on the first one.
        App.getInstance().cleanTemp();
    }

    private void sYncTaskExec(){
        MySyncTask mySyncTask = new MySyncTask(this){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                initTitle.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }

            @Override
            protected void onProgress(String[] msg){
                initTitle.setText(msg[0]);
            }

            // The sync result is not checked, so the login info is set and the delayed switch is
            // sent even when the sync fails.
            @Override
            protected void onPost(Exception e){
                Debug.printline("----------------");
                UserService.setLoginInfo();
                sendToMainHandler();
            }
        };
        mySyncTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("loading"); // 统计页面
        MobclickAgent.onPause(this); // 统计时长
    }

    /**
     * Runs the first-launch course setup in a fixed order: unit manager, course JSON, then the
     * unit query and download registration.
     */
    class SynchronizTask extends NetAsyncTask {

        protected SynchronizTask(Context ctx, boolean openDialog) {
            super(ctx, openDialog);

        }

        @Override
        protected void doInBack() throws Exception {

            AppService.getUnitManager();
            CourseManager101.initFromJson();
            initCourse();

        }

        @Override
        protected void onPreExecute() {
            initTitle.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation();
        }

        /**
         * On failure the first-launch flag is set back to false, undoing the true written in
         * onResume, so the next start tries the course setup again before the app closes.
         */
        @Override
        protected void onPost(Exception e) {
            if (e != null) {
                e.printStackTrace();
                SystemSettingHelper.setFirstIn(EntrySplashActivity.this, false);
                App.getInstance().cloaseAppActivity();
            } else {
                initTitle.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessageDelayed(GO_MAIN_MSG, 0);
            }

        }
    }

    /**
     * Passes the results to PermissionsManager so that its pending permission requests receive
     * their answers.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }


}
