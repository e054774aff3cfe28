/*
 * Plays one course unit's song video full screen, then moves the learner on. onCreate copies
 * level, unit and step from the Intent into static fields and runs a background task that finds
 * the MP4 inside the unit's archive; if found, the MediaPlayer prepares it asynchronously and
 * onPrepared starts playback on the display attached in surfaceCreated. Normal completion records
 * progress and opens CourseGameAcitvity at the next step, while a missing video shows a toast,
 * records progress and finishes. The MediaController drives the player through this activity's
 * MediaPlayerControl methods, whose playback calls act only once mIsPrepared is set.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

@SuppressLint("HandlerLeak")
public class VipVedioActivity extends Activity implements MediaController.MediaPlayerControl,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback{

	private MediaPlayer player;
	private MediaController controller;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	/**
	 * False until onPrepared, and also set true when no video was found; getCurrentPosition,
	 * getDuration, isPlaying, pause, seekTo and start check it so the player is not driven before
	 * preparation or after onDestroy.
	 */
	private boolean mIsPrepared;
	/**
	 * Set by onError so that the onCompletion call following an error neither records progress nor
	 * opens the next step.
	 */
	private boolean iserror =false;
	private int vWidth, vHeight;
	private ImageButton backbtn;
	private int mCurrentBufferPercentage;
	/**
	 * Static because the static getVideoPath and the handler read them; they hold the values from
	 * the most recent onCreate.
	 */
	private static int level;
	private static int unit;
	private static int step;

	public static final int MSG_FINISH_SELF=1;//结束自身，返回课程界面
	public static final int MSG_START_NEXT=2;//自动跳至下一星级
	/**
	 * MSG_START_NEXT shows the toast, then MSG_FINISH_SELF records progress and finishes 1 s later.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_START_NEXT:
				Utils.tostSadFace("还没有上传本单元歌曲");
				this.sendEmptyMessageDelayed(MSG_FINISH_SELF, 1000);
				break;
			case MSG_FINISH_SELF:
				CourseGameAcitvity.updateCourseProgress(level, unit, step, 0, 0, 0);
				finish();
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vip_video);
		backbtn = (ImageButton)findViewById(R.id.vip_video_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});
		surfaceView = (SurfaceView) findViewById(R.id.video_surface);
		holder = surfaceView.getHolder();
		holder.addCallback(VipVedioActivity.this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setScreenOnWhilePlaying(true);
		player.setOnBufferingUpdateListener(this);
		controller = new MediaController(this);		


		Intent intent = getIntent();
		// Missing extras default to 1, so an Intent without them plays level 1, unit 1.
		level = intent.getIntExtra("level", 1);
		unit = intent.getIntExtra("unit", 1);
		step = intent.getIntExtra("step", 1);
		Debug.printline("level:" + level+"-unit:"+unit+"-step:"+step);
		new NetAsyncTask(this){
			String uri="";
			@Override
			protected void doInBack() throws Exception {
				// getVideoPath returns an empty string when the archive cannot be read or holds no
				// match, which onPost handles like a failure.
				uri =getVideoPath();
			}

			@Override
			protected void onPost(Exception error) {
				if(error==null) {
					if(!uri.equals("")) {
						Uri vedioPath = Uri.parse(uri);
						try {
							player.setDataSource(VipVedioActivity.this, vedioPath);
							// prepareAsync returns at once; onPrepared later sets mIsPrepared and
							// starts playback, so the reset below keeps the controls inactive
							// until then.
							if (!mIsPrepared) {
								player.prepareAsync();
							}
							Debug.v("Next:::", "surfaceDestroyed called");
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mIsPrepared = false;
						mCurrentBufferPercentage = 0;
						// Attached while mIsPrepared is false, so the controller starts disabled
						// and onPrepared enables it.
						attachMediaController();
					}
					else {
						// With no video the flag is still set and MSG_START_NEXT ends the
						// activity; an exception from the background task takes the same path
						// below.
						mIsPrepared = true;
						handler.sendEmptyMessage(MSG_START_NEXT);
					}
				}
				else{
					mIsPrepared = true;
					handler.sendEmptyMessage(MSG_START_NEXT);
				}
			}
		}.execute();

	}

	public static String getVideoPath() {
		String videoPath = "";
		// For level 2, unit 3 the archive is src_level_2_unit_3.donut under the unit resource
		// path, and the MP4 is looked up in res/pub_element/L2U3/song inside it; exceptions are
		// printed and leave the result empty.
		String finder  = "res/pub_element/L"+level+"U"+unit+"/song";//压缩包内歌曲视频所在目录
		String fileName = "src_level_"+level+"_unit_"+unit+".donut";
		String path = PathUtils.getUnitResPath() + fileName;
		Debug.printline(path);
		Debug.printline(fileName);
		try {
			videoPath = PathUtils.getZipFileEndWithMP4(path,finder);
		} catch (ZipException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return videoPath;
	}


	/** MediaController绑定MediaPlayer */
	private void attachMediaController() {
		if (player != null && controller != null) {
			controller.setMediaPlayer(this);
			controller.setAnchorView(surfaceView);
			controller.setEnabled(mIsPrepared);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Debug.printline("Play Over:::onComletion called");
		// Returning false from onError makes MediaPlayer call onCompletion, so this check
		// separates a finished song from a failed one.
		if(!iserror){
			CourseGameAcitvity.updateCourseProgress(level, unit, step, 0, 0, 0);//更新本单元歌曲学习进度
			Intent intent = new Intent(VipVedioActivity.this, CourseGameAcitvity.class);
			intent.putExtra("level", level);
			intent.putExtra("unit", unit);
			// The next activity opens one step later: step 4 leads to step 5 in the same level and
			// unit.
			int steptemp =step+1; 
			intent.putExtra("step", steptemp);

			Debug.printline(""+level+unit+steptemp);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Debug.printline("surfaceChanged");

	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Uses the holder field taken in onCreate, which is the same holder this callback
		// receives.
		player.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

		Debug.printline("surfaceDestroyed");

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Debug.printline("onVideoSizeChanged");

	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		
		Debug.printline("onSeekComplete");
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		mIsPrepared = true;
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		// Sizes the surface buffer to the video's pixel size before playback starts.
		holder.setFixedSize(vWidth, vHeight);
		if (controller != null) {
			controller.setEnabled(true);
		}
		player.start();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Debug.printline("onError called");
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Debug.printline("MEDIA_ERROR_SERVER_DIED");
			break;
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Debug.printline("MEDIA_ERROR_UNKNOWN");
			break;
		default:
			break;
		}
		iserror =true;
		this.finish();

		return false;
	}

	@Override
	public boolean canPause() {
		
		
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		
		return true;
	}

	@Override
	public boolean canSeekForward() {
		
		return true;
	}

	@Override
	public int getBufferPercentage() {
		
		// Reports the last percentage from onBufferingUpdate, 0 before any update.
		return player != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public int getCurrentPosition() {
		
		return player != null && mIsPrepared ? player.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		
		// -1 tells the controller the duration is unknown while not prepared.
		return player != null && mIsPrepared ? player.getDuration() : -1;
	}

	@Override
	public boolean isPlaying() {
		
		return player != null && mIsPrepared ? player.isPlaying() : false;
	}

	@Override
	public void pause() {
		
		if (player != null && mIsPrepared && player.isPlaying())
			player.pause();

	}

	@Override
	public void seekTo(int msec) {
		if (player != null && mIsPrepared) {
			player.seekTo(msec);
		}

	}

	@Override
	public void start() {
		if (player != null && mIsPrepared) {
			player.start();
		}

	}

	/**
	 * KEYCODE_BACK、KEYCODE_MENU、KEYCODE_VOLUME_UP、
	 * KEYCODE_VOLUME_DOWN、KEYCODE_CALL、KEYCODE_ENDCALL<br>
	 * 这几个键交给系统处理；耳机键切换播放/暂停，其他键切换控制条显示
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before preparation every key goes straight to the default handling. Afterwards the
		// listed system keys keep their default behaviour, the headset button toggles play and
		// pause with the controller shown only while paused, and any other key toggles the
		// controls and still falls through to the default handling.
		if (mIsPrepared) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_MENU
					|| keyCode == KeyEvent.KEYCODE_CALL
					|| keyCode == KeyEvent.KEYCODE_ENDCALL) {
				return super.onKeyDown(keyCode, event);
			}
			if (player != null && controller != null) {
				if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
					if (player.isPlaying()) {
						pause();
						controller.show();
					} else {
						start();
						controller.hide();
					}
					return true;
				} else {
					toggleMediaControlsVisiblity();
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Playback pauses and resumes with the activity through the guarded pause and start, and
		// each onPageStart is matched by an onPageEnd for the analytics page.
		this.pause();
		Debug.printline("onPause");
		MobclickAgent.onPageEnd("Vip视频");
		super.onPause();
	}

	@Override
	protected void onResume() {
		this.start();
		Debug.printline("onResume");
		MobclickAgent.onPageStart("Vip视频");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cleared before release because player stays non-null afterwards; the guarded control
		// methods then skip the released player.
		mIsPrepared = false;
		if (player != null) {
			player.release();
		}
		super.onDestroy();
	}

	private void toggleMediaControlsVisiblity() {
		// The back button is shown and enabled only together with the controls, and hidden with
		// them.
		if (controller.isShowing()) {

			controller.hide();
			backbtn.setEnabled(false);
			backbtn.setVisibility(View.GONE);
		} else {

			controller.show();
			backbtn.setEnabled(true);
			backbtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		
		mCurrentBufferPercentage = percent;
	
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		if (mIsPrepared && player != null && controller != null) {
			toggleMediaControlsVisiblity();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only ACTION_UP toggles, so one tap toggles the controls once rather than on each move
		// event.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mIsPrepared && player != null && controller != null) {
				toggleMediaControlsVisiblity();
			}
		}
		return false;
	}

	public void closeAppDialog(){

	}
	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}
}
