/*
 * Runs the home screen: a header that zooms when pulled, with the coin count and avatar, a
 * featured open-class card, five recommended picture-book slots with lock badges, a list of course
 * levels built from local unit data, and a bottom menu. Server data arrives asynchronously as
 * HomePageEvent objects on the main thread. It is drawn into the views and stored as view tags,
 * and the click handlers later read those tags, posting HomePageEvent type 3 to reload whenever a
 * tag is still empty. mHandler moves UI work onto the main thread. Achievement checks run on a
 * worker thread and fill achievementCompletedList, which a Timer drains one dialog at a time.
 * onResume restores view IDs, reloads data and sets flags that onWindowFocusChanged then uses to
 * replay the bottom-board and unit-transition animations.
 */
package com.ixleria.english.donutabc.ui.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import at.markushi.ui.RevealColorView;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.achieve.AchievementActivityL_new;
import com.ixleria.english.donutabc.achieve.AchievementConstant;
import com.ixleria.english.donutabc.achieve.DialogCompleteAchievement_new;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.my.MyActivity;
import com.ixleria.english.donutabc.packgame.ParkGameActivity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.preference.TimePreferences;
import com.ixleria.english.donutabc.reading.AllPictureBookActivityNew;
import com.ixleria.english.donutabc.reading.StoryBookActivity;
import com.ixleria.english.donutabc.service.AchievementService;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.MessageService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.theme.AllOpenCourseActivity44;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.BlackListDialog;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog1;
import com.ixleria.english.donutabc.ui.dialog.BulletinBoardDialog2;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.ShutDownDialog;
import com.ixleria.english.donutabc.ui.dialog.UnBindingMobileDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.VersionUpdateDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBindingMbileActivity2;
import com.ixleria.english.donutabc.ui.preference.CourseIntroActivity;
import com.ixleria.english.donutabc.ui.preference.MeActivity20;
import com.ixleria.english.donutabc.ui.preference.MessageBoxActivity;
import com.ixleria.english.donutabc.ui.view.AutoAjustSizeTextView;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;
import com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.MusicUtil;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.video.VideoActivityNew;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity40 extends BaseActivity {
	
	@ViewInject(R.id.home40_me_icon)
	ImageView homeUserHead;
	@ViewInject(R.id.home_usersscore_tv)
	TextView homeUsersscoreTV;
	
	/**
	 * The last book list received as event type 8. refreshPictureState reuses it to redraw the
	 * lock badges after returning to the screen, without another server query.
	 */
	List<AVPictureBookList> picList;
	/**
	 * One inner list per course level, as returned by the course manager. The outer index i also
	 * chooses the level title image in setLevelName, so index 0 is level 1.
	 */
	private List<List<UnitUIModel>> unitsList;
	private LayoutInflater inflater;
	
	@ViewInject(R.id.home_scrollview)
	private ScrollView mScrollView;
	@ViewInject(R.id.home_layout_head)
	PercentRelativeLayout home_layout_head;
	@ViewInject(R.id.home_course_list)
	LinearLayout courseListView;
	@ViewInject(R.id.bottom_menu_layout)
	private LinearLayout bottom_menu_layout;
	@ViewInject(R.id.home_openclass_updateboard)
	TextView home_openclass_updateboard;
	@ViewInject(R.id.home40_currenopenclass_icon)
	ImageView home40_currenopenclass_icon;
	@ViewInject(R.id.home40l_current_story_limit_title)
	AutoAjustSizeTextView home40l_current_story_limit_title;
	@ViewInject(R.id.home40l_current_story_limit_icon)
	ImageView home40l_current_story_limit_icon;
	@ViewInject(R.id.home40l_current_story_r1)
	ImageView home40l_current_story_r1;
	@ViewInject(R.id.home40l_current_story_r2)
	ImageView home40l_current_story_r2;
	@ViewInject(R.id.home40l_current_story_r3)
	ImageView home40l_current_story_r3;
	@ViewInject(R.id.home40l_current_story_r4)
	ImageView home40l_current_story_r4;
	@ViewInject(R.id.home40l_current_story_lock_r1)
	ImageView home40l_current_story_lock_r1;
	@ViewInject(R.id.home40l_current_story_lock_r2)
	ImageView home40l_current_story_lock_r2;
	@ViewInject(R.id.home40l_current_story_lock_r3)
	ImageView home40l_current_story_lock_r3;
	@ViewInject(R.id.home40l_current_story_lock_r4)
	ImageView home40l_current_story_lock_r4;
	
	@ViewInject(R.id.current_unit40_icon)
	public ImageView current_unit40_icon;
	@ViewInject(R.id.home40_tounit_anim_tempcolorview)
	public RevealColorView home40_tounit_anim_tempcolorview;
	@ViewInject(R.id.home40l_current_story_limit_icon_layout)
	PercentRelativeLayout home40l_current_story_limit_icon_layout;

	@ViewInject(R.id.achievement_star_anima)
	ImageView menu_buttom_btn2;
	/**
	 * Set in onCreate to the newest home instance so that other classes can reach it; a later
	 * onCreate overwrites it.
	 */
	public static Activity HomeActivityThis;
	
	@ViewInject(R.id.home40_gift_icon)
	private ImageView giftBox;
	@ViewInject(R.id.home40_gift_name)
	private TextView home40_gift_name;
	
	/**
	 * Message codes handled by mHandler. MSG_UPDATE is sent from onResume after a pause, and
	 * MSG_PLAY_GIFT_ANIMATION is sent by the gift animation itself to loop.
	 */
	public static final int MSG_INITCOURSE = 0x01;
	public static final int MSG_UPDATE_COIN = 0x02;
	public static final int TO_EXIT_APP = 0x03;
	public static final int MSG_UPDATE = 0x04;
	public static final int MSG_PLAY_GIFT_ANIMATION = 0x05;
	/**
	 * One adapter per course level, in creation order. refreshCourseView refreshes each of them
	 * and onDestroy unregisters each of them, so every adapter created in initCourseView must be
	 * added here.
	 */
	private List<CourseUnitAdapterL40> coursesAdapters = new ArrayList<>();
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread. Worker threads and callbacks post here instead of touching views directly. The
	 * handler is also passed to TaskEarnService when a sign-in reward is earned.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_INITCOURSE:{
				initCourseView();
				break;}
			case MSG_UPDATE_COIN:{
				updateUserCoin();
				updateUserHead();
				break;}
			case TO_EXIT_APP:
				MobclickAgent.onKillProcess(HomeActivity40.this);
				App.getInstance().cloaseAppActivity();
				break;
				// The full refresh after coming back from another screen: coin count, avatar,
				// course progress, book lock state and the daily phone-binding prompt.
				case MSG_UPDATE:
					updateUserCoin();
					updateUserHead();
					refreshCourseView();
					refreshPictureState();
					checkShowThridPartyBindingMobileDialog();
					break;
				// Sent 3000 ms after each gift swing ends, so the gift box keeps swinging for as
				// long as the activity exists.
				case MSG_PLAY_GIFT_ANIMATION:{
					playGiftBoxAnimation();
					break;
				}
			default:
				break;
			}
		}
	};

	/**
	 * Each click handler calls this first so that the click-tracking agent records the click. It
	 * has no other effect on navigation.
	 */
	private View.OnClickListener defaultListener = new View.OnClickListener() {
		@Override
		@Instrumented
		public void onClick(View view) {
			VdsAgent.onClick(this, view);
		}
	};
	
	/**
	 * Debounce shared by all click handlers. The first call sets isClicked and returns false, so
	 * the caller goes on, and isClicked is cleared 1000 ms later. Calls in between return true and
	 * the caller returns early. For example, taps at 0 ms and 400 ms: only the first acts; a tap
	 * at 1100 ms acts again.
	 */
	public boolean chickClicked(){
		boolean isDo = true;
		if(!isClicked){
			isClicked = true;
			isDo = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isClicked = false;
				}
			}, 1000);
		}
		return isDo;
	}
	/**
	 * Queue of achievement indices that are ready to be announced. The worker thread appends to it
	 * through addToAchievementCompletedList and the timer task in showAchievement removes the
	 * head; showAchievement replaces it with a new list on every resume.
	 */
	private ArrayList<Integer> achievementCompletedList;
	/**
	 * Created in onCreate and cancelled in onDestroy; showAchievement schedules its polling tasks
	 * on it.
	 */
	private Timer achievementTimer;
	private boolean isClicked;
	
  /**
   * Starts the recommended-book query, the theme query and a coin sync, without waiting for any of
   * them. This method changes no views itself; the home sections are filled only when the matching
   * HomePageEvent reaches onEventMainThread. Without a network it does nothing.
   */
  public void initData(){
	  if(AppUtils.checkNetWork()){
		  PictureBookService.findTuiJianPictureBook();
		  HomePageService.getNewTheme();
		  App.getInstance().setShowBuy();
		  // The coin sync runs as a task; the empty onPost means its result or failure is not
		  // shown here.
		  new SyncUserCoin(this,false) {
				@Override
				protected void onPost(Exception e) {
				}
			}.execute();
	  }
  }
  
  /**
   * Draws the coin count from the local user record and the avatar from the cached child photo.
   * Anonymous users or no user get the default parent image. When the photo file is missing, or
   * reading it throws, the head-image download is started instead.
   */
  public void initUser(){
	  UserDBControl userDBControl = UserDBControl.getInstanc();
	  UserDBModel userDBModel = userDBControl.findUserDBModel();
	  
	  int coinNumber = userDBModel.getIntCoinNumber();
	  homeUsersscoreTV.setText(coinNumber+"");
	  
	  AVUser user = AVUser.getCurrentUser();
	  if(user == null|| user.isAnonymous() ){
			homeUserHead.setImageResource(R.drawable.user_image_default_parents);
		}else {
			try {
				// Fixed file name inside the photo directory, shared with updateUserHead; both
				// read the same cached photo.
				String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
				if (ImageUtils.isFileExists(savepath)) {

					// Shrinks the photo to at most 300x300 and then rounds it with a #ffc600
					// border 14 px wide before showing it.
					Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
					bitmap = PhotoUtils.toRoundCornerwithLine(bitmap,
							Color.parseColor("#ffc600"), 14);
					homeUserHead.setImageBitmap(bitmap);
				} else {
					UserService.downUserAndChildHead();
					homeUserHead
							.setImageResource(R.drawable.user_image_default_parents);

				}
			} catch (Exception e) {
				// On failure the default image set earlier stays in place and only a new download
				// is started.
				UserService.downUserAndChildHead();
			}
		}
  } 
  /**
   * Same avatar logic as initUser, but it first checks storage permission. Without the permission
   * it only requests it, and on denial it shows the permission notice and the default image.
   * Granting does nothing at once; the avatar is redrawn on the next call.
   */
  public void updateUserHead(){
	  AVUser user = AVUser.getCurrentUser();
	  if(user == null|| user.isAnonymous() ){
			homeUserHead.setImageResource(R.drawable.user_image_default_parents);
		}else {
			if(!AppUtils.requesetSDPermission()){
				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
					@Override
					public void onGranted() {

					}

					@Override
					public void onDenied(String permission) {
						AppUtils.showSDCardPermission(HomeActivity40.this);
						homeUserHead.setImageResource(R.drawable.user_image_default_parents);
					}
				});
				
			}else {
				try {
					String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
					if (ImageUtils.isFileExists(savepath)) {


						Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
						bitmap = PhotoUtils.toRoundCornerwithLine(bitmap,
								Color.parseColor("#ffc600"), 14);
						homeUserHead.setImageBitmap(bitmap);
					} else {
						UserService.downUserAndChildHead();
						homeUserHead
								.setImageResource(R.drawable.user_image_default_parents);

					}
				} catch (Exception e) {
					UserService.downUserAndChildHead();
				}
			}
		}
	  
  } 
  /**
   * Reads the coin count from the local database, not from the server, so it reflects only what
   * the last sync stored.
   */
  public void updateUserCoin(){
	  UserDBControl userDBControl = UserDBControl.getInstanc();
	  UserDBModel userDBModel = userDBControl.findUserDBModel();
	  
	  int coinNumber = userDBModel.getIntCoinNumber();
	  homeUsersscoreTV.setText(coinNumber+"");
	 
  } 
  
  /**
   * Coin updates are applied only while this activity is in the foreground, and they go through
   * mHandler so the redraw happens in handler order with other UI messages.
   */
  public void onEventMainThread(UpdateCoinEvent event){
	  if(AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.home.HomeActivity40")){
		  mHandler.sendEmptyMessage(MSG_UPDATE_COIN);
	  }
  }
  /**
   * Central dispatcher for home-page data. Events are ignored unless this activity is in the
   * foreground. The type picks the section: 8 picture books, 2 theme/home page, 6 ads, 7 community
   * link, 4 coins, 3 full reload.
   */
  public void onEventMainThread(HomePageEvent event){
	  if(AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.home.HomeActivity40")){
	    int type = event.getType();
	    switch (type) {
		// Type 1 only reads the list; it changes nothing on this screen.
		case 1:{
			event.getList();
			break;
		}
		// Keeps the list in picList so the lock badges can be redrawn later without a new query.
		case 8:{
			List<AVPictureBookList> list =  event.getList();
			picList = list;
			onPictureBookEvent(list);
			break;
		}
		case 2:{
			AndroidHomePage avhomePage = (AndroidHomePage) event.getObj();
			Debug.printline("getEvent"+avhomePage.getObjectId());
			onThemeEvent(avhomePage);
			break;
		}
		// Types 6 and 7 both store their object as the gift box tag. Whichever arrives last
		// decides what a tap on the gift opens, as bottomMenuOnClick shows.
		case 6:{
			AVAds avAds = (AVAds) event.getObj();
			onAdsNewEvent(avAds);
			break;
		}
		case 7:{
			AVActivityLinking activityLinking = (AVActivityLinking) event.getObj();
			onBBSEvent(activityLinking);
			break;
		}
		case 4:{
			updateUserCoin();
			break;
		}
		// Type 3 is the reload request posted by click handlers whose view tag or theme is still
		// missing; it restarts initData.
		case 3:{
			initData();
			break;
		}
		default:
			break;
		}
	  }
  }
  /**
   * 刷新书籍阅读的权限
   */
  private void refreshPictureState() {
	  // Does nothing until the first type 8 event has stored a list.
	  if(picList!=null){
		  onPictureBookEvent(picList);
	  }
  }
  /**
   * Places each book into a slot by its isTuiJian value: 5 is the large limited-time slot, 1 to 4
   * are slots r1 to r4, and any other value is skipped. Each book also becomes its view's tag for
   * the click handlers. If two books share a slot value, the later one in the list wins.
   */
  private void onPictureBookEvent(List<AVPictureBookList> books) {
	  Debug.printline(books.size()+"");
	  UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
	  // Both purchase and share records are comma-separated order numbers. A null is turned into
	  // an empty string so that checkIsBuyOrShareBook can split it.
	  String hasByBook = userDBModel.getHasBuyBookOrderUI();
	  if(hasByBook==null){
		  hasByBook="";
	  }
	  String hasShareBook = userDBModel.getHasShareBookOrderUI();
	  if(hasShareBook==null){
		  hasShareBook="";
	  }
	for (AVPictureBookList book : books) {
		// The limited-time slot gets a new loader that caps images at 420x420 and uses the default
		// book image while loading and on failure. It shows no lock badge.
		if(book.getInt("isTuiJian")==5){
			BitmapUtils mBitmapUtils = new BitmapUtils(App.ctx);
			mBitmapUtils.configMemoryCacheEnabled(true);
			mBitmapUtils.configDefaultAutoRotation(true);
			mBitmapUtils.configDefaultBitmapMaxSize(420, 420);
			mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home40l_book_default);
			mBitmapUtils.configDefaultLoadingImage(R.drawable.home40l_book_default);
			AVFile file = book.getAVFile("image");
			if(file!=null){
				final String url = file.getUrl();
				// The in-app photo cache is checked first. Only on a cache miss is the loader
				// started, and its completion stores the bitmap in that cache for next time.
				Bitmap bitmap = PhotoUtils.getcachePhoto(url);
				if(bitmap!=null){
					home40l_current_story_limit_icon.setImageBitmap(bitmap);
				}else{
					mBitmapUtils.display(home40l_current_story_limit_icon, url, new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri,
								Bitmap bitmap, BitmapDisplayConfig config,
								BitmapLoadFrom from) {
							home40l_current_story_limit_icon.setImageBitmap(bitmap);
							PhotoUtils.cachePhoto(url, bitmap);
						}

						@Override
						public void onLoadFailed(View container, String uri,
								Drawable drawable) {
							home40l_current_story_limit_icon.setImageResource(R.drawable.home40l_book_default);
						}
					});
				}
			}
			// The tag is set even when the book has no image, so the slot is still clickable.
			home40l_current_story_limit_icon.setTag(book);
			home40l_current_story_limit_title.setText(book.getString("name"));
		} else if(book.getInt("isTuiJian")==1){
			Debug.e("11111");
			setPictureBookImg(book,home40l_current_story_r1);
			Debug.e("22222");
			// The badge is hidden when the book's order number is in either the purchase list or
			// the share list. checkIsBuyOrShareBook also returns true for books with isLock 0, so
			// those never show a badge.
			if(checkIsBuyOrShareBook(book,hasByBook) || checkIsBuyOrShareBook(book,hasShareBook)){
				Debug.e("666666");
				home40l_current_story_lock_r1.setVisibility(View.INVISIBLE);
			}else{
				Debug.e("33333");
				// isLock 1 shows the purchase lock and isLock 2 shows the share lock. The badge is
				// then made visible, keeping whatever image it already had for any other value.
				if(book.getInt("isLock")==1){
						Debug.e("44444");
						home40l_current_story_lock_r1.setImageResource(R.drawable.storybook_lock);
				}else if(book.getInt("isLock")==2){
						Debug.e("55555");
						home40l_current_story_lock_r1.setImageResource(R.drawable.storybook_lock_share);
				}
					home40l_current_story_lock_r1.setVisibility(View.VISIBLE);	
			}
		}else if(book.getInt("isTuiJian")==2){

			setPictureBookImg(book,home40l_current_story_r2);
			if(checkIsBuyOrShareBook(book,hasByBook) || checkIsBuyOrShareBook(book,hasShareBook)){
				home40l_current_story_lock_r2.setVisibility(View.INVISIBLE);
			}else{
				if(book.getInt("isLock")==1){
						home40l_current_story_lock_r2.setImageResource(R.drawable.storybook_lock);
				}else if(book.getInt("isLock")==2){
						home40l_current_story_lock_r2.setImageResource(R.drawable.storybook_lock_share);
				}
					home40l_current_story_lock_r2.setVisibility(View.VISIBLE);
			}
		}else if(book.getInt("isTuiJian")==3){
			setPictureBookImg(book,home40l_current_story_r3);
			if(checkIsBuyOrShareBook(book,hasByBook) || checkIsBuyOrShareBook(book,hasShareBook)){
				home40l_current_story_lock_r3.setVisibility(View.INVISIBLE);
			}else{
				if(book.getInt("isLock")==1){

						home40l_current_story_lock_r3.setImageResource(R.drawable.storybook_lock);
				}else if(book.getInt("isLock")==2){
						home40l_current_story_lock_r3.setImageResource(R.drawable.storybook_lock_share);
				}
					home40l_current_story_lock_r3.setVisibility(View.VISIBLE);
			}
		}else if(book.getInt("isTuiJian")==4){
			setPictureBookImg(book,home40l_current_story_r4);
			if(checkIsBuyOrShareBook(book,hasByBook) || checkIsBuyOrShareBook(book,hasShareBook)){
				home40l_current_story_lock_r4.setVisibility(View.INVISIBLE);
			}else{
				if(book.getInt("isLock")==1){
						home40l_current_story_lock_r4.setImageResource(R.drawable.storybook_lock);
				}else if(book.getInt("isLock")==2){
						home40l_current_story_lock_r4.setImageResource(R.drawable.storybook_lock_share);
				}
					home40l_current_story_lock_r4.setVisibility(View.VISIBLE);
			}
		}
	}
}
  
  /**
   * 检测书籍的orderNumber是否存在于以逗号分隔的订单字符串中
   */
  private boolean checkIsBuyOrShareBook(AVPictureBookList book, String hasByBook) {
	  // Starts from true, so books in the limited-time slot (isTuiJian 5) and books with isLock 0
	  // count as owned. Otherwise it is true only when the order number's text equals one entry of
	  // the list. Example: orderNumber 12 and list "3,12,20" splits into "3","12","20", and "12"
	  // matches. With list "3,120" there is no match, because entries must be equal, not merely
	  // start with the number.
	  boolean isBuy = true;
	Debug.e("orderNumber"+book.getNumber("orderNumber"));
	if(book.getInt("isTuiJian")==5){
			Debug.e("11111");
	}else{
		if(book.getInt("isLock")!=0){
			String orderNumber = book.getNumber("orderNumber")+"";
			isBuy = false;
			// An empty list splits into one empty entry, which never equals a number's text, so
			// the result stays false.
			if (hasByBook.compareTo("")==0) {
				isBuy= false;
				Debug.e("33333");
			} 
			String[] buyStor = hasByBook.split(",");
			for (String b : buyStor) {
				if(b.compareTo(orderNumber)==0){
					isBuy = true;
					Debug.e("44444");
					break;
				}
			}
			Debug.e("55555");
			Debug.e("检测是否存在："+orderNumber+"----"+hasByBook);
		}else{
			Debug.e("22222");
		}
	}
	return isBuy;
}

