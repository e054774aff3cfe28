/*
 * Counts the seconds a child spends in the app's learning screens and opens the eye-protection
 * lock screen once a daily limit is reached. When started, the service stores itself in the static
 * ctx, clears the stored play time on the first start of each day, and schedules a one-second
 * Timer task. On each tick the task reads the limit in minutes from default SharedPreferences and
 * checks that the app is in the foreground, a study screen is on top and the screen is lit. It
 * then either adds one to "play_time" or, at the limit, hands off to a main-thread Handler that
 * starts ProtectEyeActivity and records the lock time.
 */
package com.ixleria.english.donutabc.service;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.protecteye.ProtectEyeActivity;
import com.ixleria.english.donutabc.util.Debug;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TimerLimitService extends Service {

    private ActivityManager activityManager;
    private String packageName;
    /**
     * Created together with timer, and only once per service instance.
     */
    private TimerTask task;

    /**
     * Set to the most recently started instance and used by the timer task and handler as their
     * Context.
     */
    public static TimerLimitService ctx;
    public static final int MSG_TIME_LIMIT = 1;
    private Timer timer;

    /**
     * 弹出小时限制弹出框，阻止用户操作
     */
    private Dialog dialog;

    /**
     * Static, so any class can read it; once set here it stops further lock-screen launches.
     */
    public static boolean isShowingLimitTip = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        packageName = getPackageName();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Must be set before reset_play_time, which reads preferences through ctx.
        ctx = this;
        reset_play_time();

        // onStartCommand runs on every start request, so this guard keeps a single timer counting.
        if (timer == null && task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(ctx);
                    boolean isControl = true;

                    String minutes = sp.getString("child_limit_time",
                            "0");

                    // "0" and "-1" both mean no limit; minutes is set to "0" so the later parse
                    // still gets a number.
                    if (minutes.equals("-1") || minutes.equals("0")) {
                        isControl = false;
                        minutes = "0";
                    }

                    // 首先判断应用是否正在运行
                    if (isAppOnForeground() && isControl && isShowingPlayActivity() && isScreenOn(ctx)) {

                        // Converts the limit to seconds: a limit of "30" gives 1800, so the lock
                        // fires on the tick after play_time reaches 1800.
                        String str_second = String.valueOf(Integer
                                .parseInt(minutes) * 60);

                        int limit_second = Integer.parseInt(str_second);
                        int play_time = sp.getInt("play_time", 0);

                        Debug.e("play_time=====" + play_time);

                        // The flag keeps the lock screen from being launched every second
                        // while the limit stays reached; the unlock resets play_time.
                        if (play_time >= limit_second && !isShowingLimitTip) {
                            isShowingLimitTip = true;
                            Message msg = new Message();
                            msg.what = MSG_TIME_LIMIT;
                            // The Timer runs on its own thread, so starting the activity is passed
                            // to the handler on the main thread.
                            handler.sendMessage(msg);

                        } else {
                            SharedPreferences.Editor editor = sp.edit();
                            play_time = play_time + 1;
                            editor.putInt("play_time", play_time);
                            editor.commit();
                        }
                    }

                }
            };

            // Non-daemon timer; the first run is immediate, then one run every 1000 ms.
            timer = new Timer(false);
            timer.schedule(task, 0, 1000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 是否处于学习界面
     */
    public boolean isShowingPlayActivity() {
        boolean isHome = true;
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
        // No task info means counting is skipped for this tick.
        if (rti == null || rti.isEmpty()) {
            return false;
        }
        ActivityManager.RunningTaskInfo cinfo = rti.get(0);
        ComponentName component = cinfo.topActivity;
        String className = component.getClassName();
        if (null == className) {
            return true;
        } else if (className.contains(".Launcher")) {
            isHome = false;
        } else if (className.contains(".EntryFindPasswordByPhoneActivity")) {
            isHome = false;
        } else if (className.contains("EntryIntroduceActivity")) {
            isHome = false;
        } else if (className.contains("EntryLoginActivity")) {
            isHome = false;
        } else if (className.contains("EntryRegisterActivity")) {
            isHome = false;
        } else if (className.contains("EntrySplashActivity")) {
            isHome = false;
        } else if (className.contains("EntryVedioActivity")) {
            isHome = false;
        }
        return isHome;
    }

    private void reset_play_time() {
        // 如果是新的一天，需要把已玩时间初始化
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        date = calendar.getTime();
        // The date string makes a per-day key such as "2000-01-01IsReseted", so play_time is
        // zeroed once per calendar day however often the service restarts.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String currentDateStr = formatter.format(date);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(ctx);

        if (!sp.getBoolean(currentDateStr + "IsReseted", false)) {

            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(currentDateStr + "IsReseted", true);
            editor.putInt("play_time", 0);
            editor.commit();

        }
        calendar.add(Calendar.DATE, 1);// 把日期往后推一天
        date = calendar.getTime();
        String yesterdayStr = formatter.format(date);

        SharedPreferences.Editor editor = sp.edit();
        editor.remove(yesterdayStr + "IsReseted");
        editor.commit();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // a stopped service (TransparentActivity stops it) counts no more
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 判断当前应用程序处于前台还是后台
     */
    public boolean isAppOnForeground() {
        boolean result = false;

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Counting pauses while the screen is off.
     */
    public boolean isScreenOn(Context context) {

        PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);

        boolean isScreenOn = pm.isScreenOn();// 如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。

        return isScreenOn;

    }


    /**
     * 小时限制Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIME_LIMIT:
                    Intent it = new Intent(ctx, ProtectEyeActivity.class);
                    // Required because the activity is started from a service, not from another
                    // activity.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                    SystemSettingHelper.setTimeOfLock(ctx, System.currentTimeMillis());
                    break;
            }
        }
    };
}
