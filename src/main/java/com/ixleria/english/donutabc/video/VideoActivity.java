/*
 * Hosts the video screen and switches between a current-video fragment and a previous-videos
 * fragment. Static launchers store the launching Activity and a mode in static fields, then start
 * this Activity with extras. onCreate reads the extras, turns the theme's age into finishNum, and
 * posts TO_CURRENTVIEW to the handler. The handler calls changeFragment, which shows the current
 * fragment and loads either a local file or a video by id, depending on that mode. The back key
 * leaves the previous-videos fragment for the current one; from the current one it finishes the
 * Activity.
 */
package com.ixleria.english.donutabc.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

@SuppressLint("CommitTransaction")
public class VideoActivity extends BaseActivity {

	public static final String VIDEO_ID = "video_id";

	public static final String VIDEO_LOCAL_NAME = "video_name";
	public static final String VIDEO_LOCAL_PATH = "video_path";
	public static final String AV_VIDEO = "avvideo";
	public static final String AV_THEME = "avtheme";
	/**
	 * Values for witchFram: load by id, or play a local file.
	 */
	public static final int FRAM_VIDEO_ID = 1;
	public static final int FRAM_LOCAL_VIDEO = 2;

	/**
	 * Static, so the last launcher call decides the mode that changeFragment reads later; it must
	 * be set before startActivity.
	 */
	private static int witchFram = FRAM_VIDEO_ID;

	/**
	 * The Activity that launched this screen; filishframActivity finishes it.
	 */
	public static Activity framActivity = null;

	public static final String CURRENT_VIDEO_FRAGMENT = "current_video";

	public static final String PREVIOUS_VIDEO_FRAGMENT = "previous_video";

	private static final String[] fragmentTags = new String[]{
			CURRENT_VIDEO_FRAGMENT, PREVIOUS_VIDEO_FRAGMENT};

	public CurrentVideoFragment currentVideoFragment;
	public PreviousVideoFragment previousVideoFragment;
	String localName = "";
	String localPath = "";

	public void filishframActivity() {
		if (framActivity != null) {
			framActivity.finish();
		}
	}

	public void goLoginActivity() {
		EntryLoginActivity.goLoginActivity(VideoActivity.this);//登录界面
	}

	/**
	 * con is cast to Activity, so a plain Context throws here.
	 */
	public static void goCurrentVideoActivity(Context con, AVVideo avVideo, AVTheme avTheme) {
		Debug.printline("");
		VideoActivity.framActivity = (Activity) con;
		witchFram = FRAM_VIDEO_ID;
		Intent intent = new Intent(con, VideoActivity.class);
		intent.putExtra(AV_VIDEO, avVideo);
		intent.putExtra(AV_THEME, avTheme);
		con.startActivity(intent);
	}

	/**
	 * Opens a video known only by its objectId: fetches it with its "theme" pointer and hands on
	 * to the form above. An unknown id ("-1" before a video is loaded) only shows a toast.
	 */
	public static void goCurrentVideoActivity(final Context con, String videoId) {
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		query.include(AVVideo.THEME);
		query.include(AVVideo.VIDEO_PATH);
		query.getInBackground(videoId, new GetCallback<AVVideo>() {
			@Override
			public void done(AVVideo video, AVException e) {
				AVTheme theme = video == null ? null : (AVTheme) video.getAVObject(AVVideo.THEME);
				if (e != null || theme == null) {
					Utils.toast("本期视频尚未开放，敬请期待");
					return;
				}
				goCurrentVideoActivity(con, video, theme);
			}
		});
	}

	/** Plays a downloaded video file; the fragment runs in local mode. */
	public static void goCurrentVideoActivityByLocalPath(Context con, String localName, String localPath) {
		// Only an Activity context is recorded; otherwise an earlier framActivity stays in place.
		if (con instanceof Activity) {
			VideoActivity.framActivity = (Activity) con;
		}
		witchFram = FRAM_LOCAL_VIDEO;
		Intent intent = new Intent(con, VideoActivity.class);
		intent.putExtra(VIDEO_LOCAL_NAME, localName);
		intent.putExtra(VIDEO_LOCAL_PATH, localPath);
		con.startActivity(intent);
	}

	public static final int TO_CURRENTVIEW = 1;

	String videoId = "";
	AVVideo avVideo = null;
	AVTheme avTheme;
	/**
	 * Stays 0 unless both a video and a theme arrive in the extras.
	 */
	int finishNum = 0;

	String currentFragment = "";