/**
 * Loads a recommended book's cover into one of the small slots r1 to r4: the same
 * cache-then-loader steps as the limited-time slot, with a 400x400 cap. It also sets the book as
 * the view's tag, which onBookClick reads.
 */
@SuppressWarnings("deprecation")
private void  setPictureBookImg(final AVPictureBookList book,final ImageView view){
	  BitmapUtils mBitmapUtils = new BitmapUtils(App.ctx);
		mBitmapUtils.configMemoryCacheEnabled(true);
		mBitmapUtils.configDefaultAutoRotation(true);
		mBitmapUtils.configDefaultBitmapMaxSize(400, 400);
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.home40l_book_default);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.home40l_book_default);
		
		AVFile file = book.getAVFile("image");
		if(file!=null){
			final String url = file.getUrl();
			Bitmap bitmap = PhotoUtils.getcachePhoto(url);
			if(bitmap!=null){
				view.setImageBitmap(bitmap);
			}else{
				mBitmapUtils.display(view, url, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						view.setImageBitmap(bitmap);
						PhotoUtils.cachePhoto(url, bitmap);
					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						view.setImageResource(R.drawable.home40l_book_default);
					}
				});
			}
		}
		
		// The tag is set whether or not an image exists, so a book without a cover can still be
		// opened.
		view.setTag(book);
}

  
  /**
   * Only stores the ad; bottomMenuOnClick reads it from the gift box tag when the gift is tapped.
   */
  private void onAdsNewEvent(AVAds avAds) {
	giftBox.setTag(avAds);
}
  private void onBBSEvent(AVActivityLinking activityLinking) {
		giftBox.setTag(activityLinking);
	}
  /**
   * Filled by onThemeEvent and the video callback inside it. onOpenClassClick and toWatchVideo
   * treat null as missing data and post a reload.
   */
  AVTheme newEastTheme;
  AVVideo currentVideo;
  boolean bbsShutDown;
    /**
     * Applies the home-page record. It publishes the current theme to App, shows the menu text and
     * the theme image, fetches the theme's video and chooses between the community link and the
     * ads query. It then sets up the gift icon and label and starts the gift swing. A record
     * without themeNew leaves every part of the screen unchanged.
     */
    private void onThemeEvent(AndroidHomePage avhomePage) {
	    newEastTheme = (AVTheme) avhomePage.getAVObject("themeNew");
		if(newEastTheme!=null){
			App.getInstance().setCurrentAVTheme(newEastTheme);
			App.getInstance().setNewEastTheme(newEastTheme);
			App.getInstance().setPushWeek(avhomePage.getInt("pushWeek"));
			String updatemsg = avhomePage.getString("MenuInfo") ;
			if(updatemsg==null){
				updatemsg = "";
			}
			home_openclass_updateboard.setText(updatemsg);

				BitmapUtils mBitmapUtils = new BitmapUtils(App.ctx);
				mBitmapUtils.configMemoryCacheEnabled(true);
				mBitmapUtils.configDiskCacheEnabled(true);
				mBitmapUtils.configDefaultAutoRotation(true);
				mBitmapUtils.configDefaultBitmapMaxSize(300, 300);
				mBitmapUtils.configDefaultLoadFailedImage(R.drawable.video_default40);
				AVFile file = newEastTheme.getAVFile("pageImgNew");
				if(file!=null){
					final String url = file.getUrl();
					Bitmap bitmap = PhotoUtils.getcachePhoto(url);
					if(bitmap!=null){
						home40_currenopenclass_icon.setImageBitmap(bitmap);
					}else{
						mBitmapUtils.display(home40_currenopenclass_icon, url, new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View container, String uri,
									Bitmap bitmap, BitmapDisplayConfig config,
									BitmapLoadFrom from) {
								home40_currenopenclass_icon.setImageBitmap(bitmap);
								PhotoUtils.cachePhoto(url, bitmap);
							}

							@Override
							public void onLoadFailed(View container, String uri,
									Drawable drawable) {
								home40_currenopenclass_icon.setImageResource(R.drawable.video_default40);
							}
						});
					}
				}
				//获取本期的视频
			VideoService.getVadioByTheme(newEastTheme, new FindCallback<AVVideo>() {
				@Override
				public void done(List<AVVideo> list, AVException e) {
					// currentVideo is set only when the query succeeds and returns at least one
					// video, and then it is the first one. Otherwise the old value stays, and
					// toWatchVideo posts a reload while it is still null.
					if(e==null){
						if(list.size()>0){
							currentVideo = list.get(0);
						}
					}
				}
			});
				
			// The showBBSFlag2 flag decides which query runs, and so whether the gift box later
			// holds a community link (event 7) or an ad (event 6).
			boolean showBBSFlag = avhomePage.getBoolean("showBBSFlag2");
			if(showBBSFlag){
				ActivityLinkingService.findNavigatioBBS();
			}else{
				AdsService.findFansAds();
			}
			// The gift icon loader caps images at 170x118 and uses the default gift image while
			// loading and on failure. If the record has no icon file, the layout's image stays.
			AVFile file2 = avhomePage.getAVFile("FansGiftIcon");
			if(file2!=null){
				String imageUrl = file2.getUrl();
				
				BitmapUtils mBitmapUtils1 = new BitmapUtils(App.ctx);
				mBitmapUtils1.configMemoryCacheEnabled(true);
				mBitmapUtils1.configDiskCacheEnabled(true);
				mBitmapUtils1.configDefaultAutoRotation(true);
				mBitmapUtils1.configDefaultBitmapMaxSize(170, 118);
				mBitmapUtils1.configDefaultLoadingImage(R.drawable.btn_bg_home40_gift);
				mBitmapUtils1.configDefaultLoadFailedImage(R.drawable.btn_bg_home40_gift);

				mBitmapUtils1.display(giftBox,
						imageUrl, new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container,
							String uri, Bitmap bitmap,
							BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						giftBox.setImageBitmap(bitmap);
					}

					@Override
					public void onLoadFailed(View container,
							String uri, Drawable drawable) {
						giftBox.setImageResource(R.drawable.btn_bg_home40_gift);
					}

				});
				
			}
			String s = avhomePage.getString("AdsIconName");
			if(s==null){
				s ="";
			}
			home40_gift_name.setText(s);
			
			 // Kept for fansServiveOnclick, which shows a maintenance toast instead of opening the
			 // community while this flag is true.
			 bbsShutDown = avhomePage.getBoolean("bbsShutDown");
			 playGiftBoxAnimation();
		}
	}
	/**
	 * Swings the gift box 0 to 30, 30 to -30 and -30 back to 0 degrees, one after another.
	 * setDuration on the set applies to each child, so one swing lasts 3 x 3500 = 10500 ms. The
	 * end listener then posts MSG_PLAY_GIFT_ANIMATION after 3000 ms, so a cycle repeats about
	 * every 13.5 s.
	 */
	private void playGiftBoxAnimation() {
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(giftBox, "rotation" , 0,  30);
		ObjectAnimator animator2= ObjectAnimator.ofFloat(giftBox, "rotation" , 30,  -30);
		ObjectAnimator animator3= ObjectAnimator.ofFloat(giftBox, "rotation" , -30,  0);
		AnimatorSet animatorSet2 = new AnimatorSet();
		animatorSet2.playSequentially(animator1, animator2, animator3);
		animatorSet2.setDuration(3500);
		animatorSet2.start();
		animatorSet2.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				mHandler.sendEmptyMessageDelayed(MSG_PLAY_GIFT_ANIMATION,  3000);
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}
	
	/**
	 * Opens the home screen and finishes the calling activity, so going back from home does not
	 * return to it.
	 */
	public static void goMainActivityFromActivity(Activity fromActivity){
		Intent intent = new Intent(fromActivity, HomeActivity40.class);
	    fromActivity.startActivity(intent);
	    fromActivity.finish();
	}
	
	/**
	 * Parallel lists: the ID at position i belongs to the view at position i. toStoryBookAnimation
	 * changes a tapped book view's ID, and onResume uses these lists to put the original IDs back.
	 */
	private List<Integer> book_iv_ids;
	private List<ImageView> book_ivs;
	/**
	 * Builds the screen and starts the first-launch checks. When storage permission is missing, it
	 * only requests permission and skips the avatar, blacklist, update and bulletin steps for this
	 * launch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home40);
		book_ivs = new ArrayList<>();
		book_iv_ids = new ArrayList<>();
		book_iv_ids.add(R.id.home40l_current_story_limit_icon);
		book_iv_ids.add(R.id.home40l_current_story_r1);
		book_iv_ids.add(R.id.home40l_current_story_r2);
		book_iv_ids.add(R.id.home40l_current_story_r3);
		book_iv_ids.add(R.id.home40l_current_story_r4);
		// The book views are looked up once, while they still have their original IDs. Later
		// lookups by ID could fail after toStoryBookAnimation has replaced an ID.
		for (int i:book_iv_ids) {
			book_ivs.add((ImageView)findViewById(i));
		}
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		// The course list is built through the handler, so it runs after onCreate returns rather
		// than inside it.
		mHandler.sendEmptyMessage(MSG_INITCOURSE);
		achievementTimer = new Timer();
		HomeActivityThis = this;
		mScrollView.setOnTouchListener(mScrollViewListener);
		// The bottom menu starts fully transparent; downBoardInAnim fades it in once the window
		// gains focus.
		bottom_menu_layout.setAlpha(0);
		// The reveal view's clickable flag serves as a busy marker for the unit transition: false
		// means idle, and toUnitAnimation refuses to start while it is true.
		home40_tounit_anim_tempcolorview.setClickable(false);
		if(!AppUtils.requesetSDPermission()){
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
				@Override
				public void onGranted() {
					
				}

				@Override
				public void onDenied(String permission) {
					AppUtils.showSDCardPermission(HomeActivity40.this);
				}
			});
		}else {
			initUser();
			hideAchievementStar();
			// Network type 0 is treated as offline. The stored blacklist flag from the last online
			// check then decides whether to show the blacklist dialog.
			if(NetWorkUtils.getNetWorkType(getApplicationContext()) == 0){
				// 无网状态下,根据本地记录判断是否在黑名单中
				if(SystemSettingHelper.getIsInBlacklist(getApplicationContext())){
					BlackListDialog dialog = new BlackListDialog(this);
					dialog.show();
				}
			} else {
				// 有网络才提示升级
				if(!getBlackListMessage()){
					int noticeNum = SystemSettingHelper.getNoticeNum(this);
					if(noticeNum == 1){

						showVersionUpadteDialog();
					}else{
						getBulletinDialogMessage();
					}
				}
			}
		}

	}

	/**
	 * 显示升级对话框
	 */
	private void showVersionUpadteDialog(){
		// Compares the server's version number with the installed version code. When the server is
		// newer, it shows the update dialog and raises the notice count; otherwise it falls
		// through to the bulletin check. If the query fails, neither dialog appears.
		GetCallback callback = new GetCallback() {
			@Override
			public void done(AVObject avObject, AVException e) {
				if(e == null){
					AVUpdateInfo avUpdateInfo = (AVUpdateInfo)avObject;
					int serviceVersionName = avUpdateInfo.getInt(AVUpdateInfo.VERSION);
					int localVersionNum = UpdateService.getVersionCode(HomeActivity40.this);
					if(serviceVersionName > localVersionNum ){
						String downUrl = avUpdateInfo.getString(AVUpdateInfo.DOWN_URL);
						VersionUpdateDialog dialog = new VersionUpdateDialog(HomeActivity40.this,downUrl,serviceVersionName,avUpdateInfo);
						dialog.show();
						// 如果是升级通知记录+1
						int noticeNum = SystemSettingHelper.getNoticeNum(HomeActivity40.this);
						noticeNum++;
						SystemSettingHelper.setNoticeNum(HomeActivity40.this, noticeNum);
					}else{
						HomeActivity40.this.getBulletinDialogMessage();
					}
				}
			}
		};
		UpdateService.getNewVersionNum(callback);
	}
	
	/**
	 * 检查用户的reject是否小于0
	 */
	private boolean getBlackListMessage(){
		// Returns true only for a logged-in, non-anonymous user whose reject value is below 0. It
		// stores the blacklist flag and shows the dialog in that case. For other logged-in users
		// it clears the stored flag; for anonymous users the stored flag stays unchanged.
		AVUser user = AVUser.getCurrentUser();
		boolean isTrue = true;
		if(user != null && !user.isAnonymous()){
			int reject = user.getInt(User.REJECT);
			if(reject < 0){
				SystemSettingHelper.setIsInBlacklist(getApplicationContext(), true);
				BlackListDialog dialog = new BlackListDialog(this);
				dialog.show();
				return isTrue;
			}else{
				SystemSettingHelper.setIsInBlacklist(getApplicationContext(), false);
			}
		}
		return false;
	}
	/**
	 * Raises the notice count first, and then loads the first home-page record. If ShutDown is
	 * set, it shows the shutdown dialog. Otherwise it loads the first announcement linked to that
	 * record and decides whether to show it. Failed queries show nothing.
	 */
	private void getBulletinDialogMessage(){
		int noticeNum = SystemSettingHelper.getNoticeNum(HomeActivity40.this);
		noticeNum++;
		SystemSettingHelper.setNoticeNum(HomeActivity40.this, noticeNum);
		AVQuery query =  AVQuery.getQuery(AndroidHomePage.class);
		query.getFirstInBackground(new GetCallback() {
			@Override
			public void done(AVObject avObject, AVException e) {
				if(e == null ){
					final AndroidHomePage homePage = (AndroidHomePage) avObject;

					boolean  shutDown = homePage.getBoolean("ShutDown");

					if(shutDown){

						//如果shutDown状态为true:则弹出停机公告对话框
						ShutDownDialog dialog = new ShutDownDialog(HomeActivity40.this);
						dialog.show();
					}else{
						//不是停机状态获取公告对象，
						AVQuery query = homePage.getRelation("AnnounceData").getQuery();
						query.getFirstInBackground(new GetCallback() {
							@Override
							public void done(AVObject avObject, AVException e) {
								if(e == null){

									boolean needShowNotice = SystemSettingHelper.getNeedShowNotice(getApplicationContext());
									AVAnnounce announce = (AVAnnounce) avObject;
									if(announce != null ){
										int type = announce.getInt("type");
										int announceNum = announce.getInt("AnnounceNo");
										//如果type=0:则公告已过期，则不弹出公告对话框
										if(type != 0){
											// A new announcement number is shown once and then
											// saved as the last seen number. A number already seen
											// is shown again only while the stored needShowNotice
											// flag is true. Type 0 marks the announcement as
											// expired and is never shown.
											if(announceNum != SystemSettingHelper.getAnnounecNo(getApplicationContext())){
												//如果服务器上的AnnounceNo和本地保存的sp中AnnounceNo值不一致则弹出公告对话框
												showNoticeDialog(type,announce,homePage);
												SystemSettingHelper.setAnnounecNumber(getApplicationContext(), announceNum);
											}else{
												//如果公告相同则查看bool位是否为true
												if(needShowNotice){
													showNoticeDialog(type,announce,homePage);

												}
											}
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
	 * Type 1 and type 2 announcements use different dialog layouts; any other type shows nothing.
	 */
	private void showNoticeDialog(int type,AVAnnounce announce,AndroidHomePage homePage){
		if(type == 1){
			BulletinBoardDialog1 dialog1 = new BulletinBoardDialog1(this, announce, homePage);
			dialog1.show();
		}else if(type == 2){
			BulletinBoardDialog2 dialog2 = new BulletinBoardDialog2(this,announce,homePage);
			dialog2.show();
		}
	}
	
/**
 * Opens the ad stored in the gift box. A null ad triggers a reload instead. Ads with newType other
 * than 2 open the details screen. newType 2 opens its hrefUrl in the web activity after filling in
 * placeholders. Without a network, only the network dialog is shown.
 */
public void adsOnClick(AVAds avAds) {
	if(AppUtils.checkNetWork()){
		if(avAds==null){
			// The activity registers itself before posting, if it is not registered yet, so the
			// reload event is delivered to this activity's onEventMainThread.
			if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
				EventBus.getDefault().register(HomeActivity40.this);
			}
			EventBus.getDefault().post(new HomePageEvent(3));
		}else{
			if(avAds.getInt("newType")!=2){
				ViewDetailsActivity.goViewDetailsActivity(this, avAds,"纳粉福利");
			}else{
				String url = avAds.getString("hrefUrl");
				// Placeholders are replaced only when the URL contains the matching key. For
				// example "...?userid=#1&plated=#2" becomes "...?userid=<user
				// objectId>&plated=android". A URL that needs the user id while nobody is logged
				// in shows a toast and the login dialog, and opens nothing.
				if(url.contains("userid")){
					//添加userid
					AVUser user = AVUser.getCurrentUser();
					if(user==null || user.isAnonymous()){
						Utils.toast("当前网页需要登录 请登录后继续");

						UnLoginDialog dialog = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {
							@Override
							public void done() {
							}
						});
						dialog.show();
							return;
						}
						String userid = user.getObjectId();
						url = url.replace("#1",userid);
				}
				if(url.contains("plated")){
					//添加plated
					url = url.replace("#2","android");
				}
				if(url.contains("from")){
					//添加from 纳粉福利
					url = url.replace("#3","纳粉福利");
				}
				Intent i = new Intent(HomeActivity40.this,DonutActivity.class);
				i.putExtra("url", url);
				startActivity(i);
			}
		}
	}else{
		NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
		dialog.show();
	}
}
    /**
     * Handles the message button, the open-class card, the coin board and its add button, and the
     * all-classes button. Most cases play a short press animation and act only when it ends, so
     * the navigation happens after the scale finishes.
     */
    @OnClick({R.id.home_tomessage_btn,R.id.home40_currenopenclass_layout,R.id.home40l_coin_board,R.id.home40_addcoin,R.id.home40_openclass_toallbtn})
    public void onOpenClassClick(View v){
    	defaultListener.onClick(v);
		if(chickClicked()){
			return;
		}

           switch (v.getId()) {
		case R.id.home_tomessage_btn:
		{
			ViewAnimator.animate(v).scale(1.0f, 0.9f, 1.0f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop(){
				@Override
				public void onStop() {
					//进入收件箱界面
					if (AppUtils.checkNetWork()) {
						MobclickAgent.onEvent(HomeActivity40.this, "home_messagebox");
						Intent intent = new Intent(HomeActivity40.this,
								MessageBoxActivity.class);
						startActivity(intent);
					} else {
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40.this);
						dialog.show();
					}
				}}).start();
		}
			break;
		
		case R.id.home40_currenopenclass_layout:{//进入当前公开课界面
			Debug.printline("to  current theme");
			if (AppUtils.checkNetWork()) {
				// Without a theme yet, the tap only requests a reload; the user has to tap again
				// once the theme event has arrived.
				if (newEastTheme==null) {
					Debug.d("newEastTheme == null");
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					findViewById(R.id.home40_currenopenclass_layout).clearAnimation();
					ViewAnimator.animate(
							findViewById(R.id.home40_currenopenclass_layout))
							.scale(1f, 0.9f, 1f).duration(200)
							.interpolator(new AccelerateDecelerateInterpolator())
							.onStop(new AnimationListener.Stop() {
								@Override
								public void onStop() {
									MobclickAgent.onEvent(HomeActivity40.this, "home_video");
									toWatchVideo();
								}
							}).start();
				
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		// Both coin views open the task screen at tab index 1, without a network check.
		case R.id.home40_addcoin:
		case R.id.home40l_coin_board:
		{
			MobclickAgent.onEvent(HomeActivity40.this, "home_coinbar");
			TaskActivity.toTaskActivityByIndex(HomeActivity40.this, 1);
			break;
		}
		case R.id.home40_openclass_toallbtn:
		{
			Debug.printline("to  all theme");
			ViewAnimator.animate(findViewById(R.id.home40_openclass_toallbtn)).scale(1f, 0.7f, 1f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					if (AppUtils.checkNetWork()) {
						MobclickAgent.onEvent(HomeActivity40.this, "home_video_seeall");
						AllOpenCourseActivity44
								.goAllOpenCourseActivity44(HomeActivity40.this);
					} else {
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40.this);
						dialog.show();
					}
				}
			}).start();
			break;
		}
		default:
			break;
		}
	}
    /**
     * Needs both the theme and its first video. If either is missing, it posts a reload and
     * returns, so opening the video can take a second tap.
     */
    private void toWatchVideo(){
    	if(newEastTheme == null || currentVideo == null){
    		EventBus.getDefault().post(new HomePageEvent(3));
			return;
		}
    	String vodeoId = "-1";
    	if(currentVideo!=null){
    		vodeoId = currentVideo.getObjectId();
		}
		if(vodeoId.equals("-1")){
			initData();
			Utils.toastCenter("本期看视频环节尚未开启  ，敬请期待。");
		}else{
			VideoActivityNew.goCurrentVideoActivity(HomeActivity40.this, currentVideo, newEastTheme);
		}
		
    }
    
    /**
     * Opens a recommended book. Each slot reads the book stored as its tag by onPictureBookEvent.
     * A missing tag posts a reload; otherwise the title is sent to analytics and the slot animates
     * into the story book screen. The all-books button opens the full list.
     */
    @OnClick({R.id.home40l_current_story_all_btn,R.id.home40l_current_story_limit_icon_layout,R.id.home40l_current_story_r1,R.id.home40l_current_story_r2,R.id.home40l_current_story_r3,R.id.home40l_current_story_r4})
    public void onBookClick(final View v){
    	defaultListener.onClick(v);
		if(chickClicked()){
			return;
		}
        switch (v.getId()) {
		case R.id.home40l_current_story_r1:{
			Debug.print("阅读1");
			if(AppUtils.checkNetWork()){
				// The tag is read from the field rather than from v, but for these cases it is the
				// same view that was clicked.
				Object object = home40l_current_story_r1.getTag();
				if(object==null){
					if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
						EventBus.getDefault().register(HomeActivity40.this);
					}
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					if (object!=null && object instanceof AVPictureBookList) {
						HashMap<String , String> map = new HashMap<String , String>();
						map.put("bookname",((AVPictureBookList)object).getString("title"));
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name",map);
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name_phone",map);
						toStoryBookAnimation(home40l_current_story_r1, (AVPictureBookList)object);
					}
					
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		case R.id.home40l_current_story_r2:{
			Debug.print("阅读2");
			if(AppUtils.checkNetWork()){
				Object object = home40l_current_story_r2.getTag();
				if(object==null){
					if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
						EventBus.getDefault().register(HomeActivity40.this);
					}
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					if (object!=null && object instanceof AVPictureBookList) {
						HashMap<String , String> map = new HashMap<String , String>();
						map.put("bookname",((AVPictureBookList)object).getString("title"));
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name",map);
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name_phone",map);
						toStoryBookAnimation(home40l_current_story_r2, (AVPictureBookList)object);
					}
					
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		case R.id.home40l_current_story_r3:{
			Debug.print("阅读3");
			if(AppUtils.checkNetWork()){
				Object object = home40l_current_story_r3.getTag();
				if(object==null){
					if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
						EventBus.getDefault().register(HomeActivity40.this);
					}
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					if (object!=null && object instanceof AVPictureBookList) {
						HashMap<String , String> map = new HashMap<String , String>();
						map.put("bookname",((AVPictureBookList)object).getString("title"));
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name",map);
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name_phone",map);
						toStoryBookAnimation(home40l_current_story_r3, (AVPictureBookList)object);
					}
					
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		case R.id.home40l_current_story_r4:{
			Debug.print("阅读4");
			if(AppUtils.checkNetWork()){
				Object object = home40l_current_story_r4.getTag();
				if(object==null){
					if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
						EventBus.getDefault().register(HomeActivity40.this);
					}
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					if (object!=null && object instanceof AVPictureBookList) {
						HashMap<String , String> map = new HashMap<String , String>();
						map.put("bookname",((AVPictureBookList)object).getString("title"));
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name",map);
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name_phone",map);
						toStoryBookAnimation(home40l_current_story_r4, (AVPictureBookList)object);
					}
					
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		case R.id.home40l_current_story_all_btn:{//进入所有绘本界面 
			Debug.print("查看全部阅读");
			ViewAnimator.animate(v).scale(1f, 0.7f, 1f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					if(AppUtils.checkNetWork()){
						// The button is disabled for 500 ms after starting the list screen so that
						// a fast second tap cannot open it twice.
						v.setClickable(false);
						MobclickAgent.onEvent(HomeActivity40.this, "home_book_seeall");
						startActivity(new Intent(HomeActivity40.this,AllPictureBookActivityNew.class));
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setClickable(true);
							}
						}, 500);
					}else{
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40.this);
						dialog.show();
					}
				}
			}).start();
			break;
			}
		case R.id.home40l_current_story_limit_icon_layout:{//进入限时阅读
			Debug.print("限时阅读点击");
			if(AppUtils.checkNetWork()){
				// The click lands on the layout, but the book is stored on the icon inside it, so
				// the icon's tag is read.
				Object object = home40l_current_story_limit_icon.getTag();
				if(object==null){
					if(!EventBus.getDefault().isRegistered(HomeActivity40.this)){
						EventBus.getDefault().register(HomeActivity40.this);
					}
					EventBus.getDefault().post(new HomePageEvent(3));
				}else{
					if(object!=null && object instanceof AVPictureBookList){
						HashMap<String , String> map = new HashMap<String , String>();
						map.put("bookname",((AVPictureBookList)object).getString("title"));
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name",map);
						MobclickAgent.onEvent(HomeActivity40.this,"home_book_name_phone",map);
						toStoryBookAnimation(home40l_current_story_limit_icon, (AVPictureBookList)object);
					}
					
				}
			}else{
				NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
				dialog.show();
			}
			break;
			}
		default:
			break;
		}
	}

    /**
     * Opens the course introduction after the press animation. The button is disabled at once and
     * enabled again 500 ms later, on top of the general one-second debounce.
     */
    @OnClick({R.id.home40l_lesson_detail_btn})
	public void onlessonClick(final View v){
    	defaultListener.onClick(v);
		if(chickClicked()){
			return;
		}
    	v.setClickable(false);
    	switch (v.getId()) {
		case R.id.home40l_lesson_detail_btn:{
			ViewAnimator.animate(v).scale(1f, 0.7f, 1f).duration(200).interpolator(new AccelerateDecelerateInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					Debug.printline("前往详情");
						startActivity(new Intent(HomeActivity40.this,CourseIntroActivity.class));
				}
			}).start();
			break;
		}
		default:
			break;
		}
    	mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 500);
	}
    
	/**
	 * Back needs two presses within 2000 ms. A press more than 2000 ms after the last one only
	 * stores the time and shows a toast. A second press within the window stores the time again
	 * and shows the exit confirmation. Example: presses at 0 ms and 1500 ms give the dialog;
	 * presses at 0 ms and 2500 ms give two toasts.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {      
			long currenttime = System.currentTimeMillis();
			if(currenttime - exitdialogtime < 2000){
				exitdialogtime = System.currentTimeMillis();//更新时间
				AlertDialog dialog = new AlertDialog.Builder(HomeActivity40.this).setTitle("退出提示").setMessage("确定要退出？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Instrumented
					@Override
					public void onClick(DialogInterface di, int i) {
						VdsAgent.onClick(this, di, i);
						di.dismiss();
						mHandler.sendEmptyMessage(TO_EXIT_APP);
					}
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Instrumented
					@Override
					public void onClick(DialogInterface di, int i) {
						VdsAgent.onClick(this, di, i);
						di.dismiss();
					}
                    }).create();
				 // Back with repeat count 0 is swallowed, so the exit dialog can be dismissed only
				 // with its buttons.
				 dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

		                        public boolean onKey(DialogInterface dialog, int keyCode,
		                                KeyEvent event) {
		                          if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		                                return true;
		                            } else {
		                                return false;
		                            }
		                        }
		                    });
				 VdsAgent.showDialog((AlertDialog)dialog);
			}else{
				exitdialogtime = System.currentTimeMillis();//更新时间
				Utils.toast("再次点击退出");
			}
			return true;
		} else
		    return super.onKeyDown(keyCode, event);       
	}
    /**
     * Static and initialised when the class loads, so a back press within 2000 ms of that moment
     * already counts as the second press.
     */
    public static long exitdialogtime = System.currentTimeMillis();

    /**
     * Stops the update service, unregisters every course adapter and cancels the achievement
     * timer, which also stops its queue polling.
     */
    @Override
	protected void onDestroy() {
		Intent stopIntent = new Intent(this,UpdateService.class);
		stopService(stopIntent);
		for (CourseUnitAdapterL40 adapter : coursesAdapters) {
			adapter.unregister();
		}
		super.onDestroy();
		 achievementTimer.cancel();
	}
    /**
     * isresume and ispause are read and cleared by onWindowFocusChanged to choose the bottom-board
     * animation. isEnterUnit is set when a unit transition finishes and makes the next focus gain
     * play the return animation.
     */
    boolean isresume = true;
    boolean isEnterUnit=false;
    boolean ispause = false;
    
    /**
     * Besides stopping music and analytics, it sets the flags that make the next focus change hide
     * the bottom board and the next onResume send MSG_UPDATE.
     */
    @Override
	protected void onPause() {
    	Debug.printline("onPause");
		super.onPause();
		ispause = true;
		MusicUtil.getInstance(this).stopBackgroundMusic();
		MobclickAgent.onPageEnd("首页");
		MobclickAgent.onPause(this);
		reEnter = true;
	}
    
    /**
     * The checks read local databases and may call the server synchronously, so they run on a new
     * thread. The bottom-board slide-in animations start them each time they finish.
     */
    private void checkAchievementCompleteState(){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		}).start();
	}
	
    /**
     * Builds the course groups that unlock the course achievements and then checks achievements 1
     * to 16. Indices 1 to 4 and 10 depend on finishing course units; every other index depends on
     * a completion count. Each pair is {level, unit}.
     */
    private void check() {
		List<ArrayList<int[]>> coursesIndexs = new ArrayList<ArrayList<int[]>>();
    	ArrayList<int[]> coursesIndex1 = new ArrayList<int[]>();
    	coursesIndex1.add(new int[]{6,1});
    	coursesIndex1.add(new int[]{3,4});
    	coursesIndex1.add(new int[]{1,2});
    	coursesIndex1.add(new int[]{2,3});
    	coursesIndex1.add(new int[]{6,2});
    	coursesIndexs.add(coursesIndex1);
    	ArrayList<int[]> coursesIndex2 = new ArrayList<int[]>();
    	coursesIndex2.add(new int[]{1,4});
    	coursesIndex2.add(new int[]{4,1});
    	coursesIndex2.add(new int[]{5,2});
    	coursesIndex2.add(new int[]{6,3});
    	coursesIndexs.add(coursesIndex2);
    	ArrayList<int[]> coursesIndex3 = new ArrayList<int[]>();
    	coursesIndex3.add(new int[]{1,1});
    	coursesIndexs.add(coursesIndex3);
    	ArrayList<int[]> coursesIndex4 = new ArrayList<int[]>();
    	coursesIndex4.add(new int[]{2,2});
    	coursesIndex4.add(new int[]{3,2});
    	coursesIndexs.add(coursesIndex4);
    	// The fifth group is every level 1 to 6 combined with every unit 1 to 6, which is 36
    	// pairs; achievement 10 uses it.
    	ArrayList<int[]> coursesIndex5 = new ArrayList<int[]>();
    	for (int i = 1; i <= 6; i++) {
			for (int j = 1; j <=6; j++) {
				coursesIndex5.add(new int[]{i,j});
			}
		}
    	coursesIndexs.add(coursesIndex5);
    	for (int i = 1; i <= 16; i++) {
    		if(i<=4||i==10){
    			Debug.e("check achievement", "check achievement"+i);
    			checkPartCourseCompleteState(i,coursesIndexs);
    		}else{
    			checkTaskCompleteNum(i);
    		}
		}
	}
	
	/**
	 * Skips achievements already stored as complete. Achievement 10 is mapped to group 5 and
	 * mapped back before saving. Every pair in the group needs at least 7 completed items. The
	 * first pair below 7 ends the check without any change. Example: achievement 2 needs
	 * levels/units 1-4, 4-1, 5-2 and 6-3 each at 7 or more.
	 */
	private void checkPartCourseCompleteState(int i, List<ArrayList<int[]>>coursesIndexs){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(i);
		if(achievementLCDBModel==null||achievementLCDBModel.getIsComplete()!=1){
			Debug.e("check achievement", "check achievement 本地未完成"+i);
			// 成就10对应第5组课程
			if(i==10){
				i = 5;
			}
		boolean isComplete = true;
		ChildUnitDBControl childUnitDBControl = ChildUnitDBControl.getInstanc();
		ArrayList<int[]> coursesIndex = coursesIndexs.get(i-1);
		Debug.e("check achievement", "check achievement toString"+coursesIndex.toString());
		Debug.e("check achievement", "check achievement size"+coursesIndex.size());
		// Units are checked in list order and the method stops at the first one that falls short.
		for (int j = 0; j < coursesIndex.size(); j++) {
			Debug.e("check achievement", "check achievement "+coursesIndex.get(j)[0]+" "+coursesIndex.get(j)[1]);
			int completedNum = childUnitDBControl.getCompleteNumByLevelAndUnit(coursesIndex.get(j)[0], coursesIndex.get(j)[1]);
			if(completedNum<7){
				Debug.e("check achievement", "check achievement "+coursesIndex.get(j)[0]+" "+coursesIndex.get(j)[1]+"<7");
				return;
			}else{
				Debug.e("check achievement", "check achievement "+coursesIndex.get(j)[0]+" "+coursesIndex.get(j)[1]+">=7");
			}
		}
		Debug.e("check achievement", "check achievement after for");
		if(isComplete){
			if(i==5){
				i = 10;
			}	
			Debug.e("check achievement", "check achievement 这次完成完成"+i);
    		completeAchievement(i);
		}
	}
	}
	
	/**
	 * Skips achievements already stored as complete. The threshold comes from nums[i-5], so index
	 * 5 reads nums[0]=1 and index 16 reads nums[11]=20. Index 7 compares the counter stored under
	 * index 5 with nums[2]=20, so achievements 5 and 7 share one counter with thresholds 1 and 20.
	 * Index 10 never reaches this method, because check sends it to checkPartCourseCompleteState.
	 */
	private void checkTaskCompleteNum(int i){
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(i);
		if(achievementLCDBModel==null||achievementLCDBModel.getIsComplete()!=1){
	    int[] nums = new int[]{1,15,20,10,20,0,1,1,1,1,1,20};
	    AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
	    // 成就7读取成就5的完成计数
	    AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(i==7?5:i);
	    if(achievementDBModel!=null&&achievementDBModel.getIsAchievementCompletedNum()>=nums[i-5]){
	    	completeAchievement(i);
	    }
		}
    }

	/**
	 * Marks an achievement complete and queues it for the dialog. Anonymous users are recorded
	 * only locally. For logged-in users the server record decides: state 1 is already complete,
	 * state 0 is a record that gets its isComplete saved as 1, and state 2 means no record, so one
	 * is added. A server failure on lookup or save returns with nothing stored. It runs on the
	 * worker thread, and the server calls block it.
	 */
	private void completeAchievement(int index) {
		AVUser user = AVUser.getCurrentUser();
		if(user==null||user.isAnonymous()){
			Debug.e("check achievement", "check achievement 未登录完成"+index);
			AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
			AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(index);
			if(achievementLCDBModel==null){
				achievementLCDBModel = new AchievementLCDBModel(index,1);
				achievementLCDBControl.save(achievementLCDBModel);
			}else{
				achievementLCDBModel.setIsComplete(1);
				achievementLCDBControl.update(achievementLCDBModel);
			}
			addToAchievementCompletedList(index);
		}else{
			Object[] completeState = null;
			try {
				// The returned array holds the state code at position 0 and, for state 0, the
				// server achievement object at position 1.
				completeState= AchievementService.isAchievemenyCompletedByIndex(user, index);
			} catch (AVException e) {
				e.printStackTrace();
				return;
			}
			if((int)completeState[0]==1){
				Debug.e("check achievement", "check achievement 登录服务器已完成"+index);
				AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
				AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(index);
				if(achievementLCDBModel==null){
					achievementLCDBModel = new AchievementLCDBModel(index, 1);
					achievementLCDBControl.save(achievementLCDBModel);
				}else{
					achievementLCDBModel.setIsComplete(1);
					achievementLCDBControl.update(achievementLCDBModel);
				}
				addToAchievementCompletedList(index);
			}else{
				Debug.e("check achievement", "check achievement 登录服务器未完成"+index);
				if((int)completeState[0]==0){
					Debug.e("check achievement", "check achievement 登录服务器记录是未完成"+index);
					AVAchievement avAchievement = (AVAchievement) completeState[1];
					avAchievement.put("isComplete", 1);
					try {
						Debug.e("check achievement", "check achievement 更新服务器记录"+index);
						avAchievement.save();
					} catch (AVException e) {
						e.printStackTrace();
						Debug.e("check achievement", "check achievement 更新服务器记录失败"+index+e.getMessage());
						return;
					}
					Debug.e("check achievement", "check achievement 更新服务器记录成功"+index);
					AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
					AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(index);
					if(achievementLCDBModel==null){
						achievementLCDBModel = new AchievementLCDBModel(index, 1);
						achievementLCDBControl.save(achievementLCDBModel);
					}else{
						achievementLCDBModel.setIsComplete(1);
						achievementLCDBControl.update(achievementLCDBModel);
					}
					addToAchievementCompletedList(index);
				}else if((int)completeState[0]==2){
					Debug.e("check achievement", "check achievement 登录服务器没有记录"+index);
					try {
						Debug.e("check achievement", "check achievement 添加服务器记录"+index);
						AchievementService.addCompletedAchievemetByIndex(user, index);
					} catch (AVException e) {
						e.printStackTrace();
						Debug.e("check achievement", "check achievement 添加服务器记录失败"+index+e.getMessage());
						// A failed add calls this method again, which repeats the lookup from the
						// start and the add.
						completeAchievement(index);
						return;
					}
					Debug.e("check achievement", "check achievement 添加服务器成功"+index);
					AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
					AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(index);
					if(achievementLCDBModel==null){
						achievementLCDBModel = new AchievementLCDBModel(index, 1);
						achievementLCDBControl.save(achievementLCDBModel);
					}else{
						achievementLCDBModel.setIsComplete(1);
						achievementLCDBControl.update(achievementLCDBModel);
					}
					addToAchievementCompletedList(index);
				}
				
			}
		}
		
	}

	/**
	 * Ignored until showAchievement has created the list, so achievements found before the first
	 * resume are saved but not announced.
	 */
	private void addToAchievementCompletedList(int index) {
		if(achievementCompletedList!=null){
			achievementCompletedList.add(index);
		}
	}
	
	/**
	 * Posts the achievement index to showDialogHandler, because the caller is the timer thread and
	 * dialogs must be created on the UI thread. index must be 1 to 16, since it indexes the
	 * background colour array at index-1.
	 */
	private void showCompleteDialog(int index){
		int[] is = new int[]{R.drawable.achive1,R.drawable.achive2,R.drawable.achive3,R.drawable.achive4,
	    			R.drawable.achive5,R.drawable.achive6,R.drawable.achive7,R.drawable.achive8,
	    			R.drawable.achive9,R.drawable.achive10,R.drawable.achive11,R.drawable.achive12,
	    			R.drawable.achive13,R.drawable.achive14,R.drawable.achive15,R.drawable.achive16};
		String[] colors = AchievementConstant.achievementBgcolors;
		Message msg = showDialogHandler.obtainMessage();
		msg.arg1 = index;
		msg.obj = colors[index-1];
		showDialogHandler.sendMessage(msg);
	}
	/**
	 * Opens the completion dialog at the achievement button's window position;
	 * DialogCompleteAchievement_new receives that position along with the index.
	 */
	private Handler showDialogHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int[] location = new int[2];
			menu_buttom_btn2.getLocationInWindow(location);
			DialogCompleteAchievement_new dialog = new DialogCompleteAchievement_new(HomeActivity40.this,msg.arg1,location);
			dialog.show();
		}
	};
	//开启定时器，依次弹出已完成成就的对话框
	private void showAchievement() {
		// Creates a new queue and schedules a task every 1000 ms, starting at once. The task
		// removes the queue head only while no completion dialog is showing, so the dialogs appear
		// one at a time. Each resume adds another such task to the same timer.
		achievementCompletedList = new ArrayList<Integer>();
		achievementTimer.schedule(new TimerTask(){
			public void run() {
				if(DialogCompleteAchievement_new.isShowing){
				}
				if(achievementCompletedList!=null&&achievementCompletedList.size()>0&&!DialogCompleteAchievement_new.isShowing){
					int index = achievementCompletedList.get(0);
					achievementCompletedList.remove(0);
					// The showing flag is set on the timer thread before the dialog is posted, so
					// the next tick does not take another index while the first dialog is still
					// being created.
					DialogCompleteAchievement_new.isShowing = true;
					showCompleteDialog(index);
				}
				
			}
		}, 0, 1000);
	}
	
	/**
	 * 签到
	 */
	private void signIn(){
		//签到
		final AVUser user = AVUser.getCurrentUser();
		// Only for logged-in users with a working network. On the day the account was created
		// (server time), the registration coin task is awarded if no registration coin record
		// exists. On any other day, the daily login task is awarded if no such record exists for
		// today. Failed queries award nothing.
		if(user != null && !user.isAnonymous() ){
			if(NetWorkUtils.theNetIsOK(this)){
				Date currentDate = App.getInstance().getServerTime();
				Date createDate = user.getCreatedAt();
				if(isSameDate(currentDate, createDate)){
					UserService.getDonutCoinRecordByInfo(user, "注册多纳账号", new FindCallback<AVDonutCoin>() {

						@Override
						public void done(List<AVDonutCoin> list, AVException e) {
							if(e == null){
								if(list == null || list.size() == 0){
									TaskEarnService.doEarnTask(HomeActivity40.this,mHandler,TaskEarnService.TASK_EARN4);
								}
							}
						}
					});
				}else{
					UserService.getDonutCoinRecordByInfoOfToday(user, "每日登录",0,1, new FindCallback<AVDonutCoin>() {

						@Override
						public void done(List<AVDonutCoin> list, AVException e) {
							if(e == null){
								if(list == null || list.size() == 0){
									TaskEarnService.doEarnTask(HomeActivity40.this,mHandler,TaskEarnService.TASK_EARN1);
								}
							}
						}
					});
				}
			}
		}	
	}
    /**
     * Order matters here. The book view IDs are restored before anything can dispatch clicks by
     * ID. The achievement queue is recreated before the checks triggered later by the board
     * animation. Data reloads and sign-in start. Only after a pause does MSG_UPDATE redraw coins,
     * avatar, courses and book locks.
     */
    @Override
	protected void onResume() {
    	Debug.printline("onResume");
		super.onResume();
        // Undoes the ID change made by toStoryBookAnimation, so the @OnClick handlers and
        // findViewById can match the book views by ID again.
        for(int i=0;i<book_iv_ids.size();i++){
        	book_ivs.get(i).setId(book_iv_ids.get(i));
		}
		isresume = true;
		showAchievement();
		MobclickAgent.onPageStart("首页");
		MobclickAgent.onResume(this);
		initData();
		checkHaveNewMessage();
		signIn();
		MusicUtil.getInstance(this).playBackgroundMusic(R.raw.home_bgmusic,true);
		if(reEnter){
			reEnter = false;
			mHandler.sendEmptyMessage(MSG_UPDATE);
			checkShowThridPartyBindingMobileDialog();
		}
		
	}
	
	/**
	 * 每天只提示一次，第三方登录的用户弹窗提示绑定手机
	 */
	private void checkShowThridPartyBindingMobileDialog(){
		// Shows the phone-binding prompt to third-party-login users at most once per server day. A
		// stored time of 0 counts as never shown. Otherwise the stored day is compared with
		// today's year, month and day. The day is stored before the third-party check, so other
		// users also use up the day's check. onResume may call this twice after a pause; the
		// second call finds the same day and shows nothing.
		AVUser user = AVUser.getCurrentUser();
		if(user!=null && !user.isAnonymous()){
			UnBindingMobileDialog.UnLoginCallBack toBinding = new UnBindingMobileDialog.UnLoginCallBack() {
				@Override
				public void done() {
					Intent intent = new Intent(HomeActivity40.this, EntryBindingMbileActivity2.class);
					startActivity(intent);
				}
			};
			Date date = App.getInstance().getServerTime();
			long time = TimePreferences.getTimeOfToDay(App.ctx);
			if(time==0){
				time = date.getTime();
				TimePreferences.setTimeOfToDay(App.ctx, time);
				if(UserService.checkUserIsThridParty()){
					MobclickAgent.onEvent(App.ctx, "bindingmobilephone_home_dialog");
					UnBindingMobileDialog dialog = new UnBindingMobileDialog(this,toBinding);
					dialog.show();
				}
			}else{
				Date localDate = new Date(time);
				if(!(date.getYear()==localDate.getYear() && date.getMonth()==localDate.getMonth() && date.getDate()==localDate.getDate())){
					TimePreferences.setTimeOfToDay(App.ctx, date.getTime());
					if(UserService.checkUserIsThridParty()){
						MobclickAgent.onEvent(App.ctx, "bindingmobilephone_home_dialog");
						UnBindingMobileDialog dialog = new UnBindingMobileDialog(this,toBinding);
						dialog.show();
					}
				}
			}
		}
	}
	
    /**
     * Set in onPause and cleared in onResume, so the full MSG_UPDATE refresh runs only when
     * returning to this screen, not on the first resume.
     */
    private boolean reEnter = false;
    
    /**
     * Holds the views of one course-level row: the level title image and the grid of units filled
     * by a CourseUnitAdapterL40.
     */
    class CourseLevelHolder40{
    	
    	@ViewInject(R.id.home40_course_level_iv)
    	ImageView groupName;
    	@ViewInject(R.id.home40_course_level_layout)
    	GridView groupItemGridView;
    	
    	
    	/**
    	 * Index 0 to 5 shows the title image for levels 1 to 6; any other index leaves the image
    	 * unchanged.
    	 */
    	public void setLevelName(int i){
    		switch (i) {
			case 0:
				groupName.setImageResource(R.drawable.home40l_title_level1);
				break;
			case 1:
				groupName.setImageResource(R.drawable.home40l_title_level2);
				break;
			case 2:
				groupName.setImageResource(R.drawable.home40l_title_level3);
				break;
			case 3:
				groupName.setImageResource(R.drawable.home40l_title_level4);
				break;
			case 4:
				groupName.setImageResource(R.drawable.home40l_title_level5);
				break;
			case 5:
				groupName.setImageResource(R.drawable.home40l_title_level6);
				break;
			default:
				break;
			}
    	}
    }
    
    /**
     * 刷新各级课程的显示
     * */
	private void refreshCourseView() {
		// Asks every level adapter to reload its units, so progress made on other screens appears
		// after returning.
		for(int i=0;i<coursesAdapters.size();i++){
			CourseUnitAdapterL40 adapter = coursesAdapters.get(i);
            if(adapter!=null){
            	adapter.refresh();
            }
		}
	}
    
    /**
     * Compares year, month and day in the default calendar's time zone; the time of day is
     * ignored.
     */
    private static boolean isSameDate(Date date1, Date date2) { 
        Calendar cal1 = Calendar.getInstance(); 
        cal1.setTime(date1); 
       
        Calendar cal2 = Calendar.getInstance(); 
        cal2.setTime(date2); 
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR); 
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH); 
        return isSameMonth && (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)); 
    } 
	
	/**
	 * 初始化课程列表
	 */
	public void initCourseView() {
		// Loads the units from the local database and adds one inflated row per level to the
		// course list, each with its own adapter registered in coursesAdapters. It appends rows
		// without clearing the list, so it is meant to run once, from onCreate through the
		// handler.
		courseManager = AppService.getUnitManager();
		courseManager.initFromDB();
		unitsList =  courseManager.getUnitList();
		Debug.printline("");
		for (int i = 0; i < unitsList.size(); i++) {
			View convertView = inflater.inflate(R.layout.home_course_level_item40, null);
			CourseLevelHolder40 holder = new CourseLevelHolder40();
			ViewUtils.inject(holder,convertView);
			convertView.setTag(holder);
			holder.setLevelName(i);
			List<UnitUIModel> oneUnitList = unitsList.get(i);
			CourseUnitAdapterL40 courseUnitAdapter = new CourseUnitAdapterL40(this,oneUnitList);
			holder.groupItemGridView.setAdapter(courseUnitAdapter);
			courseListView.addView(convertView);
			coursesAdapters.add(courseUnitAdapter);
		}
	}
	
	CourseManager101 courseManager;
	
	/**
	 * Writes into a 4x5 colour matrix array of at least 20 floats: unit gains for red, green and
	 * blue (indices 0, 6 and 12) and an offset of -50 for each of them (indices 4, 9 and 14).
	 */
	private void setColorFilterMatrix(float[] m){
		m[0] = 1.0f;
		m[4] = -50f;
		m[6] = 1.0f;
		m[9] = -50f;
		m[12]= 1.0f;
		m[14]= -50f;
		m[19]= 1.0f;
	}
	

	/**
	 * Static so that other classes can start the star animation. It does nothing while no
	 * achievement view has been injected.
	 */
	public static void playAchievementStarAnimation() {
		if(achievement_star_anima!=null){
			Debug.e("achievement_star_anima", "achievement_star_anima!=null");
			
			achievement_star_anima.setImageResource(R.drawable.achievement_star_animation);
			AnimationDrawable ad = (AnimationDrawable)(achievement_star_anima.getDrawable());
			ad.start();
		}
	}

	/**
	 * Static, so it refers to the view of the last injected home instance.
	 */
	@ViewInject(R.id.achievement_star_anima)
	public static ImageView achievement_star_anima;
	public static void showAchievementStar() {
		if(achievement_star_anima!=null){
			achievement_star_anima.setVisibility(View.VISIBLE);
		}
	}
	public void hideAchievementStar() {
		if(achievement_star_anima!=null){
			achievement_star_anima.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Handles the bottom menu and the gift icon. Each button plays a bounce scale and acts when it
	 * ends. The game button is also disabled until its action has run, and the achievement button
	 * hides the star badge at once.
	 */
	@OnClick({R.id.home40_game_parents,R.id.home40_game_center,R.id.home40_me_icon,R.id.home40_achivement,R.id.home40_gift_icon,R.id.achievement_star_anima})
	public void bottomMenuOnClick(final View v){
		Debug.d("bottomMenuOnClick");
		defaultListener.onClick(v);
		if(chickClicked()){
			return;
		}
		switch (v.getId()) {
		
		case R.id.home40_game_parents:
			
			ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					MobclickAgent.onEvent(HomeActivity40.this, "home_parent");
					Intent intent = new Intent(HomeActivity40.this,
							MeActivity20.class);
					startActivity(intent);
				}
			}).start();
			break;
		case R.id.home40_game_center:
			v.setClickable(false);
			ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					MobclickAgent.onEvent(HomeActivity40.this, "home_leyuan");
					toPakeGame(v);
					v.setClickable(true);
				}
			}).start();
			break;
		case R.id.home40_me_icon:
			ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					MobclickAgent.onEvent(HomeActivity40.this, "home_image");
					Intent intent = new Intent(HomeActivity40.this, MyActivity.class);
					startActivity(intent);
				}
			}).start();
			break;
		case R.id.home40_achivement:
			hideAchievementStar();
			ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					//成就
					MobclickAgent.onEvent(HomeActivity40.this, "home_achievement");
					startActivity(new Intent(HomeActivity40.this, AchievementActivityL_new.class));
				}
			}).start();
			break;
		case R.id.home40_gift_icon:
			//纳粉福利
			ViewAnimator.animate(v).scale(0.7f, 1f).duration(200).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					if(AppUtils.checkNetWork()){
						MobclickAgent.onEvent(HomeActivity40.this, "home_fanscenter");
						MobclickAgent.onEvent(HomeActivity40.this, "home_fanscenter_phone");
						// The gift tag can hold either a community link or an ad, depending on
						// which event came last. The cast to the link type is tried first, and a
						// ClassCastException falls back to the ad path.
						Object object = v.getTag();
						if(object==null){
							EventBus.getDefault().post(new HomePageEvent(3));
						}else{
							try{
								AVActivityLinking activityLinking = (AVActivityLinking)v.getTag();
								fansServiveOnclick(activityLinking);
							}catch(ClassCastException e){
								AVAds avAds = (AVAds)v.getTag();
								adsOnClick(avAds);
							}
						}
					}else{
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(HomeActivity40.this);
						dialog.show();
					}
				}
				
			}).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 前往乐园游戏
	 */
	private void toPakeGame(View v) {
		// Opens the game park, which needs the level 1 unit 1 resource. Without storage
		// permission, it only requests permission. With a download record already present, it goes
		// straight to toEnterPackGame. Otherwise it checks free space, the number of downloads
		// running and the network type before fetching the resource details.
		if(!AppUtils.requesetSDPermission()){
			PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
				@Override
				public void onGranted() {

				}
				@Override
				public void onDenied(String permission) {
					AppUtils.showSDCardPermission(App.ctx);
				}
			});
		}else {
			DownloadDBModel dbModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, "1_1");
			if (dbModel == null) {
				long available = AppUtils.getAvailableExternalMemorySize();
				// 20 * 1024 * 1024 = 20,971,520 bytes of free external storage are required before
				// a new download is allowed.
				long limet = 20 * 1024 * 1024L;
				Debug.printline("available:" + available + "  1024*1024*1024*20:" + limet);
				if (available < limet) {
					Utils.toastCenter("手机内存不足，建议您清理内存。");
				} else {
					int downloadlistsize = AppService.getDownloadManager().getDownloadInfoListCount();
					// At most three downloads may be listed at once, so a fourth is refused with a
					// toast.
					if (downloadlistsize >= 3) {
						Utils.toastCenter("当前已有3个课程在同时下载，\n请稍候再下载新的课程。");
					} else {
						int networktype = NetWorkUtils.getNetWorkType(this);
						Debug.printline("" + networktype);
						// Network types 1 to 3 need confirmation in the mobile network dialog.
						// Type 0 shows the no-network dialog. Type 4 continues at once. Any other
						// value does nothing.
						if (networktype == 1
								|| networktype == 2
								|| networktype == 3) {
							MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(this);
							dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
								@Override
								public void onClick(MobileNetworkInUseDialog dialog) {

									todoGetMSGAboutPackGame();

								}
							});
							dialog.show();
						} else if (networktype == 0) {
							Debug.printline("");
							NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(this);
							dialog.show();
						} else if(networktype == 4){
							todoGetMSGAboutPackGame();
						}
					}
				}
			} else {
				toEnterPackGame(dbModel);
			}
		}
	}
	
	/**
	 * Fetches the level 1 unit 1 record and registers its zip file with the download manager under
	 * type "1_1" and a fixed target file name, then goes on to enter the game. A failed query only
	 * logs, so the tap has no visible effect.
	 */
	private void todoGetMSGAboutPackGame(){
		UnitService.getOneUnitInfoByLevelAndUnit(1, 1, new FindCallback<AVUnit>() {
			@Override
			public void done(List<AVUnit> list, AVException e) {
				if (e == null) {
					// Uses the first unit returned and assumes it has a zip file.
					AVFile zipfile = list.get(0).getAVFile("zipfile");
					long l = zipfile.getSize();
					String url = zipfile.getUrl();
					String fileName = "src_level_1_unit_1.donut";
					String target = PathUtils.getUnitResPath() + fileName;
					String type = "1_1";

					DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);
					DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 1, type, fileName, target, zipfile.getSize());
					toEnterPackGame(dbModel);
				} else {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * A download record with local state 5 opens the game at once. Any other state shows the
	 * download dialog, and its refresh callback opens the game when the download has finished.
	 */
	private void toEnterPackGame(DownloadDBModel dbModel){
		if (dbModel
				.getLocalstate() == 5) {
			Intent i = new Intent(
					HomeActivity40.this,
					ParkGameActivity.class);
			startActivity(i);
		} else {
			AudioTestZipDownDialog audioTestZipDialog = new AudioTestZipDownDialog(
					HomeActivity40.this, dbModel,
					new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

						@Override
						public void refresh(Object object) {
							// 下载完成后回调，进入游戏
							Intent i = new Intent(
									HomeActivity40.this,
									ParkGameActivity.class);
							startActivity(i);
						}

						@Override
						public void cancle() {
						}
					});
			audioTestZipDialog.show();
		}
	}
	

	/**
	 * Created the first time a badge is needed and reused afterwards; show and hide only toggle
	 * it.
	 */
	BadgeView bv;
	/**
	 * Shows the red badge on the message button when any public message has an order above the
	 * highest one stored locally. Otherwise, for logged-in users, it checks their own messages and
	 * shows the badge if any is unread. If neither check finds one, the badge is hidden. Without a
	 * network, or when the first query fails, the badge stays as it is.
	 */
	public void checkHaveNewMessage(){
		if(AppUtils.checkNetWork()){
			MessageService.checkHaveRed(new FindCallback<AVMessage>() {
				@Override
				public void done(List<AVMessage> list, AVException e) {
					if(e==null&&list!=null){
						for(int i=0;i<list.size();i++){
							int order = list.get(i).getInt("order");
							// The first public message newer than the stored maximum is enough;
							// the method returns without checking the user's own messages.
							if(order>SystemSettingHelper.getMessageBoxMaxOrder(HomeActivity40.this)){
								if(bv==null){
									bv = new BadgeView(HomeActivity40.this,(View) findViewById(R.id.home_tomessage_btn));
									bv.setTextColor(Color.WHITE);
									bv.setBadgeBackgroundColor(Color.RED);
									bv.setText("!");
									bv.setTextSize(8);
									bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                    bv.show();
								}else{
									bv.show();
								}
								return;
							}
						}
						AVUser user = AVUser.getCurrentUser();
						if(user!=null && !user.isAnonymous()){
							String userId = user.getObjectId();
							MessageService.checkHaveRedWithUserid(userId,new FindCallback<AVMessage>() {	
								@Override
								public void done(List<AVMessage> list, AVException e) {
									if(e==null&&list!=null&&list.size()>0){
										for(int i=0;i<list.size();i++){
											boolean haveRead = list.get(i).getBoolean("haveRead");
											if(!haveRead){
												if(bv==null){
													bv = new BadgeView(HomeActivity40.this,(View) findViewById(R.id.home_tomessage_btn));
													bv.setTextColor(Color.RED);
													bv.setText("!");
													bv.setTextSize(8);
													bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				                                    bv.show();
												}else{
													bv.show();
												}
												return;
											}
										}
									}
									// Reached when the user query failed, found nothing or found
									// only read messages, so the badge is hidden in all of these
									// cases.
									if(bv!=null){
		                                    bv.hide();
		                                }
								}
							});
						}else{
							if(bv!=null){
                                    bv.hide();
                                }
						}
					
					}
				}
			});
		}
	}

	/**
	 * Passes the permission results to PermissionsManager. This is what runs the onGranted and
	 * onDenied callbacks registered in onCreate, updateUserHead and toPakeGame.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
		PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
	}

	/**
	 * Opens the community web page from a link record. While bbsShutDown is true, it shows a
	 * maintenance toast instead, even when the link is null. A null link posts a reload.
	 */
	private void fansServiveOnclick(AVActivityLinking activityLinking) {
		Debug.d("fansServiveOnclick");
		if(bbsShutDown){
			Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
		}else{
			if(activityLinking == null) {
				Debug.d("fansServiveOnclick");
				EventBus.getDefault().post(new HomePageEvent(3));
			}else{
				final String url = activityLinking.getString("webUrl");
				Debug.d("url");
				Intent intent = new Intent(HomeActivity40.this, BBSActivity.class);
				intent.putExtra("isFromHome", true);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Only the debounce and click tracking run; the icon's own case has no action.
	 */
	@OnClick({R.id.home40_currenopenclass_icon})
	public void onColorViewClick(View v){
		defaultListener.onClick(v);
		if(chickClicked()){
			return;
		}
		switch (v.getId()) {
		case R.id.home40_currenopenclass_icon:
			
			break;

		default:
			break;
		}
	}
	/**
	 * isresume, set in onResume and at construction, makes the first focus gain after a resume
	 * slide the bottom board in and, 20 ms later, run the unit-return animation. ispause, set in
	 * onPause, makes the next focus change hide the board. Each flag is cleared when it is used,
	 * so later focus changes do nothing.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(isresume){
			isresume = false;
			downBoardInAnim();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					ColorViewHideAnimation();
				}
			}, 20);
            
		}
		
		if(ispause){
			ispause = false;
			downBoardOutAnim();
		}
	}
	
	
	public View tempv;
	/**
	 * Runs only after toUnitAnimation has finished and opened a unit. It puts the floating icon
	 * back over the unit that was tapped, or over itself if none is stored, and shrinks the colour
	 * reveal toward that point. At the end it moves the icon off screen and clears the busy flag,
	 * so a new unit transition can start.
	 */
	private void ColorViewHideAnimation() {
		if (isEnterUnit) {
			if (tempv == null && isEnterUnit) {
				tempv = current_unit40_icon;
			}
			if (isEnterUnit) {
				isEnterUnit = false;
			}
			int[] l1 = new int[2];
			tempv.getLocationOnScreen(l1);
			current_unit40_icon.setX(l1[0]);
			current_unit40_icon.setY(l1[1]);
			Point p = getLocationInView(home40_tounit_anim_tempcolorview,
					current_unit40_icon);
			// Hides the reveal to a fully transparent colour with an end radius of 0 over 250 ms,
			// centred on the icon.
			home40_tounit_anim_tempcolorview.hide(p.x, p.y, Color.parseColor("#00ffffff"), 0, 250,
				new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						current_unit40_icon.setVisibility(View.INVISIBLE);
						current_unit40_icon.setX(-500);
						current_unit40_icon.setY(-500);
						home40_tounit_anim_tempcolorview.setClickable(false);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
		}
	}
    
    /**
     * Plays a press animation on the book (on its layout for the limited-time slot), then opens
     * the story book screen with the view passed in. Clicks are disabled until 500 ms after
     * launch. The view's ID is changed to R.id.storybook_book before the launch, and onResume
     * restores the original ID. The scroll to the top starts at once, not after the animation.
     */
    public void toStoryBookAnimation(final View v, final AVPictureBookList avPictureBookList){
    	if(v.getId()==R.id.home40l_current_story_limit_icon){
    			home40l_current_story_limit_icon_layout.setClickable(false);
    			ViewAnimator.animate(home40l_current_story_limit_icon_layout)
						.scale(1f, 0.8f, 1f).duration(300).onStop(new AnimationListener.Stop() {			
					@Override
					public void onStop() {
						// The story book screen receives this view while it carries the
						// R.id.storybook_book ID; that is why onResume must later put the original
						// ID back.
						v.setId(R.id.storybook_book);
						StoryBookActivity.toStoryBookActivity(HomeActivity40.this, v, avPictureBookList,true);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								home40l_current_story_limit_icon_layout.setClickable(true);
							}
						}, 500);
					}
				}).start();
    		}else{
    			v.setClickable(false);
				ViewAnimator.animate(v).scale(1f, 0.8f, 1f).duration(300).onStop(new AnimationListener.Stop() {			
					@Override
					public void onStop() {
						v.setId(R.id.storybook_book);
						StoryBookActivity.toStoryBookActivity(HomeActivity40.this, v, avPictureBookList,true);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setClickable(true);
							}
						}, 500);
					}
				}).start();
    		}
    		mScrollView.smoothScrollTo(0, 0);
    }
    
    /**
     * Starts the move into a unit, unless a transition is already running, which the reveal view's
     * clickable flag marks. A floating copy of the tapped icon is placed at the same position and
     * size. The screen is then revealed in the level's colour from the icon's centre. When the
     * reveal ends, the unit screen opens and isEnterUnit makes the return animation play when the
     * home window regains focus.
     */
    public void toUnitAnimation(final View v,final UnitUIModel unitUIModel){
    	if(!home40_tounit_anim_tempcolorview.isClickable()){
    		MobclickAgent.onEvent(this, "home_courseall");
    		home40_tounit_anim_tempcolorview.setClickable(true);
    		tempv = v;
    		int level = unitUIModel.getLevel();
    		int[] l1 = new int[2];
    		v.getLocationOnScreen(l1);
    		current_unit40_icon.setX(l1[0]);
    		current_unit40_icon.setY(l1[1]);
    		ViewGroup.LayoutParams lp = current_unit40_icon.getLayoutParams();
    		lp.width = v.getWidth();
    		lp.height = v.getHeight();
    		current_unit40_icon.setLayoutParams(lp);
    		Drawable drawable = ((ImageView)v).getDrawable();
    		current_unit40_icon.setImageDrawable(drawable);
    		
    		SoundUtil.getInstance().playSound(R.raw.moveto_course);
    		Point p = getLocationInView(home40_tounit_anim_tempcolorview, v);
    		// The reveal starts at half the icon's height and takes 250 ms. Level is used as
    		// level-1 into the colour array, so it must be at least 1.
    		home40_tounit_anim_tempcolorview.reveal(p.x, p.y, CourseUnitAdapterL40.LEVEL_BOARD_COLOR[level-1], v.getHeight()/2, 250,
    			new Animator.AnimatorListener() {
    				@Override
    				public void onAnimationStart(Animator animation) {
    					current_unit40_icon.setVisibility(View.VISIBLE);
    				}

    				@Override
    				public void onAnimationRepeat(Animator animation) {
    				}

    				@Override
    				public void onAnimationEnd(Animator animation) {
    					isEnterUnit = true;
    					UnitItemAcitvity40.toUnitItemActivity40(HomeActivity40.this,current_unit40_icon,unitUIModel);
    				}

    				@Override
    				public void onAnimationCancel(Animator animation) {
    				}
    			});
		
    		
    	}
    }
    
