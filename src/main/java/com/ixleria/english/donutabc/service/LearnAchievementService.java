/*
 * Counts the seconds the user spends with this app in the foreground on an in-app screen. The
 * running total and its day are kept in the default shared preferences under learn_time and
 * learn_date. A timer ticks once a second, and the count resets on a new day or in the first ten
 * seconds after midnight. Once the total passes 1800 seconds (30 minutes), the service marks
 * achievement 12 in the local database and stops itself, and stopping cancels the timer.
 */
package com.ixleria.english.donutabc.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.util.Debug;

import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台服务：学习成就
 */
public class LearnAchievementService extends Service {

	private TimerTask task;
	private Timer timer;
	private ActivityManager activityManager;
	private String packageName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Debug.e("LearnAchievementService onStartCommand");
		packageName = getPackageName();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The null check keeps repeated start calls from creating extra timers, each of which
		// would add its own second per tick.
		if (timer == null && task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					// 读取偏好
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(LearnAchievementService.this);
					// A tick that fails either check is simply skipped: nothing is counted or
					// reset.
					if (isAppOnForeground() && isShowingPlayActivity()) {
						int learn_time = sp.getInt("learn_time", 0);
						Calendar calendar = Calendar.getInstance();
						// Encodes the day as year*1000 plus day of year; day 61 of year Y gives
						// Y*1000+61. Since the day of year is at most 366, two days never share a
						// value.
						int today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
						// 判断是否0:00:00-0:00:10，或已是新的一天
						// 没有记录日期的旧计时算作今天的
						if (isAroundZeroHour() || sp.getInt("learn_date", today) != today) {
							// A reset stores 0 with today's date; the increment below then raises
							// only the local value to 1, so the first tick of a day is not stored.
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("learn_time", 0);
							editor.putInt("learn_date", today);
							editor.commit();
							learn_time = 0;
						} else {
							SharedPreferences.Editor editor = sp.edit();
							// The stored value and the local value after the increment below
							// agree: a stored 1800 becomes 1801 here and locally, and 1801 > 1800
							// triggers the save.
							editor.putInt("learn_time", learn_time+1);
							editor.putInt("learn_date", today);
							editor.commit();
						}
						
						if (++learn_time > 1800) {
							saveAchievementRecord();
							// stopSelf leads to onDestroy, which cancels the timer so no further
							// ticks run.
							stopSelf();
						}
						Debug.e("LearnAchievementService onStartCommand" + learn_time);
					}
				}
			};
			timer = new Timer(false);
			// Runs at once and then every 1000 ms on a non-daemon timer thread; the preference
			// commits therefore happen on that thread, not the main thread.
			timer.schedule(task, 0, 1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// the daily goal is recorded once: the counting stops with the service
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * 更新单天学习成就
	 */
	private void saveAchievementRecord() {
		// Looks up the row with index 12. If it is absent, a new model built with 12 and 1 is
		// saved. Otherwise the completed count is set to 1, not increased, so repeated saves leave
		// it at 1.
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(12);
		if (achievementDBModel == null) {
			achievementDBModel = new AchievementDBModel(12, 1);
			achievementDBControl.save(achievementDBModel);
		} else {
			achievementDBModel.setIsAchievementCompletedNum(1);
			achievementDBControl.update(achievementDBModel);
		}
	}
	
	/**
	 * 是否在前台
	 * @return
	 */
	public boolean isAppOnForeground() {
		boolean isAppOnForeground = false;
		List<RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
		if (appProcessList != null) {
			for (RunningAppProcessInfo appProcess : appProcessList) {
				// Only the main process counts: its name must equal the package name and its
				// importance must be IMPORTANCE_FOREGROUND.
				if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isAppOnForeground = true;
					break;
				}
			}
		}
		return isAppOnForeground;
	}
	
	/**
	 * 是否显示在应用内，避免点击通知栏时没有回到应用中或者播放音频再回到应用中记录时间的情况
	 */
	public boolean isShowingPlayActivity() {
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		// With no task information the time is not counted.
		if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
			return false;
		}
		RunningTaskInfo cinfo = runningTaskInfos.get(0);
		ComponentName component = cinfo.topActivity;
		String className = component.getClassName();
		if (className != null) {
			// Names are matched by substring, so any top activity whose class name contains
			// ".Launcher" or one of the entry screen names stops the count; every other top
			// activity returns true.
			if (className.contains(".Launcher")) {
				return false;
			}
			if (className.contains(".EntryFindPasswordByPhoneActivity")
					|| className.contains("EntryIntroduceActivity") 
					|| className.contains("EntryLoginActivity")
					|| className.contains("EntryRegisterActivity") 
					|| className.contains("EntrySplashActivity")
					|| className.contains("EntryVedioActivity")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 是否是凌晨
	 * @return
	 */
	public boolean isAroundZeroHour() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);
		// The window is 00:00:00 to 00:00:10 inclusive, eleven seconds, so any tick in it resets
		// the count even when the date check alone would not.
		if (hour == 0 && minute == 0 && seconds <= 10) {
			return true;
		}
		return false;
	}
}
