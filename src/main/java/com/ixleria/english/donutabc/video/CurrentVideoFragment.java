/*
 * Runs a video page: it fetches a video record, prepares a MediaPlayer on a timer thread, draws it
 * on a SurfaceView, and shows the video's comments in a pull-to-refresh list below. Server results
 * arrive as EventBus events in onEventMainThread, and each result starts the next request: the
 * video, then its hot posts, then regular posts and the post count. Timer threads and MediaPlayer
 * callbacks pass UI work to mHandler through addEvent. Playback control is spread over shared
 * flags (isPaused, isChanging, mbStart) and a static player state. The 100 ms tick, the seek
 * callbacks and the touch handlers all read and write these flags, so a change to one path must
 * keep the others in step.
 */
package com.ixleria.english.donutabc.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.dialog.G4G3NotificationDialog;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;
import com.ixleria.english.donutabc.ui.video.PostsListAdapter;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The host activity must be a VideoActivity, because the login dialog and the pull-to-refresh
 * handler cast to it. Much of the state is static: player state, screen scale, the finish flag and
 * the source tables. A second instance would share these values with the first.
 */
@SuppressLint({ "ValidFragment", "NewApi" })
public class CurrentVideoFragment extends BaseFragment {
	// Registered in onCreate and unregistered in onDestroy, so VideoPageEvent results reach this
	// fragment only between those two calls.
	private EventBus eventBus = EventBus.getDefault();
	@ViewInject(R.id.advertisement_img)
	private ImageView advertisement_image;
	@ViewInject(R.id.advertisement_layout)
	private RelativeLayout advertisement_layout;
	@ViewInject(R.id.btn_play)
	private Button m_btn_play;
	@ViewInject(R.id.btn_fullscreen)
	private Button m_btn_fullscreen;
	@ViewInject(R.id.videoview)
	private SurfaceView m_video_view;
	@ViewInject(R.id.videobar)
	private SeekBar m_video_bar;
	// This and the other LayoutParams fields hold the objects read from the inflated layout in
	// initVideoView. fullScreen replaces them with new ones, and deFullScreen and the fullscreen
	// button put these saved objects back.
	private RelativeLayout.LayoutParams m_video_view_params = null;
	@ViewInject(R.id.video_progressbar)
	private ProgressBar loadDlg;

	@ViewInject(R.id.voicebar)
	private SeekBar m_video_voice;
	@ViewInject(R.id.video_txt_time)
	private TextView m_video_time;
	@ViewInject(R.id.video_voice_num)
	private TextView m_voice_num;
	private RelativeLayout m_video_header_layout;
	@ViewInject(R.id.post_view_no_post)
	private TextView no_post_textview;
	@ViewInject(R.id.video_center_layout)
	private RelativeLayout m_video_center_layout;
	@ViewInject(R.id.video_center_bottom_layout)
	private RelativeLayout m_video_center_bottom_layout;
	private RelativeLayout.LayoutParams m_video_center_params = null;
	private RelativeLayout.LayoutParams m_video_center_bottom_params = null;
	@ViewInject(R.id.posts_view_type_3)
	private View currentVideoCenterLayout;
	private RelativeLayout.LayoutParams m_video_postview_bottom_params = null;
	private RelativeLayout.LayoutParams m_advertisment_params = null;
	@ViewInject(R.id.postsview_bottomlayout)
	private View postsInputBottom;
	@ViewInject(R.id.posts_editview_root)
	private View postsInputView;
	@ViewInject(R.id.posts_input_inputview)
	private EditText postsInputViewET;
	private RelativeLayout.LayoutParams m_video_postview_bottom_input_params = null;
	private RelativeLayout.LayoutParams m_video_headerLayout_params = null;
	private RelativeLayout.LayoutParams m_video_potsnumber_params = null;
	private RelativeLayout.LayoutParams m_video_pos_list_params = null;
	private RelativeLayout.LayoutParams m_no_post_params = null;

	@ViewInject(R.id.postsview_inputbanner)
	private View bottombanner;
	// onVideoEvent adds chapter rows only while mData is non-null, and it notifies mDataAdapter
	// only while that is non-null.
	private List<ChapterItemData> mData = null;
	public ChapterViewListAdapter mDataAdapter = null;
	@ViewInject(R.id.previous_txt_label)
	private TextView previous_txt_label;

	private Activity parentActivity;
	public View mRootView;
	private MediaPlayer m_player = null;
	private SurfaceHolder m_video_holder;
	// Set in loadParameters. The volume seek bar's progress is scaled into the range 0 to
	// maxVolume before it is sent to this manager.
	private AudioManager am = null;
	private int maxVolume = 0;
	// Size of the last video list passed to onVideoEvent.
	private int mVideoSize = 0;
	public SeekBarChangeEvent seekBarChangeEvent;

	// True from the start of a progress-bar drag until the seek completes with the player running.
	// While it is true, the 100 ms tick does not write the bar or restart the player, so the thumb
	// stays where the user put it.
	private boolean isChanging = false;
	// Marks that isChanging was raised by a drag. MSG_CHANGING_FALSE clears isChanging only when
	// this flag is set.
	private boolean isTrackingCauseSeekTo = false;
	// This flag and the next are a handshake between onStartTrackingTouch and onStopTrackingTouch.
	// They make sure the seek on release runs once, whichever callback sees both halves.
	private boolean isStartTrackingTouch = false;
	private boolean isStopTrackingTouch = false;
	// 视频参数相关
	private boolean isPaused = false;
	private boolean beforePaused = false;
	private boolean isSlideQuickMove = false;
	private boolean isFullScreen = false;
	private boolean isSurfaceCreated = false;
	private int mNocreateSurfaceCount = 0;
	public boolean mbDisplayDelete = false;
	// Id of the video on screen. The value "-1" turns off finish detection in the progress
	// listener.
	private String currentVidowId = "";
	private PostsListAdapter mAdapter;
	Drawable likeon;
	Drawable likeoff;
	@ViewInject(R.id.current_video_like_btn)
	private Button likevideoBtn;
	@ViewInject(R.id.current_video_watch_number)
	private TextView watchNum_tv;
	@ViewInject(R.id.current_video_share)
	private Button sharebtn;
	// mListItems backs the adapter and holds the hot posts followed by each loaded page.
	// mListItemNew collects only the regular pages. The size of mListItems is the offset used for
	// the next page request.
	private LinkedList<AVVideoPost> mListItemNew;
	private LinkedList<AVVideoPost> mListItems;
	@ViewInject(R.id.video_post_new_list)
	private PullToRefreshListView mPullRefreshListView;

	@ViewInject(R.id.posts_view_intput_btn)
	private TextView inputBtn;
	@ViewInject(R.id.postsview_posts_number)
	private TextView videoPostsNumber;
	private Button backBtn;
	HeaderClickEvent event;
	private Timer timer;
	final int MAX_TIMER_TICK = 100;
	int timerTick;
	private ArrayList<String> names;
	// m_PlayerTimer runs the load task from playVideoById. m_Timer runs the 100 ms progress tick
	// set up by initPlayer. onDestroy cancels both.
	Timer m_PlayerTimer;
	TimerTask m_PlayerTimerTask;
	private Timer m_Timer;
	private TimerTask m_TimerTask;

	public static final int CAMERA_WIDTH = 800;
	public static final int CAMERA_HEIGHT = 480;