/**
 * Returns the centre of target in the coordinates of src. Example: src at screen (0, 100) and
 * target at (40, 300), 80x60 in size, give (40 - 0 + 40, 300 - 100 + 30) = (80, 230).
 */
private Point getLocationInView(View src, View target) {  
    final int[] l0 = new  int[2];  
    src.getLocationOnScreen(l0);  
  
    final  int[] l1 =  new  int[2];  
    target.getLocationOnScreen(l1);  
   l1[0] = l1[0] - l0[0] + target.getWidth()/2;  
    l1[1]  =  l1[1]  -  l0[1]  +  target.getHeight()/2;  
    return  new  Point(l1[0], l1[1]);  
} 

    /**
     * Slides the bottom menu up from the display height to 0 over 600 ms when scrolling stops, and
     * starts the achievement check when the slide ends.
     */
    private void downBoardShowAnim(){
    	float height = AppUtils.getDisPlayHeight(App.ctx);
    	ViewAnimator.animate(bottom_menu_layout).translationY(height, 0f).duration(600)
    	.interpolator(new DecelerateInterpolator()).onStop(new AnimationListener.Stop() {
			@Override
			public void onStop() {
				checkAchievementCompleteState();
			}
		}).start();
    }
    private void downBoardHideAnim(){
    	// A translation above 2 px means the board is already away or moving away, so no new hide
    	// animation is started on every move event.
    	if(bottom_menu_layout.getTranslationY()>2){
    		return;
    	}
    	float height = AppUtils.getDisPlayHeight(App.ctx);
    	ViewAnimator.animate(bottom_menu_layout).translationY(0f, height).duration(200).start();
    }
    
    /**
     * Used on focus gain after a resume. The chain places the board at the display height and
     * fades it in, then slides it to 0 over 600 ms after a 500 ms delay, and runs the achievement
     * check when it finishes.
     */
    private void downBoardInAnim(){
    	float height = AppUtils.getDisPlayHeight(App.ctx);
    	ViewAnimator.animate(bottom_menu_layout).translationY(0f, height).alpha(0f,1f).duration(0)
    		.translationY(height, 0f).duration(600).startDelay(500)
    	.interpolator(new DecelerateInterpolator()).onStop(new AnimationListener.Stop() {
		@Override
		public void onStop() {
			checkAchievementCompleteState();
		}
	}).start();
    	
    }
    /**
     * Used on the focus change after a pause. After 100 ms it moves the board to the display
     * height with no animation time, so it is out of view when the screen comes back.
     */
    private void downBoardOutAnim(){
    	float height = AppUtils.getDisPlayHeight(App.ctx);
    	ViewAnimator.animate(bottom_menu_layout).translationY(0f, height).alpha(0f,1f).startDelay(100).duration(0).start();
    	
    	
  }
    
    
    /**
     * Makes the header grow when the list is pulled down at its top, and hides or shows the bottom
     * board around scrolling. It always returns false, so the ScrollView still receives and
     * handles every touch.
     */
    private View.OnTouchListener mScrollViewListener = new View.OnTouchListener() {
    	
    	// The header's measured size, captured on the first touch after layout; zoom is always
    	// computed from these base values.
    	private int dropZoomViewWidth;
    	private int dropZoomViewHeight;
    
    	// The finger's Y when zooming began, and whether a zoom is in progress.
    	private float mFirstPosition = 0;
    	private Boolean mScaling = false;
    
    	@Override
    	public boolean onTouch(View v, MotionEvent event) {
    		switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			// The size is read only while it is unknown, so a zoomed header is never taken as
    			// the new base size.
    			if (dropZoomViewWidth <= 0 || dropZoomViewHeight <= 0) {
    				dropZoomViewWidth = home_layout_head.getMeasuredWidth();
    				dropZoomViewHeight = home_layout_head.getMeasuredHeight();
    			}
    			break;
    		// On release, polling for the end of any fling starts, the zoom state is cleared and
    		// the header shrinks back to its base size.
    		case MotionEvent.ACTION_UP:
    			handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
    			mScaling = false;
    			replyImage();
    			break;
    		// Each move hides the bottom board. A zoom starts only while the list is scrolled to
    		// the top, and that point becomes the start position; otherwise the move is left to
    		// the scroll.
    		case MotionEvent.ACTION_MOVE:
    			downBoardHideAnim();
    			float tempY = event.getY();
    			if (!mScaling) {
    				if (mScrollView.getScrollY() == 0) {
    					mFirstPosition = tempY;
    				} else {
    					break;
    				}
    			}
    			// Only 60% of the finger travel is used. Example: 100 px down gives a distance of
    			// 60 and a header 61 px wider. Moving above the start point gives a negative
    			// distance and no zoom.
    			int distance = (int) ((tempY - mFirstPosition)*0.6);
    			if (distance < 0) {
    				break;
    			}
    			mScaling = true;
    			setZoom(distance+1);
    			break;
    		default:
    			break;
    		}
    		return false;
    	}
    	
    	
    	// State for detecting when scrolling stops. lastY is the scroll position seen at the
    	// previous poll.
    	private int lastY = 0;
    	private int touchEventId = -9983761;
    	private int touchEventM1 = -9983760;
    	private int scrollY = 0;
    	// Polls every 5 ms after release. When two polls in a row see the same scroll position,
    	// scrolling has stopped: the bottom board slides back and the position is recorded.
    	// Otherwise the poll repeats.
    	Handler handler = new Handler() {
    		
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			View scroller = (View) msg.obj;
    			if (msg.what == touchEventId) {
    				if (lastY == scroller.getScrollY()) {
    					downBoardShowAnim();
    					handleStop(scroller);
    				} else {
    					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
    					lastY = scroller.getScrollY();
    				}
    			}
    		}
    		
    	};
    	
    	// Records where scrolling came to rest.
    	private void handleStop(Object view) {
    		ScrollView scroller = (ScrollView) view;
    		scrollY = scroller.getScrollY();
    	}
    	
    	
    	// Animates the header from its current extra width back to its base size. The duration is
    	// 0.7 ms per pixel of extra width, so 61 px takes about 42 ms, and 0 extra width takes no
    	// time.
    	public void replyImage() {
    		final float distance = home_layout_head.getMeasuredWidth() - dropZoomViewWidth;
    		// 设置动画
    		ValueAnimator anim = ObjectAnimator.ofFloat(0F, 1.0F).setDuration((long) (distance * 0.7));
    		// Each frame sets the extra width to distance * (1 - fraction), so the header shrinks
    		// linearly to its base size.
    		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
    			
    			@Override
    			public void onAnimationUpdate(ValueAnimator animation) {
    				float cVal = (Float) animation.getAnimatedValue();
    				float d = distance - distance * cVal;
    				setZoom(d);
    			}
    		});
    		anim.start();
    	}
    	
    	// Widens the header by s pixels and scales its height by the same ratio to keep its
    	// proportions. Example: base 720x400 with s = 72 gives 792 wide and 400 * 792 / 720 = 440
    	// high. Nothing happens until the base size is known.
    	public void setZoom(float s) {
    		if (dropZoomViewHeight > 0 && dropZoomViewWidth > 0) {
    			
    			ViewGroup.LayoutParams lp = home_layout_head.getLayoutParams();
    			lp.width = (int) (dropZoomViewWidth + s);
    			lp.height = (int) (dropZoomViewHeight * ((dropZoomViewWidth + s) / dropZoomViewWidth));
    		home_layout_head.setLayoutParams(lp);
    		}
    	}

	};
}
