/*
 * Runs the page for one weekly course theme received by intent: title, cover image, coin total, a
 * typewriter-style promo line and animated entry points for video, speaking, game and review.
 * onCreate reads the theme and optional video, then starts background queries that later fill
 * avAudioTest, avGame, homepage and text, and a ticker thread that drives the promo line through
 * handler messages. A tap on an entry plays a click animation; after the animation's duration the
 * handler checks network and storage permission, makes sure the content zip is downloaded, then
 * opens the camera page or the game or speaking screen. The three weekly coin tasks are reflected
 * in label colours, which the completion check later reads back as state. Many fields are filled
 * by asynchronous callbacks, so click paths must cope with them still being null.
 */
package com.ixleria.english.donutabc.theme;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVGameTest;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.AudioTestService;
import com.ixleria.english.donutabc.service.GameTestService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.CurrentThemeEvent;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.synchronization.SyncDonutCoin;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.takephoto.CameraShowActivity;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CurrentThemeAddCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.video.VideoActivityNew;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class OpenCourseActivity extends BaseActivity {

	/**
	 * Records the jump index (1 from the game flow, 2 from the speaking flow) when the camera page
	 * had to wait for a runtime permission request.
	 */
	private int audioIndex_temp = -1;//点击竞技学堂游戏时，正好需要直接跳转到拍照调权限时
	/**
	 * Jump index of the flow waiting for the camera page. It is kept in a field because the
	 * permission result arrives in onRequestPermissionsResult, after the delayed runnable that
	 * chose it has finished.
	 */
	private int autoJumpIndex = 0;
	/**
	 * Lets onRequestPermissionsResult tell this activity's own camera and storage request apart
	 * from requests made through PermissionsManager, which are forwarded to that library instead.
	 */
	private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;//拍照调权限请求码

	/**
	 * All view fields are bound by ViewUtils.inject in onCreate and stay null before that call.
	 */
	@ViewInject(R.id.open_course_back_btn)
	private Button backBtn;

	@ViewInject(R.id.open_course_video_img)
    private ImageView videoImg;

    @ViewInject(R.id.open_course_class_text)
	private TextView videoCoinText;

	@ViewInject(R.id.open_course_tospeak_text)
	private TextView speakingCoinText;

    @ViewInject(R.id.open_course_togame_text)
    private TextView playingCoinText;

	@ViewInject(R.id.open_course_class_coin)
	private ImageView videoCoin;

	@ViewInject(R.id.open_course_tospeak_coin)
	private ImageView speakingCoin;

	@ViewInject(R.id.open_course_togame_coin)
    private ImageView playingCoin;


	@ViewInject(R.id.open_course_title)//公开课主题
	private AutoAjustSizeTextView title_tv;

	@ViewInject(R.id.open_course_tohuigu_text)//课程回顾
    private TextView huigu_tv;
    @ViewInject(R.id.open_course_coin_text)//显示用户当前coin
    private TextView coinText_tv;
    @ViewInject(R.id.open_course_tv1)//广告
    private TextView guanggao_tv;

	/**
	 * Read from the theme's "bbsUrl" field. A null or empty value makes the review entry show a
	 * toast instead of opening the community page.
	 */
	private String bbsUrl;

	/**
	 * First game test of this theme, set asynchronously by the query in initData. It stays null
	 * until that query returns with results, and addNewGameTextDownload treats null as "not open
	 * yet".
	 */
	AVGameTest avGame;
	/**
	 * Frame animation currently on the game image. Each idle or click switch stops it first, so
	 * the old animation does not keep running on a replaced drawable.
	 */
	private AnimationDrawable playAnim;

	@ViewInject(R.id.open_course_togame)
	private ImageView toGame_iv;//竞技学堂

	/**
	 * First speaking test of this theme, set asynchronously in initData. It stays null on error or
	 * an empty result.
	 */
	AVAudioTest avAudioTest;

	private AnimationDrawable speakAnim;

	@ViewInject(R.id.open_course_tospeaking)
	private ImageView toSpeaking_iv;//口语对决

	private AnimationDrawable huiguAnim;
	@ViewInject(R.id.open_course_tohuigu)
	private ImageView toHuigu_iv;//回顾庄园

	/**
	 * Intent extra keys. Both values are read back with getParcelableExtra, so the theme and video
	 * passed in must be Parcelable.
	 */
	public static final String CURRENT_THEME="current_theme";
	public static final String CURRENT_VIDEO="current_video";
	/**
	 * avvideo may be null; onCreate then looks up the theme's first video itself.
	 */
	public static void goOpenCourseActivity(Activity fromActivity,AVTheme avtheme,AVVideo avvideo){
		Intent intent=new Intent(fromActivity,OpenCourseActivity.class);
        intent.putExtra(CURRENT_THEME,avtheme);
		intent.putExtra(CURRENT_VIDEO,avvideo);
		fromActivity.startActivity(intent);
	}

	/**
	 * The theme whose content this page shows. Most methods dereference it, and getBBSUrl reads it
	 * without a null check.
	 */
	AVTheme currentTheme;

    AVVideo currentVideo;//公开课、本期看视频


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before ViewUtils.inject, or the annotated ids cannot be found and
		// the view fields stay null.
		setContentView(R.layout.activity_open_course1);
		ViewUtils.inject(this);
		//获得并显示前一个页面传过来的主题,根据主题下载数据并显示
		currentTheme=getIntent().getParcelableExtra(CURRENT_THEME);
		currentVideo=getIntent().getParcelableExtra(CURRENT_VIDEO);
		// ThemeService pays the weekly coins only while the current theme is the newest one.
		if (currentTheme != null) {
			App.getInstance().setCurrentAVTheme(currentTheme);
		}
		if (currentVideo==null&&currentTheme!=null){//如果视频未被传过来
			// This lookup is asynchronous. Until it returns, a tap on the video image still sees
			// currentVideo as null and shows the "not open yet" toast.
			VideoService.getVadioByTheme(currentTheme, new FindCallback<AVVideo>() {
				@Override
				public void done(List<AVVideo> videolist, AVException e) {
					if(e==null&&videolist!=null&&videolist.size()>0){
                        // Only the first video in the result is used; an error or empty list
                        // leaves currentVideo null.
                        currentVideo=videolist.get(0);
					}
				}
			});
		}
		// getBBSUrl reads the theme, initData sets the title and starts the queries, setTextView
		// starts the ticker, and checkIsCurrentTheme relabels older themes. This all runs before
		// onResume starts the idle animations.
		getBBSUrl();
		initData();
		setTextView();
		checkIsCurrentTheme();

	}

	/**
	 * Compares the newest theme's objectId with this theme's. When they differ, the three coin
	 * icons are hidden and the labels become plain names padded with leading spaces. When the
	 * newest theme is not known yet, the labels keep their layout text.
	 */
	private void checkIsCurrentTheme(){
		if(App.getInstance().getNewEastTheme() != null){
			if(!App.getInstance().getNewEastTheme().getObjectId().equals(currentTheme.getObjectId())){
				videoCoin.setVisibility(View.INVISIBLE);
				videoCoinText.setText("     名师课堂");
		        playingCoin.setVisibility(View.INVISIBLE);
        		playingCoinText.setText("       亲子游戏");
		        speakingCoin.setVisibility(View.INVISIBLE);
		        speakingCoinText.setText("        口语对战");
		        huigu_tv.setText("   课程回顾");
			}
		}
	}

	/**
	 * Also called again from the review entry when the URL was empty. It rereads the same field of
	 * the same theme object.
	 */
	private void getBBSUrl() {
		 	bbsUrl = currentTheme.getString("bbsUrl");
	}

	private void initData() {
		if(currentTheme != null){
                    // The home page result sets homepage, which the promo and review clicks depend
                    // on. It replaces the ticker text only when pushThemeStr is non-empty. If the
                    // new text is shorter than what is already shown, the handler's length check
                    // fails and the ticker resets, so subSequence never goes past the end.
                    HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                        @Override
                        public void done(AndroidHomePage homePage, AVException e) {
                            if (e == null&&homePage!=null) {
                                homepage=homePage;
                                String str = homePage.getString("pushThemeStr");
                                if(str != null && !str.equals("")){
                                    text =str;
                                }
                            }
                        }
                    });
            // The theme's name is shown as the title and also serves as the analytics value sent
            // with each entry click.
            videoName =currentTheme.getString("name");
			title_tv.setText(videoName);
			//初始化bitmap工具
			BitmapUtils bitmapUtils = new BitmapUtils(App.ctx);
			//配置缓存
			bitmapUtils.configMemoryCacheEnabled(true);
			// Memory and disk caching are both on for this instance, so a repeated visit can show
			// the cover without downloading it again.
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configDefaultAutoRotation(true);
			//显示网络图片
			AVFile file = currentTheme.getAVFile("pageImgNew");
			// The cover is replaced only when the theme has a pageImgNew file; otherwise the
			// layout's image stays.
			if(file != null){
			String url = file.getUrl();
				bitmapUtils.display(videoImg,url);
			}

			//设置用户的金币显示
			UserDBControl userDBControl = UserDBControl.getInstanc();
			// When no local user row comes back, the NullPointerException is caught and the coin
			// text keeps its layout value.
			try{
				UserDBModel userDBModel = userDBControl.findUserDBModel();
				coinText_tv.setText(""+userDBModel.getIntCoinNumber());
			} catch (NullPointerException e){
				e.printStackTrace();
			}

			// Only the first speaking test is kept. An error is printed and leaves avAudioTest
			// unchanged.
			AudioTestService.getRadioTestByTheme(currentTheme,new FindCallback<AVAudioTest>() {
				@Override
				public void done(List<AVAudioTest> audiotestlist, AVException e) {
					if (e != null) {
						e.printStackTrace();
					} else {
						if (audiotestlist != null && audiotestlist.size() > 0) {
							avAudioTest = audiotestlist.get(0);
						}
					}
				}
			});

			// Same pattern for the game test. A query that fails or returns nothing leaves avGame
			// null, and addNewGameTextDownload then calls initData again.
			GameTestService.getGameTestByTheme(currentTheme,new FindCallback<AVGameTest>() {
				@Override
				public void done(List<AVGameTest> list, AVException e) {
					if (e != null) {
						e.printStackTrace();
					} else {
						if (list != null && list.size() > 0) {
							avGame = list.get(0);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		// Restarting all three idle animations on every resume resets any click animation left
		// from before another screen was opened.
		super.onResume();
		playIdleanimation();
		speakIdleAnimation();
		huiguIdleAnimation();
		// Background coin sync: the parent's work runs first, then SyncDonutCoin. A failure is
		// stored in the inherited exception field and onPost ignores it, so the only trace of a
		// failed sync is the stack trace.
		new SyncUserCoin(OpenCourseActivity.this, false) {
			@Override
			protected void onPost(Exception exception) {

			}

			@Override
			protected Void doInBackground(Void... voids) {
				super.doInBackground(voids);
				try {
					new SyncDonutCoin().run();
				} catch (Exception e) {
					exception=e;
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
		// The page name must match the one passed to onPageEnd in onPause so the analytics page
		// duration pairs up.
		MobclickAgent.onPageStart("公开课");
		MobclickAgent.onResume(this);

	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("公开课");
		MobclickAgent.onPause(this);
	}
	/**
	 * The cast needs animation_current_theme_play_idle to be a frame animation drawable.
	 * getDrawable returns the new instance set by setImageResource, which is why playAnim is
	 * reassigned before start.
	 */
	private void playIdleanimation() {
		if(playAnim != null){
			playAnim.stop();
		}
		toGame_iv.setImageResource(R.drawable.animation_current_theme_play_idle);
		playAnim = (AnimationDrawable) toGame_iv.getDrawable();
		playAnim.start();
	}

	private void huiguIdleAnimation() {
		if(huiguAnim != null){
			huiguAnim.stop();
		}
		toHuigu_iv.setImageResource(R.drawable.animation_current_theme_huigu_idle);
		huiguAnim = (AnimationDrawable) toHuigu_iv.getDrawable();
		huiguAnim.start();
	}

	private void speakIdleAnimation() {
		if(speakAnim != null){
			speakAnim.stop();
		}
		toSpeaking_iv.setImageResource(R.drawable.animation_current_theme_speak_idle);
		speakAnim = (AnimationDrawable) toSpeaking_iv.getDrawable();
		speakAnim.start();
	}

	/**
	 * Values 1 and 2 match the jump indexes the game and speaking flows pass to toTakePhoto.
	 */
	public static final int AUTOINDEX_NULL = 0, AUTOINDEX_QINZI = 1, AUTOINDEX_KOUYU = 2, AUTOINDEX_HUIGU = 3;

	/**
	 * Created as a field, so it belongs to the thread that builds the activity, the main thread.
	 * Messages from the ticker thread and all postDelayed navigation runnables therefore run on
	 * the UI thread. Message 10010 shows one more character, and 10011 clears the line.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 10010) { //文字名条
				// nowLength counts the characters shown so far. With a 20-character text, 20 ticks
				// of about 100 ms type it out; the 21st tick sets isResetText instead.
				if (nowLength < text.length()) {
					nowLength++;
					guanggao_tv.setText((CharSequence) text.subSequence(0, nowLength));
				}else{
					// From here the ticker thread waits one second and sends 10011, so the full
					// text stays visible for roughly 1.1 s before it starts over.
					isResetText = true;
				}
			} else if(msg.what == 10011){//重置文字
				nowLength = 0;
				guanggao_tv.setText("");
				isResetText = false;
			}
		}
	};
	int nowLength = 0;

	/**
	 * Starts a thread that loops while isRunning. It sleeps 100 ms between character ticks, or
	 * 1000 ms before a reset. Clearing isRunning in onDestroy ends the loop after at most one more
	 * sleep.
	 */
	private void setTextView() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isRunning) {
					try {
						if(isResetText){
							Thread.sleep(1000);
							handler.sendEmptyMessage(10011);
						}else{
							Thread.sleep(100);
							handler.sendEmptyMessage(10010);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	boolean isResetText = false;

	String text = "约外教！多纳外教一对一在线课程，新鲜出炉！";

	boolean isRunning = true;

	AndroidHomePage homepage = null;

	/**
	 * Only the ticker loop is stopped here; runnables already posted to handler with a delay are
	 * left queued.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		isRunning = false;
	}

	/**
	 * Taps on video, speaking, game and review within 1500 ms of the last accepted one are
	 * ignored. They share lastClickTime, so one accepted tap blocks the others too. Example: a tap
	 * at 10000 ms is accepted, one at 11000 (gap 1000) is ignored, and one at 11600 (gap 1600) is
	 * accepted. The back and promo branches check the time but never update it.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 1500;
	private long lastClickTime = 0;
	String videoName = "";

	//更新用户金币
	public void updateUserCoin(){
		// Reads the coin count from the local user row. The view null check only guards the text
		// view, not the row lookup.
		UserDBControl userDBControl = UserDBControl.getInstanc();
		UserDBModel userDBModel = userDBControl.findUserDBModel();
		int coinNumber = userDBModel.getIntCoinNumber();
		if (coinText_tv!=null){
			coinText_tv.setText(""+coinNumber);
		}
	}

    //是否显示动画和对象，是否更改加币框样式

    /**
     * 1.已领取coin数量
     * 2.已领取样式
     * 3.没有领取--则检测是否有完成
     * 4.未完成则不显示....
     */
    public void initCurrentThemeAddCoin(){
        // Runs only for the newest theme. For each task it builds the key "第N期:" + newest title +
        // "-" + task, for example week 12 and title "Animals" give "第12期:Animals-看视频", which must
        // equal the coin record's info text. A found record means the coin was earned. If it has
        // not been shown yet, the add-coin dialog plays once and the record is marked shown. The
        // icon turns normal and the label #742c06, while a missing record gives a gray icon and
        // #804338. These colours are the state checkCurrentThemeCompleted reads.
        if (currentTheme==null||App.getInstance().getNewEastTheme()==null){
            return;
        }
        Debug.d("initCurrentThemeAddCoin");
        if (App.getInstance().getNewEastTheme().getObjectId().equals(currentTheme.getObjectId())){//本期可加币
            DonutCoinDBControl donutCoinDBControl= DonutCoinDBControl.getInstanc();
            DonutCoinDBModel donutCoinDBModel;
            boolean isshow;
            // The task key uses the newest theme's "title" field, not the "name" field shown as
            // this page's title.
            String themeName=App.getInstance().getNewEastTheme().getString("title");
            String pushWeek="第"+App.getInstance().getPushWeek()+"期:";
            //加入未完成界面样式控制
            //看 练 玩 对象有其一，则有加币事件---根据事件加币
            //视频分支
            String taskName1=pushWeek+themeName+"-"+"看视频";
            donutCoinDBModel=donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName1);
            if(donutCoinDBModel!=null){
                isshow=donutCoinDBModel.isShowCoin();
                if(!isshow){
                    //加币—动画
                    playAddCoinAnimation(videoCoin);
                    donutCoinDBModel.setShowCoin(true);
                    donutCoinDBControl.update(donutCoinDBModel);
                }
                //更新当前页面加币的显示样式
                videoCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                videoCoinText.setTextColor(Color.parseColor("#742c06"));

            }else{
                //更新页面
                videoCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                videoCoinText.setTextColor(Color.parseColor("#804338"));
            }
            //练口语分支
            String taskName2=pushWeek+themeName+"-"+"练口语";
            donutCoinDBModel=donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName2);
            if(donutCoinDBModel!=null){
                isshow=donutCoinDBModel.isShowCoin();
                if(!isshow){
                    //加币—动画
                    playAddCoinAnimation(speakingCoin);
                    donutCoinDBModel.setShowCoin(true);
                    donutCoinDBControl.update(donutCoinDBModel);
                }
                //更新页面
                speakingCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                speakingCoinText.setTextColor(Color.parseColor("#742c06"));

            }else{
                //更新页面
                speakingCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                speakingCoinText.setTextColor(Color.parseColor("#804338"));
            }
            //玩游戏分支
            String taskName3=pushWeek+themeName+"-"+"玩游戏";
            donutCoinDBModel=donutCoinDBControl.getDonutCoinDBModelByCoinInfo(taskName3);
            if(donutCoinDBModel!=null){
                isshow=donutCoinDBModel.isShowCoin();
                if(!isshow){
                    //加币—动画
                    playAddCoinAnimation(playingCoin);
                    donutCoinDBModel.setShowCoin(true);
                    donutCoinDBControl.update(donutCoinDBModel);
                }
                //更新页面
                playingCoin.setImageResource(R.drawable.current_theme_nabi_normal);
                playingCoinText.setTextColor(Color.parseColor("#742c06"));

            }else{
                //更新页面
                playingCoin.setImageResource(R.drawable.current_theme_nabi_gray);
                playingCoinText.setTextColor(Color.parseColor("#804338"));
            }

        }

    }

    /**
     * The dialog gets the target coin icon and the coin text. Its done callback refreshes the coin
     * count from the local user row and then tests whether all three weekly tasks are done.
     */
    private void playAddCoinAnimation(final ImageView imageView){
        CurrentThemeAddCoinDialog dialog = new CurrentThemeAddCoinDialog(this,imageView,coinText_tv,
                new CurrentThemeAddCoinDialog.CallBack() {
            @Override
            public void done() {
                updateUserCoin();
                checkCurrentThemeCompleted();
            }
        });
        dialog.show();

    }

    //检测是否完成本期任务,并作出相应更新
    private void checkCurrentThemeCompleted(){
        // Label colours serve as completion flags: all three must equal #742c06, the colour
        // initCurrentThemeAddCoin sets when a task's coin record exists. Each call that finds all
        // three adds one to achievement 5.
        if(videoCoinText.getCurrentTextColor() == Color.parseColor("#742c06")
                && playingCoinText.getCurrentTextColor() == Color.parseColor("#742c06")
                && speakingCoinText.getCurrentTextColor() == Color.parseColor("#742c06")){
            Debug.e("checkCurrentThemeCoed","完成一次本期任务");
            AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
            // Achievement index 5 counts completed weekly tasks. A missing row is saved as (5,1);
            // the update after it matches no row (save leaves the model's id unset), so the first
            // completion stores 1.
            AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(5);
            if(achievementDBModel == null){
                achievementDBModel = new AchievementDBModel(5,1);
                achievementDBControl.save(achievementDBModel);
            }
            // An existing row is incremented by one, for example 3 becomes 4.
            int num = achievementDBModel.getIsAchievementCompletedNum();
            achievementDBModel.setIsAchievementCompletedNum(num + 1);
            achievementDBControl.update(achievementDBModel);
        }
    }

    //是否显示相机页，尽量在进入跳转时调用，实时
    public boolean showCameraActivity(){
        // True only when a non-anonymous user is logged in and achievement 11 is not yet complete
        // in either table. The local row must be absent or have count 0, and the cloud-side row
        // must be absent or have isComplete other than 1. Example: local count 0 but cloud
        // isComplete 1 gives false, so the game or speaking screen opens directly.
        AVUser user = AVUser.getCurrentUser();
        AchievementDBControl achievementDBControl2 = AchievementDBControl.getInstanc();
        AchievementDBModel achievementDBModel2=achievementDBControl2.findAchievementByIndex(11);
        AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
        AchievementLCDBModel achievementLCDBModel2 = achievementLCDBControl.findAchievementByIndex(11);
        boolean isLogin=(user!=null && !user.isAnonymous())?true:false;
        boolean isComplete=(achievementDBModel2==null||achievementDBModel2.getIsAchievementCompletedNum()==0)&&(achievementLCDBModel2==null||achievementLCDBModel2.getIsComplete()!=1);
        return isLogin&&isComplete;
    }

    /*********************************************************************************
     *——————————————————————————————————动画效果——————————————————————————————————*
     */

    /*****************************************************************************
	 *-----------------------------返回/评论/加币/广告-------------------------*
	 */
    //点击动画
	@OnClick({R.id.open_course_back_btn,R.id.open_course_video_img,R.id.open_course_tv1,R.id.open_course_togame,R.id.open_course_tohuigu,R.id.open_course_tospeaking,R.id.open_course_addcoin,R.id.open_course__coin_board,R.id.open_course_class_text})
	public void onClick(View view) {
		// Branches compare the clicked view with the injected fields by identity, so a view listed
		// in @OnClick does nothing unless one of the branches below matches it.
		if (view==videoImg){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
                // "-1" marks that no video is known yet. Opening the video screen also finishes
                // this page.
                String vodeoId="-1";
				if(currentVideo!=null){
                    vodeoId =currentVideo.getObjectId();
                }
				if(vodeoId.equals("-1")){
				Utils.toastCenter( "本期看视频环节尚未开启  ，敬请期待。");
				}else{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("openClassName", videoName);
					MobclickAgent.onEvent(this, "OpenClass_video_name", map);

					VideoActivityNew.goCurrentVideoActivity(this,currentVideo,currentTheme);
					finish();
				}
			}


		}else if (view==toSpeaking_iv){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("openClassName", videoName);
				MobclickAgent.onEvent(this, "OpenClass_speak_name", map);
				MobclickAgent.onEvent(this, "speakall_click");
				speakClickAnimation();
			}


		}else if(view==toGame_iv){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("openClassName", videoName);
				MobclickAgent.onEvent(this, "OpenClass_game_name", map);
				MobclickAgent.onEvent(this, "gameall_click");
				playClickAnimation();
			}

		}else if(view==toHuigu_iv){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				lastClickTime = currentTime;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("openClassName", videoName);
				MobclickAgent.onEvent(this, "OpenClass_review_name", map);
				MobclickAgent.onEvent(this, "reviewall_click");
				playHuiguClickAnima();
			}

		}else if(view==backBtn){
			// Back plays a 200 ms bounce from 0.7 to full scale and finishes only when the
			// animation stops.
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				ViewAnimator.animate(view).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
					@Override
					public void onStop() {
						finish();
					}
				}).start();
			}

		}else if(view==guanggao_tv){
			long currentTime = Calendar.getInstance().getTimeInMillis();
			if (currentTime-lastClickTime>MIN_CLICK_DELAY_TIME){
				HashMap<String, String> map = new HashMap<String, String>();
				// Uses the video's name when a video is known, else the theme name.
				map.put("openClassName", currentVideo != null ? currentVideo.getString("name") : videoName);
				MobclickAgent.onEvent(this, "OpenClass_ad", map);
				MobclickAgent.onEvent(this, "OpenClass_ads_phone");
				// Before the home page query returns, homepage is null and the tap does nothing.
				// With showBBSFlag4 set, the tap opens the community link of type 4 unless
				// bbsShutDown is set; otherwise it shows the course ads.
				if(homepage != null){
					if (homepage.getBoolean("showBBSFlag4")){
						if(homepage.getBoolean("bbsShutDown")){
							Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
						} else {
							ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
								@Override
								public void done(AVActivityLinking activityLinking, AVException e) {
									if(e == null &&  activityLinking != null){
										String url  = activityLinking.getString("webUrl");
										Intent intent = new Intent(OpenCourseActivity.this, BBSActivity.class);
										intent.putExtra("url", url);
										intent.putExtra("isFromHome", true);
										startActivity(intent);
									}
								}
							},4);
						}

					}
					else
					{
						// Only ads with publishType 0 are kept, and the first one is used. newType
						// 2 opens hrefUrl in the web page; any other type opens the detail page.
						AdsService.findOpenCourseAds(new FindCallback<AVAds>() {
							@Override
							public void done(List<AVAds> list, AVException e) {
								if(e == null && list != null && list.size() > 0){
									int type = 0;
									List<AVAds> newList = new ArrayList<AVAds>();
									for (int i = 0;i < list.size(); i++){
										if (list.get(i).getInt("publishType") == 0){
											newList.add(list.get(i));
										}
									}

									if (newList.isEmpty()) {
										return;
									}
									final AVAds avAds = newList.get(0);

									type = avAds.getInt("newType");

									MobclickAgent.onEvent(OpenCourseActivity.this, "OpenClass_adsdetail_phone");

									if(type != 2){ //广告详情
										ViewDetailsActivity.goViewDetailsActivity(OpenCourseActivity.this, avAds, "公开课广告");
									}else if(type == 2){ //跳转外部链接
										String url = avAds.getString("hrefUrl");
										// Placeholders are filled only when their marker word
										// appears in the URL. "#1" becomes the user's objectId
										// when the URL contains "userid", "#2" becomes "android"
										// when it contains "plated", and "#3" becomes the page
										// label when it contains "from". An anonymous or missing
										// user gets the login dialog, and the URL is not opened.
										if(url.contains("userid")){
											AVUser user = AVUser.getCurrentUser();
											if(user == null || user.isAnonymous()){
												Utils.toast("当前网页需要登录 请登录后继续");
												UnLoginDialog dialog = new UnLoginDialog(OpenCourseActivity.this, new UnLoginDialog.UnLoginCallBack() {
													@Override
													public void done() {

													}
												});
												dialog.show();
												return;
											}else{
												String userid = user.getObjectId();
												url = url.replace("#1", userid);
											}
										}
										if(url.contains("plated")){
											url = url.replace("#2", "android");
										}
										if (url.contains("from")){
											url = url.replace("#3", "公开课广告");
										}
										Intent i = new Intent(OpenCourseActivity.this, DonutActivity.class);
										i.putExtra("url", url);
										startActivity(i);
									}
								}
							}
						});
					}

				}
			}
		}else if(view.getId()==R.id.open_course_addcoin||view.getId()==R.id.open_course__coin_board){
			// The coin bar and add-coin button open the task page at index 1, without the
			// debounce.
			MobclickAgent.onEvent(this,"OpenClass_coinbar");
			TaskActivity.toTaskActivityByIndex(this,1);
		}
	}


	/**
	 * ——————————————————————————————————学堂动画——————————————————————————————————
	 * ——————————————————————————————————竞技学堂——————————————————————————————————
	 */
	private void playClickAnimation() {
		//动画
		if(playAnim != null){
			playAnim.stop();
		}
		// Switches the game image to its click frames and plays the click sound. Navigation is
		// deferred by the duration Utils.getDuration returns for this animation, so the screen
		// change follows the animation.
		toGame_iv.setImageResource(R.drawable.animation_current_theme_play_click);
		playAnim = (AnimationDrawable) toGame_iv.getDrawable();
		playAnim.start();
		SoundUtil.getInstance().playSound(R.raw.week_game_click);
		//更新状态
		int duration = Utils.getDuration(playAnim);
		autoToPlay(duration);
	}

	//动画播放完成调用跳转页面
	public void autoToPlay(int duration){
		// After the delay, no network shows the network dialog and restores the idle frames. With
		// network, storage permission is checked first, and the download starts either at once or
		// in the Grant library's onGranted callback. A denial shows the SD card permission notice.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (AppUtils.checkNetWork()) {
					if (requesetSDPermission()) { //已有SD读写权限
						addNewGameTextDownload(avGame);
					} else { //否则请求权限
						PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(OpenCourseActivity.this
								, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
									@Override
									public void onGranted() {//当用户同意申请权限时开始下载
										addNewGameTextDownload(avGame);
									}
									@Override
									public void onDenied(String permission) {
										AppUtils.showSDCardPermission(OpenCourseActivity.this);
									}
								});

					}
				} else {
					NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
					dialog.show();
					playIdleanimation();
				}
			}
		},duration);
	}

	/*****************************************************************************
	 * 回顾庄园
	 */
	private void playHuiguClickAnima() {
		//动画
		if(huiguAnim != null){
			huiguAnim.stop();
		}
		toHuigu_iv.setImageResource(R.drawable.animation_current_theme_huigu_click);
		huiguAnim = (AnimationDrawable) toHuigu_iv.getDrawable();
		huiguAnim.start();
		SoundUtil.getInstance().playSound(R.raw.week_book_click);
		//更新状态
		int duration = Utils.getDuration(huiguAnim);
		//动画播放完成后打开社区页
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// An empty bbsUrl gives a toast and a reread of the theme field. A null homepage
				// reruns initData, and this tap opens nothing, so a later tap can proceed.
				// bbsShutDown shows a maintenance toast instead of the community page.
				if(AppUtils.checkNetWork()){
					if(bbsUrl == null || bbsUrl.equals("")){
						Utils.toast("暂无帖子资源，敬请期待");
						getBBSUrl();
					}else{
						if(homepage == null){
							initData();
						} else {
							if(homepage.getBoolean("bbsShutDown")){
								Utils.toast("程序员哥哥正在对" + "社区" + "进行维护...敬请期待 ");
							} else {
								Intent intent = new Intent(OpenCourseActivity.this, BBSActivity.class);
								intent.putExtra("url", bbsUrl);
								intent.putExtra("isFromHome", false);
								startActivity(intent);
							}
						}
					}
				}else{
					NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
					dialog.show();
					huiguIdleAnimation();
				}
			}
		},duration);
	}

	/*****************************************************************************
	 * 口语对决
	 */
	private void speakClickAnimation() {
		//动画
		if(speakAnim != null){
			speakAnim.stop();
		}
		// Same click sequence as the game entry, with the speaking frames and sound, then
		// autoToSpeak after the animation's duration.
		toSpeaking_iv.setImageResource(R.drawable.animation_current_theme_speak_click);
		speakAnim = (AnimationDrawable) toSpeaking_iv.getDrawable();
		speakAnim.start();
		SoundUtil.getInstance().playSound(R.raw.week_test_click);
		//更新状态
		int duration = Utils.getDuration(speakAnim);
		autoToSpeak(duration);
	}

	//动画播放完成后跳转到口语练习
	private void autoToSpeak(int duration){
		// Mirrors autoToPlay for the speaking content. On success the click frames stay until the
		// next onResume or a cancelled download restores them.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//判断是否联网
				if (AppUtils.checkNetWork()) {
					if (requesetSDPermission()) {
						addNewDownload(avAudioTest);
					} else {
						PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(OpenCourseActivity.this
								, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
									@Override
									public void onGranted() { //当用户申请SD卡权限通过后调用下载
										addNewDownload(avAudioTest);
									}
									@Override
									public void onDenied(String permission) {
										AppUtils.showSDCardPermission(OpenCourseActivity.this);
									}
								});

					}
				} else {
					//弹出提示框，现在无法连接网络，
					// 请检查设置或者点击确定按钮进行设置，点击取消放弃
					NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(OpenCourseActivity.this);
					dialog.show();
					speakIdleAnimation();
				}
			}
		},duration);
	}
	/**
	 * Returns whatever PermissionsManager reports for external storage write access.
	 */
	private boolean requesetSDPermission() {
		boolean is;
		is = true;
		if (!PermissionsManager.getInstance().hasPermission(OpenCourseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			is = false;
		}
		return is;
	}
	/**
	 * 添加到下载队列（游戏类型）
	 *
	 * @param gameTest
	 */
	private void addNewGameTextDownload(final AVGameTest gameTest) {
		// A null game test means the query has not returned or found nothing. initData is rerun so
		// a later tap may succeed, and the idle frames come back. Otherwise the zip is stored as
		// "playing_<order>.donut" under the theme path, for example order 7 gives playing_7.donut.
		// A local state of 5 from the download manager is treated as already downloaded.
		if(gameTest==null){
			initData();
			Utils.toastCenter("本期玩游戏环节尚未开启，敬请期待。。");
			playIdleanimation();
		}else {
			final AVFile zipfile = gameTest.getAVFile("zipfile");
			final String url = zipfile.getUrl();
			final String fileName = "playing_" + gameTest.getInt("order") + ".donut";
			final String target = PathUtils.getThemePath() + fileName;
			DownloadManager downloadManager = AppService.getDownloadManager();
			DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 4, "" + gameTest.getInt("order"), fileName, target, zipfile.getSize());
			if (dbModel.getLocalstate() == 5) { //下载完成直接跳转
				// toTakePhoto only posts its work 100 ms later on the main thread, so setting
				// CameraShowActivity's static fields after the call still happens before the
				// camera page opens.
				if (showCameraActivity()){
					toTakePhoto(1,100);
					CameraShowActivity.order = gameTest.getInt("order");
					CameraShowActivity.zippath = target;
				}else {
					// gameIndex is copied into the static field only when the theme's value is
					// non-zero; otherwise the static keeps whatever it held before.
					if (currentTheme!=null&&currentTheme.getInt("gameIndex") != 0){
						GameTestGameActivity.gameIndex = currentTheme.getInt("gameIndex");
					}
					Intent intent = new Intent(this, GameTestGameActivity.class);
					intent.putExtra("order", gameTest.getInt("order"));
					intent.putExtra("title", "title");
					intent.putExtra("zippath", target);
					startActivity(intent);
				}
			} else { //下载未完成弹出下载窗口，根据弹出窗口状态跳转
				// When the download is not complete, the dialog drives it. refresh runs the same
				// camera-or-game choice as the downloaded case, and cancle restores the idle
				// animation.
				AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(OpenCourseActivity.this, dbModel, new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {
					@Override
					public void refresh(Object object) {
						if (showCameraActivity()){
							CameraShowActivity.order = gameTest.getInt("order");
							CameraShowActivity.zippath = target;
							toTakePhoto(1,100);
						}else {
							if (currentTheme!=null&&currentTheme.getInt("gameIndex") != 0){
								GameTestGameActivity.gameIndex = currentTheme.getInt("gameIndex");
							}
							Intent intent = new Intent(OpenCourseActivity.this, GameTestGameActivity.class);
							intent.putExtra("order", gameTest.getInt("order"));
							intent.putExtra("zippath", target);
							intent.putExtra("title", "title");
							startActivity(intent);
						}
					}
					@Override
					public void cancle() {
						playIdleanimation();
					}
				});
				audioTestZipDownDialog.show();
			}
		}
	}

	/**
	 * 添加到下载队列(音频内容)
	 *
	 * @param audioTest
	 */
	private void addNewDownload(final AVAudioTest audioTest) {
		// Speaking counterpart of the game flow. It uses the zipFileNew file saved as
		// "speaking_<order>.donut", passes the test's order as "level" and its name as "title",
		// and uses jump index 2 for the camera page.
		if(audioTest==null){
			initData();
			Utils.toastCenter("本期练口语环节尚未开启，敬请期待。");
			speakIdleAnimation();
		}else{
			final AVFile zipfile = audioTest.getAVFile("zipFileNew");
			final String url = zipfile.getUrl();
			final String fileName = "speaking_" + audioTest.getInt("order") + ".donut";
			final String target = PathUtils.getThemePath() + fileName;
			DownloadManager downloadManager = AppService.getDownloadManager();
			DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 3, "" + audioTest.getInt("order"), fileName, target, zipfile.getSize());
			//检查是否在下载队列中,是否下载完毕
			if (dbModel.getLocalstate() == 5) {
				if (showCameraActivity()){
					toTakePhoto(2,100);
					CameraShowActivity.level = audioTest.getInt("order");
					CameraShowActivity.title = audioTest.getString("name");
					CameraShowActivity.zippath = target;
				}else {
					Intent intent = new Intent(this, AudioTestGameActivity.class);
					intent.putExtra("level", audioTest.getInt("order"));
					intent.putExtra("title", audioTest.getString("name"));
					intent.putExtra("zippath", target);
					startActivity(intent);
				}
			} else {
				AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(OpenCourseActivity.this, dbModel, new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {
					@Override
					public void refresh(Object object) {
						if (showCameraActivity()){
							CameraShowActivity.level = audioTest.getInt("order");
							CameraShowActivity.title = audioTest.getString("name");
							CameraShowActivity.zippath = target;
							toTakePhoto(2,100);
						}else {
							Intent intent = new Intent(OpenCourseActivity.this, AudioTestGameActivity.class);
							intent.putExtra("level", audioTest.getInt("order"));
							intent.putExtra("title", audioTest.getString("name"));
							intent.putExtra("zippath", target);
							startActivity(intent);
						}
					}
					@Override
					public void cancle() {
						speakIdleAnimation();
					}
				});
				audioTestZipDownDialog.show();
			}
		}
	}


    //设置调拍照页面延时器
	private void toTakePhoto(final int autoJumpIndex, final int duration){
		// After the delay, API 23 and later need both camera and storage permission granted to
		// open the camera page now. Otherwise the jump index is saved and both are requested, and
		// onRequestPermissionsResult continues. Older versions open the camera page directly. The
		// theme's gameIndex is passed along each time.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //根据版本请求权限
					if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { //权限都被授权调用拍照
						OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
						CameraShowActivity.toCameraActivity(OpenCourseActivity.this, autoJumpIndex,currentTheme.getInt("gameIndex"));
					} else { //无权限
						audioIndex_temp=autoJumpIndex;
						OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
						requestPermissions();
					}
				} else { //6.0以下版本权限
					OpenCourseActivity.this.autoJumpIndex = autoJumpIndex;
					CameraShowActivity.toCameraActivity(OpenCourseActivity.this, autoJumpIndex,currentTheme.getInt("gameIndex"));
				}
			}
		},duration);
	}
	//拍照权限请求
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		// Asks for camera and storage in that order; onRequestPermissionsResult reads the grant
		// results by those same positions.
		requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
	}

	//拍照权限返回接口,请求码回调
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results for this activity's own request reopen the camera page only when both camera and
		// storage were granted, using the saved autoJumpIndex. Any other request code goes to
		// PermissionsManager so the Grant callbacks in autoToPlay and autoToSpeak fire.
		if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			boolean granted1 = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
			boolean granted2 = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
			if (granted1&&granted2) {
				Debug.e("autoJumpIndex===="+autoJumpIndex);
				CameraShowActivity.toCameraActivity(this, autoJumpIndex,currentTheme.getInt("gameIndex"));
			} else {
				Toast toast = Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_LONG);
				// makeText returns a non-null Toast, so the instanceof test holds and
				// VdsAgent.showToast is the branch that shows it.
				if (!(toast instanceof Toast)) {
					toast.show();
				} else {
					VdsAgent.showToast(toast);
				}
			}
		} else {
			Debug.i("EnglishCourse",
					"Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
			PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
		}
	}

//更新用户金币事件
	public void onEventMainThread(CurrentThemeEvent event){
		// Refreshes the coin total from the local user row whenever a CurrentThemeEvent arrives.
		updateUserCoin();
	}
	//本期任务加币事件---同公开课事件
	public void onEventMainThread(UpdateCoinEvent event){
		//判断该activity是否在前台
		boolean isAtTop=AppUtils.isForeground(App.ctx,"com.ixleria.english.donutabc.theme.OpenCourseActivity");
		// The foreground check compares against this class's fully qualified name as a string, so
		// moving or renaming the class means updating that string. While the page is not in front,
		// the coin dialogs and colour updates are skipped.
		if(isAtTop==true){
			initCurrentThemeAddCoin();
		}
	}

}