	public static final int DESIGN_CHAPTER_NUMBER = 10;
	public static final int MAX_CHAPTER_NUM = 100;
	public static final int APP_TYPE_GAME_VERSION = 0;
	public static final int APP_TYPE_SOFT_VERSION = 1;
	// Set by loadParameters with the longer screen side as width, so fullScreen always sizes for
	// landscape.
	public static int mTrueWidth;
	public static int mTrueHeight;
	// Scale factors computed in setScreenPara from the screen against a 1024x768 reference.
	public static float SCALE_REAL_X = 1.0f;
	public static float SCALE_REAL_Y = 1.0f;
	// Static player state that gates the tick, the surface callback and onPause/onResume. Only
	// setPlayerState writes it.
	public static int m_playerState;
	// Duration in ms, read when the bar is initialized. It is used as the right half of the time
	// label.
	public static int mVideoTime;
	// Chapter number counted from 1. The play button reads mLastPlay at index mCurrChapter - 1.
	public static int mCurrChapter;
	public static int mRangeLeft;
	public static int mRangeTop;
	public static float mdX;
	public static float mfDM;
	public static float mfDMDefault;
	public static boolean mbSpecialDev;
	public static float mViewSlideX;
	public static float mViewSlideY;
	// Static guard so the finish reward fires once. onCreateView resets it, and setVideoFinished
	// sets it.
	public static boolean hasSetFinished = false;
	// Saved play position per chapter, with MAX_CHAPTER_NUM (100) slots, all zeroed in
	// initVideoView and whenever onResume rebuilds the surface.
	public static int[] mLastPlay;
	public static int mCapacity;
	// Position in ms that MSG_INIT_VIDEOBAR seeks to. onPause saves it and playVideoById resets it
	// to 0, so a new video starts from the beginning.
	public static int mProcess;
	public static int mAppType = APP_TYPE_SOFT_VERSION;
	private static AVResultReport resultReport = null;
	// When true, the next seek completion calls startPlayer. Set from bStart in onPrepared and by
	// the drag handlers before they seek.
	public static boolean mbStart;
	public static boolean mbBuffer;
	// Both tables are indexed by the video's order minus one, so orders must lie in 1 to 100.
	public static final String[] mSource = new String[100];
	public static final String[] mId = new String[100];
	public static String mSourceUrl = null;
	// Only NULL, NOTPREPARED, PREPARED and READYTOPLAY are set in this class. A load moves through
	// them in that order.
	public static final int PLAYER_STATE_NULL = 0;
	public static final int PLAYER_STATE_NOTPREPARED = 1;
	public static final int PLAYER_STATE_PREPARED = 2;
	public static final int PLAYER_STATE_READYTOPLAY = 3;
	public static final int PLAYER_STATE_STARTED = 4;
	public static final int PLAYER_STATE_PAUSED = 5;
	public static final int PLAYER_STATE_COMPELETE = 6;
	public static CurrentVideoFragment mSelf = null;
	public static Context mContext = null;
	// mbDisplayVideoBar tracks whether the control bar is showing. mbDisplayTick counts pending
	// hide requests; each interaction adds one and schedules one decrement 5 s later.
	boolean mbDisplayVideoBar;
	int mbDisplayTick;
	private AVVideo currentVideo;
	// Video count filled by a background thread in initVideoDataById. nextVideo wraps the order
	// when it passes this total.
	private int totalnumber;
	private boolean islikeThisVideo;
	private int currentVideoTime;// 视频的观看时长
	private int currentOrder;// 本期视频的顺序
	public ImageView mViewImageView;
	// Counts whole seconds while the page is in the foreground. It starts 1 s after
	// onActivityCreated and repeats every second, so 90 visible seconds give 90. onDestroy passes
	// the total to updateVideoTime.
	private TimerTask task = new TimerTask() {
		public void run() {
			if (isForeground) {
				currentVideoTime++;
			}
		}
	};
	private boolean isForeground = false;// 标识视频页是否在前台
	private boolean isResume = false;
	private boolean isBack = false;
	private AVAds avAds = null;
	// Waiting dialog shown while a post is saved. The save callback dismisses it on success and on
	// failure.
	private Dialog mDialog;
	// Set by initVideoDataByLocalVideo. It turns off share, post and like, and it makes nextVideo
	// and startVideoFramThemeVideo finish the activity.
	public boolean isLocal;