	/**
	 * onCreate posts TO_CURRENTVIEW here instead of calling changeFragment directly, so the
	 * fragment transaction runs on a later turn of the main loop, after onCreate returns.
	 */
	Handler handler = new Handler() {
		@Override

		public void handleMessage(Message msg) {

			switch (msg.what) {

				case TO_CURRENTVIEW:

					changeFragment(CURRENT_VIDEO_FRAGMENT);

					break;

				default:

					break;

			}
		}

	};
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);
		ViewUtils.inject(this);
		// Resets the fragment's static progress before a new video opens.
		CurrentVideoFragment.mProcess = 0;
		localName = getIntent().getStringExtra(VIDEO_LOCAL_NAME);
		localPath = getIntent().getStringExtra(VIDEO_LOCAL_PATH);
		avVideo = getIntent().getParcelableExtra(AV_VIDEO);
		avTheme = getIntent().getParcelableExtra(AV_THEME);

		// A local video comes without AV_VIDEO and AV_THEME extras.
		if (avVideo != null && avTheme != null) {
			videoId = avVideo.getObjectId();
			Date themeDate = avTheme.getDate("updatedAt");
			Date serviceDate = App.getInstance().getServerTime();
			// elapsed time in days since the theme was last updated
			double dayNum = (serviceDate.getTime() - themeDate.getTime()) / (1000.0 * 3600 * 24);
			finishNum = getFinishNum(dayNum);
		} else if (getIntent().hasExtra(VIDEO_ID)) {
			// A video push carries only the video's id: the fragment loads it by id.
			videoId = getIntent().getStringExtra(VIDEO_ID);
			witchFram = FRAM_VIDEO_ID;
		}
		handler.sendEmptyMessage(TO_CURRENTVIEW);
	}

	/**
	 * The curve is piecewise: the parts meet at 2 on day 1, 5 on day 2 and 10 on day 3, and then
	 * it grows by 0.1 a day. The result is scaled by 10000 and truncated: 0.5 days gives 15000,
	 * and 10 days gives 107000. A negative age, such as -1, gives -60000.
	 */
	private int getFinishNum(double dayVal) {
		double yval = 0;
		if (dayVal < 1) {
			yval = -2 * dayVal * dayVal + 4 * dayVal;
		} else if (dayVal < 2) {
			yval = -2 * dayVal * dayVal + 9 * dayVal - 5;
		} else if (dayVal < 3) {
			yval = -2 * dayVal * dayVal + 15 * dayVal - 17;
		} else {
			yval = 0.1 * dayVal + 9.7;
		}
		return (int) (yval * 10000);
	}

	@Override

	protected void onDestroy() {//摧毁ACTIVITY

		currentFragment = null;
		super.onDestroy();
	}

	/**
	 * The new id is used only while witchFram is FRAM_VIDEO_ID.
	 */
	public void goCurrentVideoFragment(String videoId) {

		this.videoId = videoId;
		changeFragment(CURRENT_VIDEO_FRAGMENT);

	}

	public void goPreViousVideoFragment() {

		changeFragment(PREVIOUS_VIDEO_FRAGMENT);

	}

	public void changeFragment(String fragmentTag) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(fragmentManager, transaction);
		if (fragmentTag.compareTo(CURRENT_VIDEO_FRAGMENT) == 0) {
			// The fragment is built once, with the videoId, finishNum and theme of that moment.
			// Later calls reuse it and only call initVideoData* again.
			if (currentVideoFragment == null) {
				currentVideoFragment = new CurrentVideoFragment(videoId, finishNum, this, avTheme);
				if (!currentVideoFragment.isAdded()) {
					transaction.add(R.id.video_activity_fragment_container, currentVideoFragment, CURRENT_VIDEO_FRAGMENT);
				}
			}
			transaction.show(currentVideoFragment);

			Debug.printline("" + witchFram);

			if (witchFram == FRAM_LOCAL_VIDEO) {

				currentVideoFragment.initVideoDataByLocalVideo(localName, localPath);
			} else if (witchFram == FRAM_VIDEO_ID) {
				// Without a network, only the dialog is shown and no data loads.
				if (AppUtils.checkNetWork())
					currentVideoFragment.initVideoDataById(videoId);
				else {

					NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(VideoActivity.this);
					dialog.show();
				}
			}
		} else if (fragmentTag.compareTo(PREVIOUS_VIDEO_FRAGMENT) == 0) {
			if (previousVideoFragment == null) {
				previousVideoFragment = new PreviousVideoFragment();
				transaction.add(R.id.video_activity_fragment_container, previousVideoFragment, PREVIOUS_VIDEO_FRAGMENT);
			}
			transaction.show(previousVideoFragment);
		}
		// onKeyDown reads this. Callers must pass the constant fields themselves, because
		// onKeyDown compares them with ==.
		currentFragment = fragmentTag;
		transaction.commit();
	}

	private void hideFragments(FragmentManager fragmentManager, FragmentTransaction transaction) {
		for (int i = 0; i < fragmentTags.length; i++) {

			Fragment fragment = fragmentManager.findFragmentByTag(fragmentTags[i]);
			if (fragment != null && fragment.isVisible()) {
				transaction.hide(fragment);
			}
		}
	}

	@Override

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (currentFragment == CURRENT_VIDEO_FRAGMENT) {
				// OpenCourseActivity opens only when a theme came in. The Activity then finishes,
				// and the key still goes to super.
				if (avTheme != null) {
					OpenCourseActivity.goOpenCourseActivity(this, avTheme, avVideo);
				}
				finish();
			} else if (currentFragment == PREVIOUS_VIDEO_FRAGMENT) {
				// Returning true consumes the back key, so the Activity stays open.
				goCurrentVideoFragment(videoId);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	public void onEventMainThread(NoneEvent event) {

	}

	//友盟start
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the Umeng analytics session covers only the time
		// the screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
		// Hands permission results to PermissionsManager, which notifies the listeners registered
		// with it.
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}
	//友盟end
}