	// Created when the fragment is constructed, so messages posted through addEvent from timer and
	// player threads run on that thread's looper. This keeps view updates off the worker threads.
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case VideoMessage.MSG_SHOW_VOICE_BAR:
					Debug.print("msg_show_gone!");
					m_video_voice.setVisibility(View.VISIBLE);
					m_voice_num.setVisibility(View.VISIBLE);
					break;
				case VideoMessage.MSG_HIDE_VOICE_BAR:
					Debug.print("msg_hide_gone!");
					m_video_voice.setVisibility(View.INVISIBLE);
					m_voice_num.setVisibility(View.INVISIBLE);
					break;
				// A message with what 3 moves on to the next video.
				case 3:
					nextVideo();
					break;
				case VideoMessage.MSG_INIT_VIDEOBAR:
					// 播放器准备好且画面已创建后初始化进度条
					Debug.print("init videobar");
					// The display is attached only when the surface is valid. This message is
					// posted by whichever comes last: the surface being created or the player
					// being prepared.
					if (m_video_holder.getSurface().isValid()) {
						m_player.setDisplay(m_video_holder);
					}
					mVideoTime = m_player.getDuration();
					m_video_time.setText(Pub.getTime(m_player.getCurrentPosition())
							+ "/" + Pub.getTime(m_player.getDuration()));
					setPlayerState(PLAYER_STATE_READYTOPLAY);
					m_btn_play.setEnabled(true);
					// This seek ends in onSeekComplete, which calls startPlayer when mbStart is
					// set. That is how the first start after a load or a surface rebuild happens.
					m_player.seekTo(mProcess);
					break;
				case VideoMessage.MSG_PORTRAIT_FULLSCREEN:
					fullScreen();
					break;
				case VideoMessage.MSG_CHANGING_FALSE:
					if (isTrackingCauseSeekTo) {
						isChanging = false;
						isTrackingCauseSeekTo = false;
					}
					break;
				case VideoMessage.MSG_HIDE_VIDEO_BAR:
					Debug.print("mbdisplaytick is:" + mbDisplayTick);
					// The bar hides only when the count reaches zero. For example, taps at 0 s and
					// 3 s raise it to 2; the decrements at 5 s and 8 s bring it to 0, so the bar
					// hides 5 s after the last tap.
					mbDisplayTick--;
					if (mbDisplayTick == 0) {
						hideVideoBar();
					}
					break;
				case VideoMessage.MSG_CHANGEBACK_TOSENSOR:
					// Restores sensor orientation after a forced rotation, so turning the device
					// can change the layout again.
					parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					break;
				case VideoMessage.PLAY_LOCAL_VIDEO: {
					Bundle data = msg.getData();
					String videoName = data.getString("videoName");
					String videoPath = data.getString("videoPath");
					Debug.printline(videoName + ":" + videoPath);
					playVideoByLocalVideo(videoName, videoPath);
					break;
				}
				default:
					break;
			}
		}
	};

	// Used when the system recreates the fragment. That path sets no video id, finish count,
	// parent or theme.
	public CurrentVideoFragment() {
	};

	// finishNum is added to the watch count shown in playVideoById.
	public CurrentVideoFragment(String videoId, int finishNum,
			Activity parent) {
		this.parent = parent;

		currentVidowId = videoId;
		this.finishNum = finishNum;
	}
	public CurrentVideoFragment(String videoId, int finishNum,
			Activity parent, AVTheme currentTheme) {
		this.parent = parent;

		currentVidowId = videoId;
		this.finishNum = finishNum;

		this.currentTheme = currentTheme;

	}

	// Passed to OpenCourseActivity when the back button is pressed.
	AVTheme currentTheme;
	public CurrentVideoFragment(String videoId, Activity parent) {
		this.parent = parent;
		currentVidowId = videoId;
	}
	Activity parent;
	private int finishNum;// 视频全部的完成数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_current_video_new,
				container, false);
		// Fills every @ViewInject field and binds the @OnClick method. It must run before any of
		// those views are used.
		ViewUtils.inject(this, rootView);
		mRootView = rootView;
		backBtn = (Button) rootView.findViewById(R.id.current_btn_back);
		m_video_header_layout = (RelativeLayout) rootView
				.findViewById(R.id.current_video_top_layout);

		mViewImageView = (ImageView) rootView.findViewById(R.id.videoimageview);
		mViewImageView.setVisibility(View.INVISIBLE);

		event = new HeaderClickEvent();
		backBtn.setOnClickListener(event);
		// Resets the static finish guard, so each new view can award completion once.
		hasSetFinished=false;
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The steps below run in order. initVideoView needs parentActivity and registers the
		// surface callback. initPostView creates the lists before any post events arrive.
		// initPlayer(true) creates the player whose first seek completion will start playback.
		parentActivity = getActivity();


		seekBarChangeEvent = new SeekBarChangeEvent();
		timerTick = 0;

		names = new ArrayList<String>();
		m_PlayerTimer = new Timer();
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
		// State NULL stops a surface created before any video is loaded from posting
		// MSG_INIT_VIDEOBAR.
		setPlayerState(PLAYER_STATE_NULL);
		// The home page result comes back as event type 9, which sets the BBS flags used by the ad
		// click.
		HomePageService.getHomePage();
		initVideoView();
		initPostView();
		initPlayer(true);
		setVideoClassStr();
		VideoService.getVideoTable();

	}

	/**
	 * 加载视频区广告图片
	 */
	private void setVideoClassStr() {
		// From the video ads, only those with publishType 0 are kept, and the first of them is
		// shown. An error, an empty result or no match leaves the ad image as laid out.
		FindCallback<AVAds> findCallback=new FindCallback<AVAds>() {
			@Override
			public void done(List<AVAds> list, AVException e) {
				if(e==null&&list.size()>0){
					List<AVAds> newList=new ArrayList<AVAds>();

					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getInt("publishType")==0){
							newList.add(list.get(i));
						}
					}
					if(newList.isEmpty()){
						return;
					}
					AVAds avAds=newList.get(0);
					CurrentVideoFragment.this.avAds=avAds;
					AVFile avFile=avAds.getAVFile("showPic");
					if(avFile!=null){
						String url=avFile.getUrl();
						BitmapUtils bitmapUtils=new BitmapUtils(parentActivity);
						bitmapUtils.configMemoryCacheEnabled(true);
						bitmapUtils.configDefaultAutoRotation(true);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_adverment_load);
						bitmapUtils.configDefaultLoadingImage(R.drawable.video_adverment_load);
						BitmapLoadCallBack<ImageView> callBack=new BitmapLoadCallBack<ImageView>() {

							@Override
							public void onLoadCompleted(ImageView container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {

								advertisement_image.setImageBitmap(bitmap);
								// The click listener is attached only after the image loads. avAds
								// is set by then, so the ad branch of HeaderClickEvent can read
								// it.
								advertisement_image.setOnClickListener(new CurrentVideoFragment.HeaderClickEvent());
							}
							@Override
							public void onLoadFailed(ImageView container,
									String uri, Drawable drawable) {
								// On failure only the placeholder background is set and no click
								// listener is attached.
								advertisement_image.setBackgroundResource(R.drawable.video_adverment_load);
							}
						};

						bitmapUtils.display(advertisement_image, url, callBack);
					}
				}
			}
		};

		AdsService.findVideoAds(findCallback);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus.register(this);
	}

	/**
	 * 设置视频完成
	 */
	private void setVideoFinished() {
		// Sets the static guard before the theme call, so repeated progress updates near the end
		// do not award twice.
		hasSetFinished = true;
		Debug.e("CurrentVideoFragment======setVideoFinished");
		ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);

	}

	@Override
	public void onDestroy() {

		/**
		 * 发送视频观看时间
		 */
		updateVideoTime(currentVideoTime);
		if (m_player != null) {
			m_player.stop();
			// The player is stopped on the main thread and released on a separate thread.
			new Thread() {
				public void run() {
					m_player.release();
				}
			}.start();
		}

		// Cancels every task and timer so no tick or load task touches the player after the
		// fragment is gone.
		if (m_TimerTask != null) {
			m_TimerTask.cancel();
			m_TimerTask = null;
		}

		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = null;
		}

		if (m_PlayerTimerTask != null) {
			m_PlayerTimerTask.cancel();
			m_PlayerTimerTask = null;
		}

		if (m_PlayerTimer != null) {
			m_PlayerTimer.cancel();
			m_PlayerTimer = null;
		}

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
		eventBus.unregister(this);
	}

	@Override
	public void onPause() {
		beforePaused = true;
		mNocreateSurfaceCount = 2;
		// Pauses only a prepared player that is playing. isPaused is then set so onResume restarts
		// it.
		if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED
				&& m_player.isPlaying()) {
			Debug.print("player pause");
			m_player.pause();
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_play));
			mViewImageView.setVisibility(View.VISIBLE);
			isPaused = true;
			beforePaused = false;
		}
		if (m_player != null) {
			// Saves the position so MSG_INIT_VIDEOBAR can seek back to it if the surface is
			// rebuilt.
			mProcess = m_player.getCurrentPosition();
		}
		super.onPause();
		MobclickAgent.onPageEnd("视频页面");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		// Any pause, whether made by onPause or by the user, is resumed here when the player is
		// loaded.
		if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED
				&& isPaused) {
			if (m_video_holder.getSurface().isValid()) {
				m_player.start();
			} else {
				// The surface is gone, so the callback is registered again. surfaceCreated will
				// then post MSG_INIT_VIDEOBAR, which reattaches the display and seeks to mProcess.
				// The per-chapter positions are zeroed as well.
				m_video_holder = m_video_view.getHolder();
				m_video_holder.addCallback(myCallBack);
				m_video_holder.setSizeFromLayout();
				m_video_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				mCapacity = MAX_CHAPTER_NUM;
				mLastPlay = new int[mCapacity];
				for (int i = 0; i < mLastPlay.length; i++)
					mLastPlay[i] = 0;
			}
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_stop));
			mViewImageView.setVisibility(View.INVISIBLE);
			isPaused = false;
		}
		// Lets the one-second task count time again.
		isForeground = true;
		super.onResume();
		MobclickAgent.onPageStart("视频页面");
		MobclickAgent.onResume(getActivity());

		ShareCenter.getShareCenter().setIsSharing(false);
	}

	// 记录播放进度
	public void recordProcess() {
		Debug.print("record process!!");
		// Writes slot i to the row whose id is i + 1; for example, slot 0 goes to id "1". All
		// mCapacity slots are written, including zeros.
		for (int i = 0; i < mCapacity; i++) {
			DBManager.UpdateTableData("lastplay_table",
					new String[] { "playprocess" },
					new String[] { "" + mLastPlay[i] }, new String[] { "id" },
					new String[] { "" + (i + 1) });
		}
	}

	public void initVideoDdataByRaw() {
		Debug.printline("");
		mHandler.sendEmptyMessageDelayed(VideoMessage.PLAY_DEFAULT_VIDEO, 100);
	}

	public void initVideoDataByLocalVideo(String videoName, String videoPath) {
		isLocal = true;
		// The bundle keys must match the ones the PLAY_LOCAL_VIDEO case reads. The 100 ms delay
		// lets the message run after the current handler work.
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("videoName", videoName);
		data.putString("videoPath", videoPath);
		msg.setData(data);
		msg.what = VideoMessage.PLAY_LOCAL_VIDEO;
		mHandler.sendMessageDelayed(msg, 100);

	}

	public void initVideoDataById(String videoid) {
		currentVidowId = videoid;
		// Any network type other than 4 shows a confirm dialog first. OK loads the video and
		// cancel finishes the activity.
		if (NetWorkUtils.getNetWorkType(App.ctx) != 4) {
			G4G3NotificationDialog dialog = new G4G3NotificationDialog(parent);
			dialog.setOkonClick(new G4G3NotificationDialog.G4G3DialogOnClickListener() {

				@Override
				public void onClick(G4G3NotificationDialog dialog) {
					VideoService.getOneVideoById(currentVidowId);
				}
			});
			dialog.setCancleOnClick(new G4G3NotificationDialog.G4G3DialogOnClickListener() {

				@Override
				public void onClick(G4G3NotificationDialog dialog) {

					getActivity().finish();
				}
			});

			dialog.show();

		}else{
			VideoService.getOneVideoById(currentVidowId);

		}

		// The old video's posts are cleared at once, so the list does not show them while the new
		// ones load.
		if (mListItemNew != null) {
			mListItemNew.clear();
		}
		if (mListItems != null) {
			mListItems.clear();
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The count call runs off the main thread. On failure totalnumber keeps its old value,
		// which is 0 before any success.
		new Thread() {
			@Override
			public void run() {
				try {
					totalnumber = VideoService.videoCount();
				} catch (AVException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	// Lets timer and player threads ask for UI work. The message runs on mHandler's thread.
	public void addEvent(int eventID) {
		Message msg = new Message();
		msg.what = eventID;
		mHandler.sendMessage(msg);
	}

	public void addEvent(int eventID, Bundle data) {
		Message msg = new Message();
		msg.what = eventID;
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// Sets the shared header's title and a left back button that finishes the activity.
	private void initHeader() {
		headerLayout.showTitle("本期视频");
		headerLayout.showLeftBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				getActivity().finish();
			}
		});
		headerLayout.showRightImageButton(
				R.drawable.base_action_bar_share_bg_selector,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
	}

	public void initParamState() {
		mbDisplayVideoBar = false;

	}

	private void initVideoView() {
		initParamState();
		// loadParameters must run first, because it reads the parent activity and fills the screen
		// sizes used by fullScreen.
		loadParameters();
		parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		m_video_view_params = (RelativeLayout.LayoutParams) m_video_view
				.getLayoutParams();
		m_video_center_params = (RelativeLayout.LayoutParams) m_video_center_layout
				.getLayoutParams();
		m_video_center_bottom_params = (RelativeLayout.LayoutParams) m_video_center_bottom_layout
				.getLayoutParams();
		m_video_center_bottom_layout.setVisibility(View.INVISIBLE);
		m_video_postview_bottom_params = (RelativeLayout.LayoutParams) currentVideoCenterLayout
				.getLayoutParams();
		m_advertisment_params = (RelativeLayout.LayoutParams) advertisement_layout
				.getLayoutParams();
		m_video_postview_bottom_input_params = (RelativeLayout.LayoutParams) postsInputBottom
				.getLayoutParams();
		m_video_headerLayout_params = (RelativeLayout.LayoutParams) m_video_header_layout
				.getLayoutParams();
		m_video_potsnumber_params = (RelativeLayout.LayoutParams) videoPostsNumber
				.getLayoutParams();
		m_video_pos_list_params = (RelativeLayout.LayoutParams) mPullRefreshListView
				.getLayoutParams();
		m_no_post_params = (RelativeLayout.LayoutParams) no_post_textview
				.getLayoutParams();

		// Both bars share one listener, which branches on which bar it got.
		m_video_bar.setOnSeekBarChangeListener(seekBarChangeEvent);
		m_video_voice.setOnSeekBarChangeListener(seekBarChangeEvent);
		m_video_view.setOnTouchListener(new SlideEvent());
		m_video_view.setEnabled(true);
		// The holder callback drives isSurfaceCreated and the surface side of the load rendezvous.
		m_video_holder = m_video_view.getHolder();
		m_video_holder.addCallback(myCallBack);
		m_video_holder.setSizeFromLayout();
		m_video_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCapacity = MAX_CHAPTER_NUM;
		mLastPlay = new int[mCapacity];
		for (int i = 0; i < mLastPlay.length; i++)
			mLastPlay[i] = 0;
		// Bounds are set from the minimum size so the drawables can be used as compound drawables.
		likeon = getResources().getDrawable(R.drawable.posts_like_selected);
		likeon.setBounds(0, 0, likeon.getMinimumWidth(),
				likeon.getMinimumHeight());
		likeoff = getResources().getDrawable(R.drawable.posts_like);
		likeoff.setBounds(0, 0, likeoff.getMinimumWidth(),
				likeoff.getMinimumHeight());
	}

	public void loadParameters() {
		// Publishes this instance and the application context through static fields.
		mSelf = this;
		mContext = App.ctx;
		// Routes the hardware volume keys to the music stream that the volume bar also controls.
		parentActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		am = ((AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE));
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Debug.print("max volum:" + maxVolume);
		DisplayMetrics dm = new DisplayMetrics();
		parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		setScreenPara(dm.widthPixels, dm.heightPixels);
		mTrueWidth = dm.widthPixels;
		mTrueHeight = dm.heightPixels;
		// For example, a portrait 720x1280 screen is stored as 1280x720.
		if (mTrueHeight > mTrueWidth) // 宽取较大的一边
		{
			int tmp = mTrueWidth;
			mTrueWidth = mTrueHeight;
			mTrueHeight = tmp;
		}
	}

	// Compares the screen with a 480x320 base to get an offset, and with a 1024x768 reference to
	// get the scale stored in SCALE_REAL_X/Y. Width and height are first swapped so w1 is the
	// longer side.
	public void setScreenPara(float width, float height) {
		float w0, h0, w1, h1, fTmpW, fTmpH, SCALEX, SCALEY, SCALE;
		w0 = 480;
		h0 = 320;
		if (height > width) {
			w1 = (int) height;
			h1 = (int) width;
		} else {

			w1 = (int) width;
			h1 = (int) height;
		}

		mbSpecialDev = false;
		DisplayMetrics dm = new DisplayMetrics();
		parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mfDM = dm.density;
		mfDMDefault = mfDM;

		// Only density 1.0 can mark a device as special, and only when its long side is not 480 by
		// 320. The 1.5 and 2.0 branches do nothing.
		if (mfDM == 1.0f) {

			if (w1 != 480 || h1 != 320) {
				mbSpecialDev = true;
			}
		} else if (mfDM == 1.5f) {
		} else if (mfDM == 2.0f) {
		}

		// Example: 800x480 at density 1.0 gives fTmpW ≈ 1.667 and fTmpH = 1.5, so mfDM = 1.5,
		// mRangeTop = 0 and mRangeLeft = (800 − 720) / 2 = 40. SCALE is min(800/1024, 480/768),
		// which is 0.625.
		if (mbSpecialDev) {
			fTmpW = w1 / w0;
			fTmpH = h1 / h0;

			if (fTmpW < fTmpH) {
				mfDM = fTmpW;
				mRangeLeft = ((int) (mfDM * w0 - w1)) / 2;
				mRangeTop = (int) (h1 - mfDM * h0) / 2;
			} else {
				mfDM = fTmpH;
				mRangeTop = ((int) (mfDM * h0 - h1)) / 2;
				mRangeLeft = ((int) (w1 - mfDM * w0)) / 2;
			}

			SCALEX = w1 / (1024.0f);
			SCALEY = h1 / (768.0f);
			if (SCALEX > SCALEY) {
				SCALE = SCALEY;
			} else {
				SCALE = SCALEX;
			}

			SCALE_REAL_X = SCALE;
			SCALE_REAL_Y = SCALE;
		} else {
			fTmpW = w1 / w0;
			fTmpH = h1 / h0;
			if (fTmpW < fTmpH) {
				mRangeLeft = 0;
				mRangeTop = (int) (h1 - mfDM * h0) / 2;
			} else if (fTmpW > fTmpH) {
				mRangeLeft = ((int) (w1 - mfDM * w0)) / 2;
				mRangeTop = 0;
			} else {
				mRangeLeft = 0;
				mRangeTop = 0;
			}

			SCALEX = w1 / (1024.0f);
			SCALEY = h1 / (768.0f);
			if (SCALEX > SCALEY) {
				SCALE = SCALEY;
			} else {
				SCALE = SCALEX;
			}
			// The multiplier falls as the long side grows: 1.7 up to 480, 1.4 below 1000,
			// otherwise 1.1.
			if (w1 <= 480) {
				SCALE = SCALE * 1.7f;
			} else if (w1 > 480 && w1 < 1000) {
				SCALE = SCALE * 1.4f;
			} else {
				SCALE = SCALE * 1.1f;
			}
			SCALE_REAL_X = SCALE;
			SCALE_REAL_Y = SCALE;
		}
	}

	private SurfaceHolder.Callback myCallBack = new SurfaceHolder.Callback() {
		public void surfaceDestroyed(SurfaceHolder sHolder) {

		}

		public void surfaceCreated(SurfaceHolder sHolder) {
			--mNocreateSurfaceCount;
			// The count is set to -1 right after the decrement, so the test below passes on every
			// surface creation.
			mNocreateSurfaceCount = -1;
			if (mNocreateSurfaceCount < 0) {
				Debug.print("surfaceCreated" + getPlayerState());
				isSurfaceCreated = true;

				// Init is posted only if the player is already prepared. Otherwise onPrepared
				// posts it once it sees isSurfaceCreated.
				if (getPlayerState() != PLAYER_STATE_NOTPREPARED
						&& getPlayerState() != PLAYER_STATE_NULL) {
					Debug.print("surfaceCreated init videobar");
					addEvent(VideoMessage.MSG_INIT_VIDEOBAR);
				}
			}
		}

		public void surfaceChanged(SurfaceHolder sHolder, int arg1, int arg2,
								   int arg3) {

		}
	};

	// These ids are bound by ViewUtils.inject. The branches below pick the view by reference or by
	// id.
	@OnClick({ 2131755624, 2131755639, 2131755640, 2131755630, 2131755631 })
	public void onClick(View v) {
		if (v == m_btn_play) {

			// Each press keeps the control bar up for another 5 s, using the counter in
			// MSG_HIDE_VIDEO_BAR.
			mbDisplayTick++;
			new Timer().schedule(new TimerTask() {
				public void run() {

					addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
					cancel();
				}
			}, 5000);

			// A disabled progress bar means playback has never started on this page. startPlayer
			// does not use its position argument; it only enables controls and starts the player.
			// An unset mCurrChapter of 0 reads the first slot of mLastPlay.
			if (!m_video_bar.isEnabled()) {
				m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_stop));
				mViewImageView.setVisibility(View.INVISIBLE);
				startPlayer(mLastPlay[Math.max(mCurrChapter - 1, 0)]);
			} else if (m_player.isPlaying()) {
				m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_play));
				mViewImageView.setVisibility(View.VISIBLE);
				m_player.pause();
				isPaused = true;
			} else if (isPaused) {
				m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_stop));
				mViewImageView.setVisibility(View.INVISIBLE);
				isPaused = false;
				m_player.start();
			}
		} else if (v == m_btn_fullscreen) {
			mbDisplayTick++;
			new Timer().schedule(new TimerTask() {
				public void run() {

					addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
					cancel();
				}
			}, 5000);
			if (parentActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				Debug.print("orientation landscape!");

				parentActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				new Timer().schedule(new TimerTask() {
					public void run() {
						addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
						cancel();
					}
				}, 100);

				new Timer().schedule(new TimerTask() {
					public void run() {
						addEvent(VideoMessage.MSG_CHANGEBACK_TOSENSOR);
						cancel();
					}
				}, 5 * 1000);

			} else {
				// Puts back the saved params for the views listed here. deFullScreen also restores
				// the list, the ad and the no-post label.
				m_video_center_layout.setLayoutParams(m_video_center_params);
				m_video_view.setLayoutParams(m_video_view_params);
				currentVideoCenterLayout
						.setLayoutParams(m_video_postview_bottom_params);
				postsInputBottom
						.setLayoutParams(m_video_postview_bottom_input_params);
				m_video_header_layout
						.setLayoutParams(m_video_headerLayout_params);
				videoPostsNumber.setLayoutParams(m_video_potsnumber_params);
				isFullScreen = false;
				this.parentActivity
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				new Timer().schedule(new TimerTask() {
					public void run() {
						addEvent(VideoMessage.MSG_CHANGEBACK_TOSENSOR);
						cancel();
					}
				}, 5 * 1000);
			}
		} else if (v.getId() == R.id.current_video_share) {
			// Sharing returns quietly for a local file, with no network, or before a video has
			// loaded.
			if(isLocal){
				return;
			}
			if (!AppUtils.checkNetWork())
				return;
			Debug.e("CurrentVideoFragment:shareVideo");
			if (currentVideo == null)
				return;
			String id=currentVideo.getObjectId();
			String name=currentVideo.getString("name");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("openClassName", name);
			MobclickAgent.onEvent(mContext, "video_share_name", map);
			MobclickAgent.onEvent(mContext, "share_videosum");

			// Shares the video's name and object id through the shared share center.
			ShareCenter.getShareCenter().shareVideo(this.getActivity().getApplicationContext(), null,name,id , "");
		} else if (v.getId() == R.id.posts_view_intput_btn
				|| v.getId() == R.id.posts_view_intput_btn2) {
			if(isLocal){
				return;
			}
			if (!AppUtils.checkNetWork())
				return;

			// If no video has loaded yet, tapping the input asks the service to load one instead
			// of opening the dialog.
			if (currentVideo == null) {

				VideoService.resumeOneVideo();
			} else {
				AVUser user = AVUser.getCurrentUser();
				if (user == null) {
					showloginDialog("还没有登录，登录后可以评论 ^-^!");
				} else {
					Debug.print("posts_view_input_btn!");
					PostsInputDialog dialog = new PostsInputDialog(
							parentActivity,
							new PostsInputDialog.PostsDialogListener() {

								@Override
								public void refreshActivity(Object object) {
									String msg = (String) object;

									// A post holds the text, a pointer to the video and the
									// current user.
									AVVideoPost posts = new AVVideoPost();
									posts.put("context", msg);
									posts.put("videoId", currentVideo);
									posts.put("userId", AVUser.getCurrentUser());
									VideoService.postVideoPosts(currentVideo,
											posts, new SaveCallback() {
										@Override
										public void done(AVException e) {
											if (e != null) {
												e.printStackTrace();
											} else {
												Debug.print("发帖成功");
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("openClassName",
														currentVideo
																.getString("name"));
												MobclickAgent
														.onEvent(
																mContext,
																"video_comment_name",
																map);
												mPullRefreshListView
														.setVisibility(View.VISIBLE);
												no_post_textview
														.setVisibility(View.INVISIBLE);
												Toast.makeText(
														parentActivity,
														"发帖成功", Toast.LENGTH_LONG).show();
												// After a successful post both lists are cleared and
												// the hot posts are fetched again. Event 5 then
												// chains the regular page and the count.
												mListItemNew.clear();
												mListItems.clear();

												VideoService
														.getVideoPostsTOPHOT(currentVideo);

											}
											mDialog.dismiss();
										}
									});

									// The save call is started first and the waiting dialog is
									// shown afterward. The save callback dismisses it.
									mDialog = showWaitingDialog();
									mDialog.show();
								}

							});
					dialog.show();
				}
			}
		} else if (v == likevideoBtn) {
			if(isLocal){
				return;
			}
			// Liking needs a network connection and a logged-in user; without a user, a login
			// prompt is shown instead.
			if (!AppUtils.checkNetWork())
				return;
			AVUser user = AVUser.getCurrentUser();
			if (user == null) {
				showloginDialog("还没有登录，登录后可以为喜欢的视频点赞 ^-^!");
			} else {
				likeit();
			}
		}
	}

	public Dialog showWaitingDialog() {
		return new ViewDetailLoadingDialog(parentActivity, "请稍候...");
	}

	// The OK button calls goLoginActivity on the host cast to VideoActivity.
	public void showloginDialog(String context) {
		AlertDialog dialog = new AlertDialog.Builder(this.getActivity())
				.setTitle("登录提示").setMessage(context)
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						((VideoActivity)getActivity()).goLoginActivity();

					}
				}).setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();

	}

	// Undoes fullScreen by restoring every saved LayoutParams object and forcing portrait.
	// onConfigurationChanged calls it when portrait arrives.
	public void deFullScreen() {
		m_video_center_layout.setLayoutParams(m_video_center_params);
		m_video_view.setLayoutParams(m_video_view_params);
		currentVideoCenterLayout
				.setLayoutParams(m_video_postview_bottom_params);
		m_video_header_layout.setLayoutParams(m_video_headerLayout_params);
		videoPostsNumber.setLayoutParams(m_video_potsnumber_params);
		advertisement_layout
				.setLayoutParams(m_advertisment_params);
		mPullRefreshListView.setLayoutParams((m_video_pos_list_params));
		no_post_textview.setLayoutParams(m_no_post_params);
		postsInputBottom
				.setLayoutParams(m_video_postview_bottom_input_params);
		isFullScreen = false;
		parentActivity
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void likeit() {
		if(isLocal){
			return;
		}else{
			// The current like state is sent, so the service can toggle it. The local flag and
			// icon change only after the save succeeds.
			UserService.setLikeOrDislikeThisVideo(currentVideo,
					islikeThisVideo, new SaveCallback() {

						@Override
						public void done(AVException e) {
							Debug.print("save likeit in background done!");
							if (e == null) {

								if (islikeThisVideo == true) {
									Debug.print("dislike it!");
									islikeThisVideo = false;
									likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_normal), null, null, null);

								} else {
									Debug.print("like it!");
									islikeThisVideo = true;

									likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_pressed), null, null, null);
								}

								if (currentVideo != null) {
									// The text changes only when the returned count is positive.
									// For example, 12345 shows 赞(1.2345w), while exactly 10000
									// still shows 赞(10000).
									int likeNum = VideoService.updateLikeNum(
											currentVideo, islikeThisVideo);
									if (likeNum > 0) {
										String btnText = "";
										if (likeNum > 10000) {
											btnText = "赞(" + ((float) likeNum / 10000.0)
													+ "w)";
										} else {
											btnText = "赞(" + likeNum + ")";
										}
										likevideoBtn.setText(btnText);
									}

								}
								String id=currentVideo.getObjectId();
								VideoService.updateVideo(id);

							} else {
								Debug.e(CurrentVideoFragment.class.getName(),e.toString());
							}
						}
					});
		}

	}

	// Updates the like and watch labels at once, then loads the stream on m_PlayerTimer's thread.
	// Playback is started later by onPrepared and the seek completion.
	public void playVideoById(final AVVideo video) {
		mProcess = 0;
		currentOrder = video.getInt("order");
		int likeNum = video.getInt("likeNumber");
		if (likeNum > 0) {
			String btnText = "";
			if (likeNum > 10000) {
				btnText = "赞(" + ((float) likeNum / 10000.0) + "w)";
			} else {
				btnText = "赞" + "(" + likeNum + ")";
			}
			likevideoBtn.setText(btnText);
		}

		// Example: a stored value of 10 with finishNum 3 shows 14 and saves 15. A negative
		// finishNum counts as 0.
		int wathNum = video.getInt("updateWatchNumber");

		if(finishNum<0){
			finishNum = 0;
		}
		wathNum++;
		wathNum = wathNum + finishNum;
		watchNum_tv.setText( wathNum+"");
		video.put("updateWatchNumber", wathNum + 1);
		video.saveInBackground();
		m_PlayerTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (m_player != null && m_video_holder != null) {
					// State NOTPREPARED keeps the tick and the surface callback off the player
					// while reset and the blocking prepare run on this thread.
					setPlayerState(PLAYER_STATE_NOTPREPARED);
					m_player.reset();
					String url = video.getAVFile("videoPath").getUrl();
					try {
						m_player.setDataSource(ctx, Uri.parse(url));
						m_player.prepare();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cancel();
			}
		};
		m_PlayerTimer.schedule(m_PlayerTimerTask, 0);

	}


	public void playVideoByLocalVideo(String videoName,final String videoPath){
		// Runs on a new timer thread and starts playback directly after prepare. Failures are only
		// printed.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				if (m_player != null) {
					setPlayerState(PLAYER_STATE_NOTPREPARED);
					m_player.reset();
					try {
						m_player.setDataSource(videoPath);
						m_player.prepare();
						m_player.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				cancel();
			}
		}, 0);

	}

	/**
	 * 开始主题关联的视频
	 *
	 * @param video
	 */
	public void startVideoFramThemeVideo(AVVideo video) {
		// For a local file the activity finishes. Otherwise the post lists are cleared and the
		// first page of the theme video's posts is requested at offset 0; this method does not
		// start playback.
		if(isLocal){
			getActivity().finish();
		}else{
			if (mListItemNew != null) {
				mListItemNew.clear();
			}
			if (mListItems != null) {
				mListItems.clear();
			}
			mAdapter.notifyDataSetChanged();
			if (NetWorkUtils.theNetIsOK(ctx)) {
				currentVidowId = video.getObjectId();

				currentVideo = video;
				VideoService.getVideoPostsTable(currentVideo,
						5, mListItems.size());
			} else {
				initVideoDdataByRaw();
			}
		}
	}

	// With no network, the default video path is used. With no loaded video, the service resumes
	// one. With no logged-in user, the current video plays again. Otherwise the next order is
	// requested.
	public void nextVideo() {
		if(isLocal){
			getActivity().finish();
		}else{
			if (NetWorkUtils.theNetIsOK(ctx)) {
				if (currentVideo == null) {
					VideoService.resumeOneVideo();
				} else {
					AVUser user = AVUser.getCurrentUser();
					if (user == null) {
						playVideoById(currentVideo);
					} else

					{
						currentOrder++;
						// Orders wrap back to 1 once they pass the total. With the total still 0,
						// the next order is always 1.
						if (currentOrder > totalnumber) {
							currentOrder = 1;
						}
						if (mListItemNew != null) {
							mListItemNew.clear();
						}
						if (mListItems != null) {
							mListItems.clear();
						}
						mAdapter.notifyDataSetChanged();
						VideoService.getOneVideoByOrder(currentOrder);
					}
				}
			} else {
				initVideoDdataByRaw();
			}
		}

	}

	// Creates the player used by network and local playback. bStart becomes mbStart on each
	// prepare, so the first seek completion after prepare calls startPlayer.
	public void initPlayer(final boolean bStart) {
		m_player = new MediaPlayer();
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Also reached after a playback error, because onError returns false and
				// MediaPlayer then calls the completion listener.
				m_btn_play.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.video_play));
				mViewImageView.setVisibility(View.VISIBLE);
				isPaused = true;
			}
		});

		m_player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {

				// The surface buffer follows the video size. The display is reattached only once
				// playback has begun and the surface is valid.
				m_video_holder.setFixedSize(arg1, arg2);

				if (m_video_bar.isEnabled()
						&& (arg0.isPlaying() || isPaused)
						&& m_video_holder.getSurface().isValid()) {
					arg0.setDisplay(m_video_holder);
				}
			}
		});

		m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(final MediaPlayer arg0) {
				Debug.print("surfacecreate:" + isSurfaceCreated);
				mbStart = bStart;

				m_video_bar.setMax(m_player.getDuration());

				arg0.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
						Debug.print("buffer percent:" + arg1);
						// Secondary progress is the buffered share of the duration. For example,
						// 40% of 200000 ms gives 80000. The spinner shows below 10% buffered.
						m_video_bar
								.setSecondaryProgress((int) (0.01f * arg1 * arg0
										.getDuration()));
						if (loadDlg != null) {
							if (arg1 < 10) {
								loadDlg.setVisibility(View.VISIBLE);
							} else {
								loadDlg.setVisibility(View.GONE);
							}
						}

					}

				});


				int videoWidth = arg0.getVideoWidth();
				int videoHeight = arg0.getVideoHeight();
				if (isResume) {
					isPaused = false;
					isResume = false;
					m_btn_play.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.video_stop));
					mViewImageView.setVisibility(View.INVISIBLE);
				} else {
					// 宽高为0时不自动播放
					if (videoHeight != 0 && videoWidth != 0) {
						arg0.start();
					}
				}

				// Posts init now if the surface already exists. Otherwise surfaceCreated posts it
				// later.
				if (isSurfaceCreated) {
					Debug.print("player prepared init videobar");
					addEvent(VideoMessage.MSG_INIT_VIDEOBAR);
				}
				setPlayerState(PLAYER_STATE_PREPARED);
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});
		m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer arg0) {
				if (mbStart) {
					mbStart = false;
					startPlayer(mProcess);
				}
				if (m_player != null && m_player.isPlaying()) {
					addEvent(VideoMessage.MSG_CHANGING_FALSE);
				}
			}
		});
		// Any earlier tick timer is cancelled before the new one is created, so only one tick
		// runs.
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = new Timer();
		} else {
			m_Timer = new Timer();
		}
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				// Every 100 ms, unless a drag is in progress or the user paused, the bar follows
				// the player and, once a source is prepared, start is called again. This keeps
				// playback running after seeks and buffering. Clearing isPaused here means only an
				// explicit pause or a completion between ticks holds it.
				if (!isChanging && !isPaused && m_player != null) {
					if (getPlayerState() != PLAYER_STATE_NOTPREPARED
							&& m_video_bar.isEnabled()
							&& (m_player.isPlaying() || isPaused)) {
						if (m_video_bar != null && m_player.isPlaying()) {
							m_video_bar.setProgress(m_player
									.getCurrentPosition());
						}
					}
					isPaused = false;
					mbStart = false;
					if (getPlayerState() == PLAYER_STATE_PREPARED
							|| getPlayerState() == PLAYER_STATE_READYTOPLAY) {
						m_player.start();
					}
				}
			}
		};
		m_Timer.schedule(m_TimerTask, 0, 100);

	}

	// Loads a bundled resource or a URL. For a URL whose last path part is b.mp4, it first looks
	// for <external storage>/donut/download/b.mp4 and plays that file if it exists. Unlike the
	// other overload, its tick only mirrors the position and never calls start.
	public void initPlayer(boolean bBuiltIn, String url, final int process,
						   final boolean bStart) {
		Debug.print("CurrUrl:" + url);
		Debug.print("CurrProcess:" + process);
		if (bBuiltIn) {
			m_player = MediaPlayer.create(App.ctx,
					R.raw.vadio_introduce);
		} else {
			// Every upper-case "HTTP" in the URL is lower-cased before use.
			String s = url.replace("HTTP", "http");
			String path = Environment.getExternalStorageDirectory().getPath();
			path += "/donut/download/";
			path += s.substring(s.lastIndexOf("/") + 1);
			File f = new File(path);
			Debug.print("filePath:" + path);
			if (f.exists()) {
				m_player = MediaPlayer.create(parentActivity,
						Uri.parse(path));
				Debug.print("player local url video!");
			} else {
				m_player = MediaPlayer.create(parentActivity,
						Uri.parse(s));
				Debug.print("player net url video!");
			}
		}
		m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
			}
		});

		m_player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {

				m_video_holder.setFixedSize(arg1, arg2);

				if (m_video_bar.isEnabled()
						&& (arg0.isPlaying() || isPaused)
						&& m_video_holder.getSurface().isValid()) {
					arg0.setDisplay(m_video_holder);
				}
			}
		});

		m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(final MediaPlayer arg0) {
				Debug.print("player prepared!");
				Debug.print("surfacecreate:" + isSurfaceCreated);
				// The given start position is stored in mProcess, so MSG_INIT_VIDEOBAR seeks to
				// it.
				mProcess = process;
				mbStart = bStart;
				m_video_bar.setMax(m_player.getDuration());
				m_video_bar.setProgress(process);

				arg0.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

					@Override
					public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
						Debug.print("buffer percent:" + arg1);
						m_video_bar
								.setSecondaryProgress((int) (0.01f * arg1 * arg0
										.getDuration()));
					}

				});

				if (isSurfaceCreated) {
					Debug.print("player prepared init videobar");
					addEvent(VideoMessage.MSG_INIT_VIDEOBAR);
				}
				setPlayerState(PLAYER_STATE_PREPARED);
			}
		});
		m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});
		m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer arg0) {
				if (mbStart) {
					mbStart = false;
					startPlayer(mProcess);
				}
				if (m_player != null && m_player.isPlaying()) {
					addEvent(VideoMessage.MSG_CHANGING_FALSE);
				}
			}
		});
		if (m_Timer != null) {
			m_Timer.cancel();
			m_Timer = new Timer();
		} else {
			m_Timer = new Timer();
		}
		m_TimerTask = new TimerTask() {
			@Override
			public void run() {
				if (!isChanging
						&& getPlayerState() != PLAYER_STATE_NOTPREPARED
						&& m_video_bar.isEnabled()
						&& (m_player.isPlaying() || isPaused)) {
					if (m_video_bar != null && m_player != null) {
						m_video_bar.setProgress(m_player
								.getCurrentPosition());
					}
				}
			}
		};
		m_Timer.schedule(m_TimerTask, 0, 100);

	}

	public void resetCurrentVideo() {
		// Rewinds to 1 ms and pauses, leaving the player ready to replay from the play button.
		m_video_bar.setProgress(1);
		m_player.seekTo(1);
		m_btn_play.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.video_play));
		mViewImageView.setVisibility(View.VISIBLE);
		m_player.pause();
		isPaused = true;
	}

	public static int getPlayerState() {
		return m_playerState;
	}

	public void fullScreen() {
		// The video area takes the full landscape size from loadParameters, and every sibling
		// collapses to 0x0.
		m_video_center_layout
				.setLayoutParams(new RelativeLayout.LayoutParams(
						mTrueWidth, mTrueHeight));
		Debug.print(mTrueWidth + ":" + mTrueHeight);
		m_video_view
				.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		currentVideoCenterLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		mPullRefreshListView
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		postsInputBottom
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		m_video_header_layout
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		videoPostsNumber
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		no_post_textview.setLayoutParams(new RelativeLayout.LayoutParams(0,
				0));
		advertisement_layout
				.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		isFullScreen = true;
	}

	public static void setPlayerState(int state) {
		m_playerState = state;
	}

	// Enabling the progress bar marks playback as begun; onClick and onClickScreenLogic check
	// that. isAdded guards getResources, which needs an attached fragment.
	public void startPlayer(int process) {
		m_video_bar.setEnabled(true);
		m_btn_fullscreen.setEnabled(true);

		if (isAdded()) {
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_stop));
		}
		mViewImageView.setVisibility(View.INVISIBLE);
		isPaused = false;
		m_player.start();
		if (loadDlg != null) {
			loadDlg.setVisibility(View.GONE);
		}
	}

	public void showVideoBar() {
		m_video_center_bottom_layout.setVisibility(View.VISIBLE);
		mbDisplayVideoBar = true;
	}

	public void hideVideoBar() {
		m_video_center_bottom_layout.setVisibility(View.INVISIBLE);
		mbDisplayVideoBar = false;
	}

	/**
	 * 点击画面：未开始则播放，播放中则暂停，已暂停则继续
	 */
	public void onClickScreenLogic() {

		if (!m_video_bar.isEnabled()) {
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_stop));
			mViewImageView.setVisibility(View.INVISIBLE);

			// Before playback has begun, a tap reloads the current video. Nothing happens if none
			// has loaded.
			if (currentVideo != null) {

				playVideoById(currentVideo);
			}
		} else if (m_player.isPlaying()) {
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_play));
			mViewImageView.setVisibility(View.VISIBLE);
			m_player.pause();
			isPaused = true;
		} else if (isPaused) {
			m_btn_play.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_stop));
			mViewImageView.setVisibility(View.INVISIBLE);

			isPaused = false;
			m_player.start();
		}

	}

	private void initPostView() {
		mPullRefreshListView.setVisibility(View.INVISIBLE);
		no_post_textview.setVisibility(View.VISIBLE);

		// Pulling loads the next 5 posts at an offset equal to the posts already listed. Without a
		// network it shows a toast.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetWorkUtils.theNetIsOK(App.ctx)) {
							if (currentVideo == null) {
								VideoService.resumeOneVideo();
							} else {
								VideoService.getVideoPostsTable(
										currentVideo,
										5,
										mListItems.size());
								((VideoActivity) parentActivity)
										.hideSoftInputView();
							}
						} else {
							Utils.toast("拉取评论失败！确保网络连接正常再试一次");
						}
					}
				});
		// Refresh runs only from the end of the list, which acts as a load-more gesture.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mListItems = new LinkedList<AVVideoPost>();
		mListItemNew = new LinkedList<AVVideoPost>();
		mAdapter = new PostsListAdapter(App.ctx, R.layout.posts_view,
				mListItems);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int height = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						// The input bar hides while the finger scrolls the list and comes back
						// when scrolling stops.
						postsInputBottom.setVisibility(View.INVISIBLE);
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						postsInputBottom.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void onEventMainThread(VideoPageEvent event) {
		// Ignores results that arrive while the activity is finishing.
		if(!this.getActivity().isFinishing()){
			int type=event.getType();
			switch (type) {
				case 1:
					event.getList();
					break;
				case 3:
					// 取到一个视频
					List<AVVideo> vieolist=event.getList();
					onVideoOneEvent(vieolist);
					VideoService.getVideoPostsTOPHOT(currentVideo);

					break;
				case 4:
					// 评论列表
					List<AVVideoPost> postsList=event.getList();
					onPostsEvent(postsList);
					break;
				case 5:
					// 热门评论
					List<AVVideoPost> postsListhot=event.getList();
					onPostsTop5Event(postsListhot);
					// After the hot posts, the regular page starts at an offset equal to their
					// count, and the post count is requested.
					VideoService.getVideoPostsTable(currentVideo,
							5,
							postsListhot.size());
					VideoService.getPostsNumber(currentVideo);
					break;
				case 8:
					// 评论数量
					Integer number=(Integer) event.getValue();
					Debug.printline("number:"+number);
					videoPostsNumber.setText(number+"");

					break;
				case 9:
					// 首页配置
					AndroidHomePage  homePage=(AndroidHomePage) event.getValue();
					// These flags decide what a tap on the ad image does.
					bbsShutDown=homePage.getBoolean("bbsShutDown");
					bbsFlag=homePage.getBoolean("showBBSFlag3");
					break;
				default:
					break;
			}

		}

	}

	private void onVideoEvent(List<AVVideo> videoList) {
		mVideoSize = videoList.size();
		Debug.print("videolist size:" + videoList.size());
		for (int i = 0; i < videoList.size(); i++) {
			AVVideo video = videoList.get(i);
			AVFile videoFile = video.getAVFile("videoPath");
			// The order is counted from 1, so order 1 fills slot 0. Orders outside 1 to 100 would
			// run past the arrays.
			mId[videoList.get(i).getInt("order") - 1] = video.getObjectId();
			mSource[videoList.get(i).getInt("order") - 1] = videoFile.getUrl();

			String url = videoFile.getUrl().replace("HTTP", "http");
			url = url.substring(url.lastIndexOf("/") + 1);
			String path = Environment.getExternalStorageDirectory().getPath();
			path += "/donut/download/";
			path += url;
			File f = new File(path);
			Debug.print("filePath:" + path);
			if (mData != null) {
				// The size is in whole megabytes by integer division; for example, 5,500,000 bytes
				// shows 5M. Each row shows whether the download file exists.
				mData.add(new ChapterItemData(videoList.get(i).getInt("order"),
						"第" + videoList.get(i).getInt("order") + "集", "文件大小:"
						+ videoFile.getSize() / 1024 / 1024 + "M",
						f.exists() ? "已下载" : "未下载"));
			}
		}
		if (mDataAdapter != null) {
			mDataAdapter.notifyDataSetChanged();
		}
	}

	private void onVideoOneEvent(List<AVVideo> vieolist) {
		if (vieolist.size() > 0) {
			// Only the first video of the result is used.
			currentVideo = vieolist.get(0);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("openClassName", currentVideo.getString("name"));
			MobclickAgent.onEvent(mContext, "video_view_name", map);
			MobclickAgent.onEvent(mContext, "videoall_click");
			playVideoById(currentVideo);

			// Sets the like flag and icon from the server count, so likeit later sends the right
			// current state.
			UserService.isLikeThisVideo(currentVideo, new CountCallback() {
				@Override
				public void done(int count, AVException e) {
					if (count > 0) {
						islikeThisVideo = true;

						likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_pressed), null, null, null);
					} else {
						islikeThisVideo = false;
						likevideoBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_normal), null, null, null);
					}
				}
			});

		}
	}

	private void onPostsEvent(List<AVVideoPost> postsList) {
		if (postsList.size() > 0) {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			no_post_textview.setVisibility(View.INVISIBLE);

			// Regular pages are appended after the hot posts already in mListItems.
			mListItemNew.addAll(postsList);
			mListItems.addAll(postsList);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		} else {
			mPullRefreshListView.onRefreshComplete();
		}

	}

	private void onPostsTop5Event(List<AVVideoPost> postsList) {
		if (postsList.size() > 0) {
			mPullRefreshListView.setVisibility(View.VISIBLE);
			no_post_textview.setVisibility(View.INVISIBLE);

			mListItems.addAll(postsList);
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		} else {
			// With no hot posts, the placeholder text shows in place of the list.
			mPullRefreshListView.setVisibility(View.INVISIBLE);
			no_post_textview.setVisibility(View.VISIBLE);
		}
	}

	public void setListViewHeightBasedOnChildren() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = mAdapter;
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		// Each row is built and measured with an unspecified size. The list is set to the sum of
		// the row heights plus 200 px.
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, mPullRefreshListView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = mPullRefreshListView.getLayoutParams();

		params.height = totalHeight + 200;
		mPullRefreshListView.setLayoutParams(params);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Debug.print("activity onconfigurationchanged");
		// Landscape moves to full screen 100 ms later through the handler. Portrait restores the
		// layout at once.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new Timer().schedule(new TimerTask() {
				public void run() {
					addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
					cancel();
				}
			}, 100);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			deFullScreen();
		}
		super.onConfigurationChanged(newConfig);

	}



	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			Debug.e("fragment visible");
		} else {
			Debug.e("fragment invisible");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The foreground flag drives the seconds counter, so hidden time is not counted.
		if (hidden) {
			isForeground = false;
		} else {
			isForeground = true;
		}
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			if (seekBar == m_video_bar) { // change video position
				m_video_time.setText(Pub.getTime(progress) + "/"
						+ Pub.getTime(mVideoTime));
				// The fraction is measured only while playing. For a 300000 ms video, the reward
				// fires at the first update past 294000 ms, and the reset happens from 299700 ms.
				float present = 0;
				if (m_player != null && m_player.isPlaying()) {
					present = (float) m_player.getCurrentPosition()
							/ m_player.getDuration();
				}
				if(!currentVidowId.equals("-1")){
					if (present>0.98&&!hasSetFinished) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("openClassName", currentVideo.getString("name"));
						MobclickAgent.onEvent(mContext, "OpenClass_video", map);
						MobclickAgent.onEvent(mContext, "videoall_getcoin");
						setVideoFinished();
					}
					if (present >= 0.999) {
						resetCurrentVideo();
					}
				}


			} else if (seekBar == m_video_voice) { // change video voice
				// Example: maxVolume 15 and progress 50 of 100 give 7, since integer division
				// drops the fraction.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume
						* progress / m_video_voice.getMax(), 4);
				m_voice_num.setText("" + progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mbDisplayTick++;
			new Timer().schedule(new TimerTask() {
				public void run() {

					addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
					cancel();
				}
			}, 5000);
			// Starting a drag blocks the tick and pauses playback. isStartTrackingTouch is cleared
			// in the same call, so onStopTrackingTouch normally does the seek.
			if (seekBar == m_video_bar) {
				Debug.print("is start tracking touch!");
				isStartTrackingTouch = true;
				isChanging = true;
				isTrackingCauseSeekTo = true;
				if (m_player.isPlaying()) {
					m_player.pause();
					isPaused = true;
					Debug.print("player paused!");
				}
				isStartTrackingTouch = false;
				if (isStopTrackingTouch) {
					isStopTrackingTouch = false;
					m_video_time.setText(Pub.getTime(seekBar.getProgress())
							+ "/" + Pub.getTime(mVideoTime));
					if (isPaused) {
						isPaused = false;
						mbStart = true;
						m_player.seekTo(seekBar.getProgress());
						Debug.print("player seek!");
					}
				}
			} else if (seekBar == m_video_voice) {
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mbDisplayTick++;
			new Timer().schedule(new TimerTask() {
				public void run() {

					addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
					cancel();
				}
			}, 5000);
			if (seekBar == m_video_bar) {
				Debug.print("is stop tracking touch!");
				isStopTrackingTouch = true;
				// On release, a paused player seeks to the bar and mbStart is set. onSeekComplete
				// then resumes playback and posts MSG_CHANGING_FALSE, which frees the tick. A
				// pause made by the user before the drag is resumed too.
				if (!isStartTrackingTouch) {
					isStopTrackingTouch = false;
					m_video_time.setText(Pub.getTime(seekBar.getProgress())
							+ "/" + Pub.getTime(mVideoTime));
					if (isPaused) {
						isPaused = false;
						mbStart = true;
						m_player.seekTo(seekBar.getProgress());
						Debug.print("player seek!");
					}
				}
			} else if (seekBar == m_video_voice) {
			}
		}
	}

	public void updateVideoTime(int timeLong) {
	}

	class SlideEvent implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// With no loaded or paused player, move events are consumed and ignored. Down and up
			// still pass so taps work.
			if ((m_player == null || (!m_player.isPlaying() && !isPaused))
					&& (arg1.getAction() != MotionEvent.ACTION_UP && arg1
					.getAction() != MotionEvent.ACTION_DOWN)) {
				return true;
			}
			float x, y;
			switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isSlideQuickMove = true;
					mViewSlideX = arg1.getX();
					mViewSlideY = arg1.getY();
					Debug.print("action down:getx-" + mViewSlideX + "gety-"
							+ mViewSlideY);
					break;
				case MotionEvent.ACTION_MOVE:
					// 横向滑动调进度，纵向滑动调音量
					if (isSlideQuickMove) {
						x = arg1.getX() - mViewSlideX;
						y = arg1.getY() - mViewSlideY;
						// A horizontal move past 30 px within ±30 px vertically seeks by one
						// twentieth of the bar's max and clamps at the ends. For example, with max
						// 200000 and progress 50000, a right swipe seeks to 60000. Each gesture
						// acts once, because isSlideQuickMove is then cleared.
						if (x > 30) {
							if (y < 30 && y > -30) {
								if (m_video_bar.getProgress()
										+ m_video_bar.getMax() / 20 < m_video_bar
										.getMax()) {
									m_player.seekTo(m_video_bar.getProgress()
											+ m_video_bar.getMax() / 20);
								} else {
									m_player.seekTo(m_video_bar.getMax());
								}
							}
							isSlideQuickMove = false;
						} else if (x < -30) {
							if (y < 30 && y > -30) {
								if (m_video_bar.getProgress()
										- m_video_bar.getMax() / 20 > 0) {
									m_player.seekTo(m_video_bar.getProgress()
											- m_video_bar.getMax() / 20);
								} else {
									m_player.seekTo(0);
								}
							}
							isSlideQuickMove = false;
						} else if (y > 30) {
							if (m_video_voice.getProgress()
									- m_video_voice.getMax() / 20 > 0) {
								m_video_voice.setProgress(m_video_voice.getProgress()
										- m_video_voice.getMax() / 20);
							} else {
								m_video_voice.setProgress(0);
							}
							if (m_video_voice.getVisibility() != View.VISIBLE) {
								m_video_voice.setVisibility(View.VISIBLE);
								m_voice_num.setVisibility(View.VISIBLE);
								new Timer().schedule(new TimerTask() {
									public void run() {
										addEvent(VideoMessage.MSG_HIDE_VOICE_BAR);
										cancel();
									}
								}, 1000);
							}
							isSlideQuickMove = false;
						} else if (y < -30) {
							if (m_video_voice.getProgress()
									+ m_video_voice.getMax() / 20 < m_video_voice
									.getMax()) {
								m_video_voice.setProgress(m_video_voice.getProgress()
										+ m_video_voice.getMax() / 20);
							} else {
								m_video_voice.setProgress(m_video_voice.getMax());
							}
							if (m_video_voice.getVisibility() != View.VISIBLE) {
								m_video_voice.setVisibility(View.VISIBLE);
								m_voice_num.setVisibility(View.VISIBLE);
								new Timer().schedule(new TimerTask() {
									public void run() {
										addEvent(VideoMessage.MSG_HIDE_VOICE_BAR);
										cancel();
									}
								}, 1000);
							}
							isSlideQuickMove = false;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!isFullScreen) {
						x = arg1.getX() - mViewSlideX;
						y = arg1.getY() - mViewSlideY;
						Debug.print("action up:getx-" + arg1.getX()
								+ "gety-" + arg1.getY());
						// A touch that moves less than 5 px counts as a tap. It shows the bar if
						// hidden, or else acts as play/pause, and restarts the 5 s hide countdown.
						if (x < 5 && x > -5 && y < 5 && y > -5) {
							if (mbDisplayVideoBar) {

								onClickScreenLogic();

							} else {
								showVideoBar();

							}
							mbDisplayTick++;
							new Timer().schedule(new TimerTask() {
								public void run() {
									addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
									cancel();
								}
							}, 5000);
						}
					} else {
						x = arg1.getX() - mViewSlideX;
						y = arg1.getY() - mViewSlideY;
						if (x < 5 && x > -5 && y < 5 && y > -5) {
							if (mbDisplayVideoBar) {

								onClickScreenLogic();

							} else {
								showVideoBar();

							}
							mbDisplayTick++;
							new Timer().schedule(new TimerTask() {
								public void run() {
									addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
									cancel();
								}
							}, 5000);
						}
					}
					break;
				default:
					break;
			}
			return false;
		}
	}

	// Set from the home page event. bbsFlag sends ad taps to the community page, and bbsShutDown
	// replaces that with a notice.
	boolean bbsFlag,bbsShutDown;
	class HeaderClickEvent implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {

			// Back opens the course page with the current theme and video, then finishes this
			// activity.
			if (arg0 == backBtn) {
				isBack = true;
				OpenCourseActivity.goOpenCourseActivity(getActivity(), currentTheme, currentVideo);
				getActivity().finish();

			} else if (arg0 == advertisement_image) {
				MobclickAgent.onEvent(mContext, "videoadsphone");
				if (bbsFlag) {
					if(bbsShutDown){
						Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
					}else{
						// Looks up the community link record of type 3 and opens its webUrl in
						// BBSActivity. A lookup error or an empty result does nothing.
						ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
							@Override
							public void done(AVActivityLinking avActivityLinking, AVException e) {
								if(e==null&&(avActivityLinking!=null)){
									String url = avActivityLinking
											.getString("webUrl");
									Intent circleIntent = new Intent(
											getActivity(), BBSActivity.class);
									circleIntent.putExtra("isFromHome", true);
									circleIntent.putExtra("url", url);
									getActivity().startActivity(circleIntent);
								}
							}
						},3);
					}

				} else {
					// Without the community route, the ad needs a logged-in, non-anonymous user.
					AVUser user = AVUser.getCurrentUser();
					if (user ==null||user.isAnonymous()) {
						showloginDialog("还没有登录，登录后可以报名 ^-^!");
						return;
					}
					// Ads of newType 2 open their hrefUrl in DonutActivity. One particular signup
					// page also gets the user id, platform and source appended as query
					// parameters. Other ads open the detail page.
					if (avAds.getInt("newType") == 2) {
						String hrefUrl = avAds.getString("hrefUrl");
						if (hrefUrl != null) {
							Intent i = new Intent(
									getActivity(),
									DonutActivity.class);
							if (hrefUrl.equals("http://signup.example/app/raz_apply.html")) {
								String plateForm = "android";
								String fromWhere = "视频区广告";
								if (user == null || user.isAnonymous())
									hrefUrl = hrefUrl + "?plated="
											+ plateForm + "&from="
											+ fromWhere;
								else {
									String userID = user.getObjectId();
									hrefUrl = hrefUrl + "?userid="
											+ userID + "&plated="
											+ plateForm + "&from="
											+ fromWhere;
								}
							}
							i.putExtra("url", hrefUrl);
							getActivity().startActivity(i);
						}
					} else {

						ViewDetailsActivity.goViewDetailsActivity(
								getActivity(), avAds,
								"视频区广告");

					}
				}
			}
		}
	}

	// Each download callback routes to refreshListItem, which returns at once when the inherited
	// userTag is null.
	private class DownloadRequestCallBack extends RequestCallBack<File> {

		private void refreshListItem() {
			if (userTag == null) {
				return;
			}
		}

		@Override
		public void onStart() {
			refreshListItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshListItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshListItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshListItem();
		}

		@Override
		public void onCancelled() {
			refreshListItem();
		}
	}

}
