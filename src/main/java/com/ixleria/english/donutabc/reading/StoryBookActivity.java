/*
 * Shows one picture book as a detail screen between a shelf and its read-aloud or make-your-own
 * screens, entering and leaving through a shared-element transition of the cover image. The static
 * toStoryBookActivity overloads place the chosen book in static fields, either a cloud
 * AVPictureBookList or a local MyPictureBookDBModel, before starting the activity; onCreate,
 * initView and the transition callbacks then read those fields back. For a cloud book,
 * changeUIState writes a BOOK_STATE value into the tag of the lock/download view, and toCheckGame
 * reads that tag to send a tap to coin purchase, share-to-unlock, zip download or straight into
 * the game. A successful purchase or share runs changeUIState and downloadResouces again. The
 * static completeMake and completeRead hooks count achievements in the local achievement tables
 * and in default SharedPreferences, through the application context that onCreate stores.
 */
package com.ixleria.english.donutabc.reading;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;
import com.kale.activityoptions.transition.TransitionCompat;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseGetCoinDialog;
import com.ixleria.english.donutabc.ui.dialog.PictureBookExchangeDialog;
import com.ixleria.english.donutabc.ui.dialog.ShareConfirmDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class StoryBookActivity extends BaseActivity {
	
	private RelativeLayout storybook_make_rl,storybook_read_rl;
	private Button close;
	/**
	 * Preference key for a comma-separated list of order numbers already counted toward
	 * achievement 16, for example "3,7,12"; checkAchieve16 reads it and saveAchievementRecord
	 * writes it.
	 */
	public static final String COMPLETE_ORDERNUMBER = "COMPLETE_ORDERNUMBER";
	/**
	 * Preference key for the matching comma-separated list of order numbers already counted toward
	 * achievement 8, used by checkAchieve8 and saveAchievementRecord.
	 */
	public static final String COMPLETE_MAKE_ORDERNUMBER = "COMPLETE_MAKE_ORDERNUMBER";
	private Button storybook_listen,storybook_make;
	/**
	 * Local book chosen through the MyPictureBookDBModel overload; the local branches of initView,
	 * onInitAnimationViews and skipToGame dereference it whenever the "from" extra is true.
	 */
	public static MyPictureBookDBModel myPictureBookDBModel;
	/**
	 * Cloud book chosen through the AVPictureBookList overload; the local overload sets it to
	 * null, and initView uses that null to choose the local branch.
	 */
	private static AVPictureBookList avPictureBookList;
	/**
	 * Picks which home decoration layout stays visible and which enter and exit animation runs.
	 * Only the cloud overload assigns it, so a local launch keeps whatever value the previous
	 * launch left.
	 */
	private static boolean isFromHome = true;
	private ImageView storybook_home_gap1;
	private ImageView storybook_home_gap2;
	private ImageView storybook_home_head;
	private ImageView storybook_home_hand;
	private ProgressDialog progressDialog;
	private RelativeLayout storybook_home_rl;
	private RelativeLayout storybook_home_rl_short;
	/**
	 * Static hook for when a book has been made; it only forwards to the achievement 8 check with
	 * the book's order number.
	 */
	public static void completeMake(int orderNumber) {

		checkAchieve8(orderNumber);
	}
	/**
	 * Static hook for when a book has been read. The four checks are independent: 13 and 14 depend
	 * on today's date, 15 on a first read, and 16 on distinct order numbers.
	 */
	public static void completeRead(int orderNumber) {
		Debug.e("completeRead======="+orderNumber);
		checkAchieve13();
		checkAchieve14();
		checkAchieve15();
		checkAchieve16(orderNumber);
	}
	/**
	 * Every checkAchieve method follows the same two gates. It stops if the AchievementLCDBControl
	 * row for the index is marked complete (isComplete 1), and it stops if the
	 * AchievementDBControl row already reached its target count; only then does it record
	 * progress.
	 */
	private static void checkAchieve13() {
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(13);
		if(achievementLCDBModel==null || achievementLCDBModel.getIsComplete()!=1){
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(13);
			if(achievementDBModel==null || achievementDBModel.getIsAchievementCompletedNum()<1){
				Calendar calendar = Calendar.getInstance();
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so 11 is the last month of the year; the record is
				// saved only on day 24 or 25 of that month.
				if(month==11 && (day==24 || day==25)){
					saveAchievementRecord(13);
				}
			}
		}
	}
	private static void checkAchieve14() {
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(14);
		if(achievementLCDBModel==null || achievementLCDBModel.getIsComplete()!=1){
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(14);
			if(achievementDBModel==null || achievementDBModel.getIsAchievementCompletedNum()<1){
				Calendar calendar = Calendar.getInstance();
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Month 0 is the first month in Calendar's zero-based numbering, so this fires
				// only on day 1 of that month.
				if(month==0 && day==1){
					saveAchievementRecord(14);
				}
			}
		}
	}
	/**
	 * Has no date or order-number condition, so the first completed read of any book sets the
	 * count to 1 and later reads are blocked by the count check.
	 */
	private static void checkAchieve15() {
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(15);
		if(achievementLCDBModel==null || achievementLCDBModel.getIsComplete()!=1){
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(15);
			if(achievementDBModel==null || achievementDBModel.getIsAchievementCompletedNum()<1){
				saveAchievementRecord(15);
			}
		}
	}
	private static void checkAchieve16(int orderNumber) {
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(16);
		if(achievementLCDBModel==null || achievementLCDBModel.getIsComplete()!=1){
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(16);
			// The count goes up once per distinct order number until it reaches 20. Once
			// isAchievementCompletedNum is 20, further reads are ignored.
			if(achievementDBModel==null || achievementDBModel.getIsAchievementCompletedNum()<20){
			
				// Reads preferences through the static context that onCreate assigns, so the
				// activity must have been created earlier in the process before this hook runs.
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_ORDERNUMBER, "");
				// With the stored value "3,7" and orderNumber 7, the split gives ["3","7"] and the
				// match returns early, so a book is counted once. With an empty value the split
				// gives [""], which never equals a number.
				String tempOrder[] = completeStoryBook.split(",");
				for (String string : tempOrder) {
					if(string.equals(""+orderNumber)){
						return;
					}
				}
				saveAchievementRecord(16,orderNumber);
			}
		}
	}
	private static void checkAchieve8(int orderNumber)  {
		AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
		AchievementLCDBModel achievementLCDBModel = achievementLCDBControl.findAchievementByIndex(8);
		if(achievementLCDBModel==null || achievementLCDBModel.getIsComplete()!=1){
			AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
			AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(8);
			// Same scheme as achievement 16, but it uses the make list and a target of 10 distinct
			// books.
			if(achievementDBModel==null || achievementDBModel.getIsAchievementCompletedNum()<10){
			
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_MAKE_ORDERNUMBER, "");
				String tempOrder[] = completeStoryBook.split(",");
				for (String string : tempOrder) {
					if(string.equals(""+orderNumber)){
						return;
					}
				}
				saveAchievementRecord(8,orderNumber);
			}
		}
	}
	/**
	 * index[0] is the achievement index. index[1] is the book order number and is read only in the
	 * branches for 8 and 16, which are the only callers that pass a second value.
	 */
	private static void saveAchievementRecord(int...index){
		AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
		AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(index[0]);
		// With no row yet, the row starts at a count of 1.
		if(achievementDBModel==null){
			achievementDBModel = new AchievementDBModel(index[0], 1);
			achievementDBControl.save(achievementDBModel);
			if(index[0]==16){
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_ORDERNUMBER, "");
				// The value just read is replaced, not appended to, so the list restarts with this
				// single order number whenever the achievement row is first created.
				completeStoryBook = ""+index[1];
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(COMPLETE_ORDERNUMBER, completeStoryBook);
				editor.commit();
			}else if(index[0]==8){
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_MAKE_ORDERNUMBER, "");
				completeStoryBook = ""+index[1];
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(COMPLETE_MAKE_ORDERNUMBER, completeStoryBook);
				editor.commit();
			}
		}else{
			// With an existing row for 16 or 8, the order number is appended to the preference
			// list and the count rises by one. For example, list "3" and count 1 become "3,9" and
			// 2 after book 9.
			if(index[0]==16){
			
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_ORDERNUMBER, "");
				if(completeStoryBook.equals("")){
					completeStoryBook = ""+index[1];
				}else{
					completeStoryBook +=","+index[1];	
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(COMPLETE_ORDERNUMBER, completeStoryBook);
				editor.commit();


				achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum()+1);
				achievementDBControl.update(achievementDBModel);
			}else if(index[0]==8){
				
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
				String completeStoryBook = preferences.getString(COMPLETE_MAKE_ORDERNUMBER, "");
				if(completeStoryBook.equals("")){
					completeStoryBook = ""+index[1];
				}else{
					completeStoryBook +=","+index[1];	
				}
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(COMPLETE_MAKE_ORDERNUMBER, completeStoryBook);
				editor.commit();
				
				achievementDBModel.setIsAchievementCompletedNum(achievementDBModel.getIsAchievementCompletedNum()+1);
				achievementDBControl.update(achievementDBModel);
			}else{
				// For the one-shot achievements 13, 14 and 15, an existing row is set to exactly 1
				// rather than incremented.
				achievementDBModel.setIsAchievementCompletedNum(1);
				achievementDBControl.update(achievementDBModel);
			}
		}
	}
	/**
	 * Application context kept in a static so the static achievement hooks can reach
	 * SharedPreferences; onCreate refreshes it on every creation.
	 */
	private static Context context;
	/**
	 * Stores the selection in the static fields first, because the new activity reads them in
	 * onCreate. It then starts the activity with the tapped view as the shared element mapped to
	 * the storybook_book cover.
	 */
	public static void toStoryBookActivity(Activity fromActivity,View imageView,AVPictureBookList _avPictureBookList,boolean _isFromHome) {
		isFromHome = _isFromHome;
		avPictureBookList = _avPictureBookList;
		screenTransitAnimByPair(fromActivity, getIntent(fromActivity,false),
				Pair.create(imageView, R.id.storybook_book));
	}
	/**
	 * Clears avPictureBookList so initView takes the local branch, and passes true as the "from"
	 * extra.
	 */
	public static void toStoryBookActivity(Activity fromActivity, View imageView, MyPictureBookDBModel pictureBookDBModel){
		myPictureBookDBModel = pictureBookDBModel;
		avPictureBookList = null;
		screenTransitAnimByPair(fromActivity, getIntent(fromActivity,true),
				Pair.create(imageView, R.id.storybook_book));
	}
	private ImageView storybook_light,storybook_top_bg,storybook_lamp,storybook_clock;// 上方灯光、背景、灯、钟表
	private TextView storybook_content,storybook_title,storybook_word;
	private RelativeLayout storybook_rl;//内容
	private LinearLayout storybook_top_bg_ll1;//书架
	private ImageView storybook_bookshelf_left,storybook_bookshelf_right;//书架
	/**
	 * The boolean extra "from" tells onCreate whether the book is local; onCreate reads it back
	 * with false as the default.
	 */
	private static Intent getIntent(Activity fromactivity,boolean isFromLocal) {
		Intent intent = new Intent(fromactivity, StoryBookActivity.class);
		intent.putExtra("from", isFromLocal);
        return intent;
    }
	/**
	 * Builds the scene-transition options from the view and target-id pairs and starts the
	 * activity with them, so the receiving layout must contain each target id.
	 */
	public static void screenTransitAnimByPair(Activity fromActivity,Intent intent, Pair<View, Integer>... views) {
        ActivityOptionsCompatICS options = ActivityOptionsCompatICS.makeSceneTransitionAnimation(fromActivity, views);
        ActivityCompatICS.startActivity(fromActivity, intent, options.toBundle());
    }
	/**
	 * False until the first transition animation ends; after that, transition starts are treated
	 * as the exit and no longer replay the entry sequence.
	 */
	boolean isEntered = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
		getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
		setContentView(R.layout.activity_storybook);
		context = getApplicationContext();
		// Read before initView and changeAnimation, because both branch on isFromLocal.
		isFromLocal = getIntent().getBooleanExtra("from", false);
		initView();
		changeAnimation();
	}
    private boolean isFromLocal = false;
	/**
	 * Registers the listener, animation duration and interpolator first and calls startTransition
	 * last, so the settings apply to this transition.
	 */
	private void changeAnimation() {
		TransitionCompat.addViewAnimListener(new TransitionCompat.ViewAnimationListener() {
			
			@Override
			public void onViewAnimationUpdate(View view, ValueAnimator valueAnimator,
					float progress) {
			}
			@Override
			public void onViewAnimationStart(View view, Animator animator) {
				
	            float dnsHeight = AppUtils.getDisPlayHeight(App.ctx);
	            float dnsWidth = AppUtils.getDisPlayWidth(App.ctx);
				// On the exit run only a log line is written; the exit motion itself comes from
				// onBackPressed.
				if(isEntered){
					Debug.e("退出Storybook");
				}else{
					Debug.e("进入Storybook");
					// Most views fade in over 340 ms after a 1140 ms delay, so they finish at 1480
					// ms. The background fades only to 0.5 and, like the close button, starts at
					// 1540 ms.
					ViewAnimator.animate(storybook_light).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_lamp).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_top_bg).alpha(0,.5f).duration(340).startDelay(1540).start();		
					ViewAnimator.animate(storybook_label).alpha(0,1).duration(340).startDelay(1140).start();					
					ViewAnimator.animate(storybook_lock_download).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_make_rl).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_read_rl).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_bookshelf_left).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_bookshelf_right).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_clock).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_title).alpha(0,1).duration(340).startDelay(1140).start();	
					ViewAnimator.animate(storybook_content).alpha(0,1).duration(340).startDelay(1140).start();
					ViewAnimator.animate(storybook_word).alpha(0,1).duration(340).startDelay(1140).start();	
					// Grows the close button from scale 0, where onInitAnimationViews put it, with
					// a bouncing finish.
					ViewAnimator.animate(close).scale(0f,1).duration(340).startDelay(1540).interpolator(new BounceInterpolator()).start();
					if(isFromHome){

						// Keyframes move the head from its current offset up by 10 percent of the
						// screen height, then down to 25 percent below its start, over 500 ms. It
						// fades out from 400 ms to 500 ms.
						ViewAnimator.animate(storybook_home_head).translationY(storybook_home_head.getTranslationY(), -dnsHeight * 0.1f, storybook_home_head.getTranslationY() + dnsHeight * 0.25f ).duration(500).startDelay(0).interpolator(new AccelerateInterpolator()).start();	
						ViewAnimator.animate(storybook_home_head).alpha(1,0).duration(100).startDelay(400).start();
						// The hand's first keyframe starts from the head's translationY, not the
						// hand's own, so both begin from the head's offset.
						ViewAnimator.animate(storybook_home_hand).translationY(storybook_home_head.getTranslationY(), -dnsHeight * 0.08f, storybook_home_head.getTranslationY() + dnsHeight * 0.23f ).duration(500).startDelay(0).interpolator(new AccelerateInterpolator()).start();	
						ViewAnimator.animate(storybook_home_hand).alpha(1,0).duration(100).startDelay(400).start();
						ViewAnimator.animate(storybook_home_gap1).alpha(1,0).duration(0).startDelay(400).start();
						ViewAnimator.animate(storybook_home_gap2).alpha(1,0).duration(0).startDelay(400).start();
						ViewAnimator.animate(storybook_home_iv_top).alpha(1,0).duration(0).startDelay(400).start();
						float ransY = storybook_rl.getTranslationY();
						// Snaps the content panel up by 0.55 of the screen width and to full alpha
						// at once. After 300 ms it slides back to 0 over 340 ms; on a 1080 px wide
						// screen it starts 594 px up.
						ViewAnimator.animate(storybook_rl).translationY(0, -dnsWidth*0.55f).alpha(0,1).duration(0).start();
						ViewAnimator.animate(storybook_rl).translationY(ransY - dnsWidth*0.55f,0).duration(340).startDelay(300).interpolator(new DecelerateInterpolator()).start();	
						ViewAnimator.animate(storybook_top_bg_ll1).translationY(storybook_top_bg_ll1.getTranslationY(), -10, storybook_top_bg_ll1.getTranslationY() ).duration(100).startDelay(640).start();
					}else{
						ViewAnimator.animate(storybook_home_rl_short).alpha(1,0).duration(0).startDelay(400).start();
						float ransY = storybook_rl.getTranslationY();
						// Same slide as the home case, but from 0.805 of the width, for example
						// about 869 px on a 1080 px wide screen, matching the short home layout.
						ViewAnimator.animate(storybook_rl).translationY(0, -dnsWidth*0.805f).alpha(0,1).duration(0).start();
						ViewAnimator.animate(storybook_rl).translationY(ransY - dnsWidth*0.805f,0).duration(340).startDelay(300).interpolator(new DecelerateInterpolator()).start();	
						ViewAnimator.animate(storybook_top_bg_ll1).translationY(storybook_top_bg_ll1.getTranslationY(), -10, storybook_top_bg_ll1.getTranslationY() ).duration(100).startDelay(640).start();
					}
				}
			}
			@Override
			public void onViewAnimationEnd(View view, Animator animator) {
				// Flips the flag after the first transition animation ends, so a later start
				// counts as the exit.
				if(!isEntered){
					isEntered = true;
				}
			}
			@Override
			public void onViewAnimationCancel(View view, Animator animator) {
			}
			// Puts the cover bitmap into the shared view before it animates. For a local book that
			// is a 300 by 300 thumbnail of the stored image path; for a cloud book it is the
			// cached photo for the cover URL.
			@Override
			public void onInitAnimationViews(View view, int id) {
				if(isFromLocal){
					((ImageView)view).setImageBitmap(PhotoUtils.getImageThumbnail(myPictureBookDBModel.getImage(), 300, 300));
				}else{
					// A missing cloud book shows a load-failure toast and returns before the views
					// are hidden, so the entry fades then start from the views' current alpha.
					if(avPictureBookList==null){
						Toast.makeText(StoryBookActivity.this, "加载绘本失败，请重试", Toast.LENGTH_SHORT).show();
						return;
					}
					if(avPictureBookList.getAVFile("image")!=null){
						((ImageView)view).setImageBitmap(PhotoUtils.getcachePhoto(avPictureBookList.getAVFile("image").getUrl()));
					}
				}
				// Sets every view the entry animation fades or scales in to 0 first, so that
				// animation starts from an invisible state.
				if(!isEntered){
					ViewHelper.setScaleX(close, 0);
					ViewHelper.setScaleY(close, 0);
					ViewHelper.setAlpha(storybook_light, 0);
					ViewHelper.setAlpha(storybook_lamp, 0);
					ViewHelper.setAlpha(storybook_label, 0);
					ViewHelper.setAlpha(storybook_lock_download, 0);
					ViewHelper.setAlpha(storybook_read_rl, 0);
					ViewHelper.setAlpha(storybook_make_rl, 0);
					ViewHelper.setAlpha(storybook_title, 0);
					ViewHelper.setAlpha(storybook_content, 0);
					ViewHelper.setAlpha(storybook_word, 0);
					ViewHelper.setAlpha(storybook_top_bg, 0);
					ViewHelper.setAlpha(storybook_bookshelf_right, 0);
					ViewHelper.setAlpha(storybook_bookshelf_left, 0);
					ViewHelper.setAlpha(storybook_clock, 0);
				}
			}
		});
		TransitionCompat.setAnimDuration(340);
        TransitionCompat.setTimeInterpolator(new AccelerateDecelerateInterpolator());  // any interpolator can be used here
		TransitionCompat.startTransition(this, R.layout.activity_storybook);
	}
	/**
	 * Checks the locally stored coin count against the price. For example, 30 coins and a price of
	 * 50 give shengyuCoin of -20, so the coin dialog is told 20 are missing; both of its buttons
	 * open TaskActivity on a tab index and finish this screen.
	 */
	private void purchasePictureBook(
			final int need_coin_number) {
	    UserDBControl userDBControl = UserDBControl.getInstanc();
	    UserDBModel userDBModel = userDBControl.findUserDBModel();
	    int coin_number = userDBModel.getIntCoinNumber(); 
	    int shengyuCoin = coin_number - need_coin_number;
	    if(shengyuCoin<0){
	    	CourseGetCoinDialog dialog = new CourseGetCoinDialog(false, this, need_coin_number, -shengyuCoin, new CourseGetCoinDialog.CourseGetCoinCallback() {
				@Override
				public void onPurchaseBtnClicked() {
					TaskActivity.toTaskActivityByIndex(StoryBookActivity.this,1);
					StoryBookActivity.this.finish();
				}
				@Override
				public void onEarnBtnClicked() {
					TaskActivity.toTaskActivityByIndex(StoryBookActivity.this,0);	
					StoryBookActivity.this.finish();
				}
			});
	    	dialog.show();
	    } else {
	    	// With enough coins the exchange dialog confirms the price against the current
	    	// balance, and pressing exchange starts the purchase.
	    	PictureBookExchangeDialog dialog = new PictureBookExchangeDialog(this, need_coin_number, coin_number, new PictureBookExchangeDialog.PictureBookExchangeCallBack() {
				
				@Override
				public void done() {
				}
				
				@Override
				public void onExchangeBtn(final PictureBookExchangeDialog dialog) {
					dialog.dismiss();
					
					// Syncs coins again with a spinner. Only a signed-in, non-anonymous user goes
					// on to the server purchase, and only after App reports that it has set the
					// server time.
					new SyncUserCoin(StoryBookActivity.this, false){
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							progressDialog = Utils.showSpinnerDialog(StoryBookActivity.this);
							progressDialog.setMessage("处理请求中...");
						}
						
						@Override
						protected void onPost(Exception e) {
							AVUser user = AVUser.getCurrentUser();
							if(user==null||user.isAnonymous()) {
								// bought locally below; the server purchase is for signed-in users
								progressDialog.dismiss();
							} else if(e==null) {
								Debug.e("11111");
								// purchasePictureBookIn runs from this callback and uses the
								// progressDialog created in onPreExecute, which is still showing.
								App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
									
									@Override
									public void onSuccess() {
										purchasePictureBookIn(need_coin_number);
									}
								});
							} else {
								Debug.e("22222");
								Toast.makeText(StoryBookActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();
								progressDialog.dismiss();
							}
						}
						
					}.execute();
					
					// Runs right after the sync is started, without waiting for it. An anonymous
					// or absent user buys through the local user table, and only its done callback
					// refreshes the screen.
					AVUser user = AVUser.getCurrentUser();
					if(user==null||user.isAnonymous()){
						Debug.e("333333");
						dialog.dismiss();
						UserDBControl userDBControl = UserDBControl.getInstanc();
				    	userDBControl.purchaseStoryBook(avPictureBookList.getString("title"), avPictureBookList.getInt("orderNumber"), need_coin_number, new UserDBControl.PurchaseCallback() {
				    		@Override
				    		public void done() {
				    			purchaseSuccessCallback();
				    		}
				    		@Override
				    		public void failure() {
				    		}
				    	});
					}
				}
			});
	    	dialog.show();
	    }
	}
	/**
	 * Grants the share unlock: signed-in users go through UserService and others through the local
	 * user table. Both success paths end in shareSuccessCallback, and both failure paths show a
	 * failure toast.
	 */
	public void shareIn() {
		AVUser user = AVUser.getCurrentUser();
		if(user!=null && !user.isAnonymous()) {
			UserService.shareStoryBook(avPictureBookList.getInt("orderNumber"),new UserService.ShareCallback() {
				@Override
				public void done() {
					shareSuccessCallback();
				}
				@Override
				public void failure(int state) {
					Toast.makeText(getApplicationContext(), "获得失败！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			UserDBControl userDBControl = UserDBControl.getInstanc();
			userDBControl.shareStoryBook( avPictureBookList.getInt("orderNumber"), new UserDBControl.ShareCallback() {
				@Override
				public void done() {
					shareSuccessCallback();
				}
				@Override
				public void failure() {
					Toast.makeText(getApplicationContext(), "获得失败！", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	/**
	 * After a purchase, changeUIState recomputes the lock state and downloadResouces then either
	 * opens the game or shows the download dialog.
	 */
	public void purchaseSuccessCallback(){
		MobclickAgent.onEvent(StoryBookActivity.this, "book_coinget");
		changeUIState();
		downloadResouces();
	}
	public void shareSuccessCallback(){
		changeUIState();
		downloadResouces();
	}
	/**
	 * Repeats the coin check with the freshly synced balance. If coins fall short here, the coin
	 * dialog opens without finishing this screen and the spinner is dismissed.
	 */
	private void purchasePictureBookIn(
			final int need_coin_number) {
	    UserDBControl userDBControl = UserDBControl.getInstanc();
	    UserDBModel userDBModel = userDBControl.findUserDBModel();
	    int coin_number = userDBModel.getIntCoinNumber(); 
	    int shengyuCoin = coin_number - need_coin_number;
	    if(shengyuCoin<0) {
	    	CourseGetCoinDialog dialog = new CourseGetCoinDialog(false, this, need_coin_number, -shengyuCoin, new CourseGetCoinDialog.CourseGetCoinCallback() {
				@Override
				public void onPurchaseBtnClicked() {
					TaskActivity.toTaskActivityByIndex(StoryBookActivity.this,1);
				}
				@Override
				public void onEarnBtnClicked() {
					TaskActivity.toTaskActivityByIndex(StoryBookActivity.this,0);		
				}
			});
	    	dialog.show();
	    	progressDialog.dismiss();
	    } else {
			UserService.purchaseStoryBook(StoryBookActivity.this, avPictureBookList.getString("title"), avPictureBookList.getInt("orderNumber"), need_coin_number,new UserService.PurchaseCallback() {
				@Override
				public void done() {
					progressDialog.dismiss();
					purchaseSuccessCallback();
				}
				@Override
				public void failure(int state) {
					progressDialog.dismiss();
					// Failure state 0 shows the network dialog. State 1 means the book was already
					// exchanged: the coins are synced, then the normal success path runs as if the
					// purchase had just succeeded.
					if (state == 0) {
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(StoryBookActivity.this);
						dialog.show();
					}else if (state==1) {
						Utils.toastCenter("已经兑换");
						new SyncUserCoin(StoryBookActivity.this, true) {
							@Override
							protected void onPost(Exception e) {
								purchaseSuccessCallback();
							}
						}.execute();
					}
				}
			});	    	
	    }
	}
	/**
	 * Syncs coins before reading the "price" field, so purchasePictureBook compares against a
	 * fresh balance; a sync error only shows a network toast.
	 */
	private void toPurchasePictureBook() {
		MobclickAgent.onEvent(this, "book_coin");
		new SyncUserCoin(this, true){
			@Override
			protected void onPost(Exception e) {
				if(e==null) {
					final int need_coin_number = avPictureBookList.getInt("price");
					purchasePictureBook(need_coin_number);
				} else {
					Toast.makeText(getApplicationContext(), "网络连接异常！", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	/**
	 * Passed to ShareCenter with every share; any message it receives triggers shareIn, so the
	 * unlock is granted only through that message.
	 */
	private Handler shareHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			shareIn();
		}
	};
	/**
	 * Looks up the signed-in user's child for the nickname used in the share. A query error, an
	 * empty result or a missing or empty nickname all fall back to the same default string.
	 */
	private void toSharePictureBook() {
		MobclickAgent.onEvent(this, "book_shareclick");
		AVUser user = AVUser.getCurrentUser();
		
		if(user!=null&&!user.isAnonymous()) {
			UserService.getUserChild(user,new FindCallback<AVChild>() {
				@Override
				public void done(List<AVChild> list, AVException e) {
					if(e!=null) {
						ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler,avPictureBookList.getAVFile("image").getUrl(),avPictureBookList,"宝宝");
					} else {
						AVChild child = (list == null || list.isEmpty()) ? null : list.get(0);
						if(child!=null&&child.getString("nickname")!=null&&child.getString("nickname").length()>0) {
							ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler,avPictureBookList.getAVFile("image").getUrl(),avPictureBookList,child.getString("nickname"));
						} else {
							ShareCenter.getShareCenter().sharePictureBookUnlock(StoryBookActivity.this, shareHandler,avPictureBookList.getAVFile("image").getUrl(),avPictureBookList,"宝宝");
						}
					}
				}
			});
		} else {
			ShareCenter.getShareCenter().sharePictureBookUnlock(this, shareHandler,avPictureBookList.getAVFile("image").getUrl(),avPictureBookList,"宝宝");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绘本页"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
		// Resets ShareCenter's sharing flag whenever the screen returns to the foreground, for
		// example after leaving to share.
		ShareCenter.getShareCenter().setIsSharing(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绘本页");
		MobclickAgent.onPause(this);
	}
	/**
	 * Binds every view before any branch, because the isFromHome visibility switch and both book
	 * branches use them. When there is neither a cloud book nor a local one, no listeners are
	 * attached to the cover or the two buttons.
	 */
	private void initView(){
		storybook_light = (ImageView) findViewById(R.id.storybook_light);
		storybook_lamp = (ImageView) findViewById(R.id.storybook_lamp);
		storybook_home_rl_short = (RelativeLayout) findViewById(R.id.storybook_home_rl_short);
		//home
		storybook_home_rl = (RelativeLayout) findViewById(R.id.storybook_home_rl);
		storybook_home_iv_top = (ImageView) findViewById(R.id.storybook_home_iv_top);
		storybook_home_head = (ImageView) findViewById(R.id.storybook_home_head);
		storybook_home_hand = (ImageView) findViewById(R.id.storybook_home_hand);
		storybook_home_gap1 = (ImageView) findViewById(R.id.storybook_home_gap1);
		storybook_home_gap2 = (ImageView) findViewById(R.id.storybook_home_gap2);
		storybook_top_bg_ll1 = (LinearLayout) findViewById(R.id.storybook_top_bg_ll1);
		storybook_read_rl = (RelativeLayout) findViewById(R.id.storybook_read_rl);
		storybook_make_rl = (RelativeLayout) findViewById(R.id.storybook_make_rl);
		storybook_bookshelf_left = (ImageView) findViewById(R.id.storybook_bookshelf_left);
		storybook_bookshelf_right = (ImageView) findViewById(R.id.storybook_bookshelf_right);
		storybook_clock = (ImageView) findViewById(R.id.storybook_clock);
		storybook_top_bg = (ImageView) findViewById(R.id.storybook_top_bg);
		storybook_rl = (RelativeLayout) findViewById(R.id.storybook_rl);
		storybook_listen = (Button) findViewById(R.id.storybook_listen);
		storybook_make = (Button) findViewById(R.id.storybook_make);		
		storybook_title = (TextView) findViewById(R.id.storybook_title);
		storybook_content = (TextView) findViewById(R.id.storybook_content);
		storybook_word = (TextView) findViewById(R.id.storybook_word);
		close = (Button) findViewById(R.id.storybook_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		storybook_book = (ImageView) findViewById(R.id.storybook_book);
		storybook_label = (ImageView) findViewById(R.id.storybook_label);
		storybook_lock_download = (ImageView) findViewById(R.id.storybook_lock_download);
		// Hides whichever home decoration layout does not match the entry path, leaving one for
		// the animations to move.
		if(isFromHome){
			storybook_home_rl_short.setVisibility(View.INVISIBLE);
		}else{
			storybook_home_rl.setVisibility(View.INVISIBLE);
		}
		// Cloud branch: a tap on the cover always goes through toCheckGame, even while locked. The
		// two buttons first check isEnabled, which changeUIState sets from the lock and download
		// state.
		if(avPictureBookList!=null){
			storybook_book.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					toGameType = TO_GAME_TYPE_READ;
					toCheckGame();
				}
			});
			if(avPictureBookList.getString("name")!=null){
				storybook_title.setText(avPictureBookList.getString("name"));
			}
			if(avPictureBookList.getString("describe")!=null){
				storybook_content.setText(avPictureBookList.getString("describe"));
			}
			if(avPictureBookList.getAVFile("image")!=null){
				String imagePath = avPictureBookList.getAVFile("image").getUrl();
				Debug.e(imagePath);
				BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
				bitmapUtils.configMemoryCacheEnabled(true);
				bitmapUtils.configDiskCacheEnabled(true);
				bitmapUtils.configDefaultLoadingImage(R.drawable.home_currenttheme_default);
				bitmapUtils.display(storybook_book, imagePath);
			}
			// This overwrites the image set by bitmapUtils with the cached photo. It uses the same
			// null check on the "image" file as just above.
			if(avPictureBookList.getAVFile("image")!=null){
				storybook_book.setImageBitmap(PhotoUtils.getcachePhoto(avPictureBookList.getAVFile("image").getUrl()));
			}

			// Must run before any tap, because it sets the tag that toCheckGame unboxes.
			changeUIState();
			
			storybook_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(storybook_listen.isEnabled()){
						toGameType = TO_GAME_TYPE_READ;
						toCheckGame();
					}
				}
			});
			storybook_make.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_make.isEnabled()){
						toGameType = TO_GAME_TYPE_MAKE;
						toCheckGame();
					}
				}
			});
			
		}else if(isFromLocal){
			changeUIStateLocal();
			storybook_book.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					storybook_lock_download.setVisibility(View.INVISIBLE);
					storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);
					toGameType = TO_GAME_TYPE_READ;
					skipToGame();
				}
			});
			storybook_title.setText(myPictureBookDBModel.getName());
			storybook_content.setText(myPictureBookDBModel.getDescribe());
			storybook_book.setImageBitmap(PhotoUtils.getImageThumbnail(myPictureBookDBModel.getImage(), 300, 300));
			storybook_listen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_listen.isEnabled()){
						toGameType = TO_GAME_TYPE_READ;
						skipToGame();
					}
				}
			});
			storybook_make.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(storybook_make.isEnabled()){
						toGameType = TO_GAME_TYPE_MAKE;
						skipToGame();
					}
				}
			});
		}
	}
	/**
	 * Shows the local book as downloaded and playable: it hides the label and lock icon, tags the
	 * view as downloaded and restores the buttons to full opacity.
	 */
	public void changeUIStateLocal() {
		storybook_label.setVisibility(View.INVISIBLE);
		storybook_lock_download.setVisibility(View.INVISIBLE);
		storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);
		storybook_listen.setEnabled(true);
		storybook_make.setEnabled(true);
		storybook_listen.getBackground().setAlpha(255);
		storybook_make.getBackground().setAlpha(255);
	}
	/**
	 * The tag must already be an Integer set by changeUIState or changeUIStateLocal, because
	 * unboxing a missing tag throws.
	 */
	private void toCheckGame() {
		int state = (Integer)storybook_lock_download.getTag();
		// isLock 1 leads to the coin purchase and isLock 2 to the share confirmation; any other
		// value on a locked book does nothing.
		if (state == BOOK_STATE_LOCKED) {
			if(avPictureBookList.getInt("isLock")==1){
				toPurchasePictureBook();
			}else if(avPictureBookList.getInt("isLock")==2){
				ShareConfirmDialog dialog = new ShareConfirmDialog(this, new ShareConfirmDialog.ShareConfirmCallback() {					
					@Override
					public void onDone() {
						toSharePictureBook();
					}
				});
				dialog.show();
			}
		} else{
			// Both unlocked states go to downloadResouces, which opens the game directly when both
			// zips are already complete.
			if(state == BOOK_STATE_UNDOWNLOAD)
				downloadResouces();
			else if(state == BOOK_STATE_DOWNLOADED)
				downloadResouces();
		} 
	}
	/**
	 * A book counts as locked only when it is not limit-free (isTuiJian 5), isLock is not 0, and
	 * the user's buy or share lists lack its order number. Locked books show the lock drawable for
	 * isLock 1 or the share-lock drawable for isLock 2.
	 */
	public void changeUIState() {
		boolean isLimitFree = false;
		if(avPictureBookList.getInt("isTuiJian")==5){//检测限时免费
			storybook_label.setVisibility(View.VISIBLE);
			isLimitFree = true;
		}else{
			storybook_label.setVisibility(View.INVISIBLE);
		}
		boolean isLock;
		if(isLimitFree){
			isLock = false;
		}else{
			isLock = getLockStateFromUser();
		}
		if(avPictureBookList.getInt("isLock")==0){
			isLock = false;
		}
		if(isLock){
			storybook_lock_download.setVisibility(View.VISIBLE);
			if(avPictureBookList.getInt("isLock")==1){
				storybook_lock_download.setBackgroundResource(R.drawable.storybook_lock);
			}else if(avPictureBookList.getInt("isLock")==2){
				storybook_lock_download.setBackgroundResource(R.drawable.storybook_lock_share);
			}
			storybook_lock_download.setTag(BOOK_STATE_LOCKED);
			storybook_listen.setEnabled(false);
			storybook_make.setEnabled(false);
			// Alpha 127 is about half of 255, so the disabled buttons look dimmed.
			storybook_listen.getBackground().setAlpha(127);
			storybook_make.getBackground().setAlpha(127);
		}else{
			// Starts from the download icon and UNDOWNLOAD tag, then switches to DOWNLOADED with
			// the icon hidden only when checkIsDownloadSuccess confirms both zips.
			storybook_lock_download.setVisibility(View.VISIBLE);
			storybook_lock_download.setBackgroundResource(R.drawable.storybook_download);
			storybook_lock_download.setTag(BOOK_STATE_UNDOWNLOAD);
			boolean isDownloadOk = checkIsDownloadSuccess();
			if(isDownloadOk){
				storybook_lock_download.setVisibility(View.INVISIBLE);
				storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);
				storybook_listen.setEnabled(true);
				storybook_make.setEnabled(true);
				storybook_listen.getBackground().setAlpha(255);
				storybook_make.getBackground().setAlpha(255);
			}else{
				storybook_listen.setEnabled(false);
				storybook_make.setEnabled(false);
				storybook_listen.getBackground().setAlpha(127);
				storybook_make.getBackground().setAlpha(127);
			}
		}
	}
	/**
	 * Returns false when either the imgZip or the audioZip file is missing. Otherwise it asks the
	 * download manager for a record for each zip and counts the book as downloaded only when both
	 * records report local state 5, saving the book to the local table as a side effect.
	 */
	public boolean checkIsDownloadSuccess(){
		String orderNumber = ""+avPictureBookList.getInt("orderNumber");
		//图片
		boolean result = false;
		AVFile zipfile_img = avPictureBookList.getAVFile("imgZip");
		if(zipfile_img==null){
			return false;
		}
		String url_img = zipfile_img.getUrl();
		// Target names come from the order number, for example order 12 gives reading_img_12.donut
		// and reading_audio_12.donut under the story resource path; downloadResouces builds
		// identical names.
		String fileName_img = "reading_img_"+orderNumber+".donut";
		String target_img = PathUtils.getStoryResPath()+fileName_img;
		DownloadManager downloadManager = AppService.getDownloadManager();
		DownloadDBModel downloadDBModel_img = downloadManager.isCanDownThisDownloadInfo(url_img, 6, orderNumber+"_img", fileName_img, target_img, zipfile_img.getSize());
		//音频
		AVFile zipfile_audio = avPictureBookList.getAVFile("audioZip");
		if(zipfile_audio==null){
			return false;
		}
		String url_audio = zipfile_audio.getUrl();
		String fileName_audio = "reading_audio_"+orderNumber+".donut";
		String target_audio = PathUtils.getStoryResPath()+fileName_audio;
		DownloadDBModel downloadDBModel_audio = downloadManager.isCanDownThisDownloadInfo(url_audio, 6, orderNumber+"_audio", fileName_audio, target_audio, zipfile_audio.getSize());
		if(downloadDBModel_img.getLocalstate()==5 && downloadDBModel_audio.getLocalstate()==5){
			saveAVMyPictureBook(target_img,target_audio);
			result = true;
		}
		return result;
	}
	/**
	 * Uses the same names and records as checkIsDownloadSuccess and saves the local book entry
	 * before checking state, so the row is written whether or not the download has finished.
	 */
	public void downloadResouces() {
		String orderNumber = ""+avPictureBookList.getInt("orderNumber");
		avPictureBookList.getString("name");
		//图片
		AVFile zipfile_img = avPictureBookList.getAVFile("imgZip");
		if(zipfile_img==null){
			return;
		}
		String url_img = zipfile_img.getUrl();
		String fileName_img = "reading_img_"+orderNumber+".donut";
		String target_img = PathUtils.getStoryResPath()+fileName_img;
		DownloadManager downloadManager = AppService.getDownloadManager();
		DownloadDBModel downloadDBModel_img = downloadManager.isCanDownThisDownloadInfo(url_img, 6, orderNumber+"_img", fileName_img, target_img, zipfile_img.getSize());
		//音频
		AVFile zipfile_audio = avPictureBookList.getAVFile("audioZip");
		if(zipfile_audio==null){
			return;
		}
		String url_audio = zipfile_audio.getUrl();
		String fileName_audio = "reading_audio_"+orderNumber+".donut";
		String target_audio = PathUtils.getStoryResPath()+fileName_audio;
		DownloadDBModel downloadDBModel_audio = downloadManager.isCanDownThisDownloadInfo(url_audio, 6, orderNumber+"_audio", fileName_audio, target_audio, zipfile_audio.getSize());
		saveAVMyPictureBook(target_img,target_audio);
		// Both zips complete means the game opens with the toGameType set by the caller. Otherwise
		// the zip download dialog opens, and its refresh callback enables the buttons and tags the
		// book as downloaded.
		if(downloadDBModel_img.getLocalstate()==5 && downloadDBModel_audio.getLocalstate()==5){
			skipToGame();
		}else{
			new ReadingZipDownDialog(StoryBookActivity.this, downloadDBModel_img, downloadDBModel_audio,new ReadingZipDownDialog.ReadingZipDialogListener() {
				@Override
				public void refresh(Object object) {
					storybook_lock_download.setVisibility(View.INVISIBLE);
					storybook_lock_download.setTag(BOOK_STATE_DOWNLOADED);
					storybook_listen.setEnabled(true);
					storybook_make.setEnabled(true);
					storybook_listen.getBackground().setAlpha(255);
					storybook_make.getBackground().setAlpha(255);
				}
				@Override
				public void cancle() {
				
				}
			}).show();
		}
	}
	/**
	 * Chosen by the tapped control before skipToGame runs; the cover and the listen button select
	 * READ, the make button selects MAKE.
	 */
	private static final int TO_GAME_TYPE_MAKE = 0;
	private static final int TO_GAME_TYPE_READ = 1;
	private int toGameType = TO_GAME_TYPE_MAKE;
	/**
	 * Values stored in the tag of storybook_lock_download to record the cloud book's state between
	 * changeUIState and toCheckGame.
	 */
	private static final int BOOK_STATE_LOCKED = 0;
	private static final int BOOK_STATE_UNDOWNLOAD = 1;
	private static final int BOOK_STATE_DOWNLOADED = 2;
	/**
	 * Opens MakeStoryBookActivity or ReadForMeActivity with the order number as a string and the
	 * title. Both source types use the book's name as the title and log it in an analytics event.
	 */
	private void skipToGame() {
		if(toGameType == TO_GAME_TYPE_MAKE){
			MobclickAgent.onEvent(this, "book_readmyself");
			if(isFromLocal){//从本地制作	
				Intent intent = new Intent(this, MakeStoryBookActivity.class);
				int orderNumber = myPictureBookDBModel.getOrderNumber();
				String title = myPictureBookDBModel.getName();
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bookName", title);
				MobclickAgent.onEvent(this, "book_readmyself_name", map);
				intent.putExtra("book_order_number", ""+orderNumber);
				intent.putExtra("book_title", title);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, MakeStoryBookActivity.class);
				int orderNumber = avPictureBookList.getInt("orderNumber");
				String title = avPictureBookList.getString("name");
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bookName", title);
				MobclickAgent.onEvent(this, "book_readmyself_name", map);
				intent.putExtra("book_order_number", ""+orderNumber);
				intent.putExtra("book_title", title);
				startActivity(intent);
			}
		}else if(toGameType == TO_GAME_TYPE_READ){
			MobclickAgent.onEvent(this, "book_readtome");
			if(isFromLocal){//从本地读绘本
				Intent intent = new Intent(this, ReadForMeActivity.class);
				int orderNumber = myPictureBookDBModel.getOrderNumber();
				String title = myPictureBookDBModel.getName();
				intent.putExtra("book_order_number", ""+orderNumber);
				intent.putExtra("book_title", title);
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bookName", title);
				MobclickAgent.onEvent(this, "book_readtome_name", map);
				intent.putExtra("book_order_number", ""+orderNumber);
				intent.putExtra("book_title", title);
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, ReadForMeActivity.class);
				int orderNumber = avPictureBookList.getInt("orderNumber");
				String title = avPictureBookList.getString("name");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bookName", title);
				MobclickAgent.onEvent(this, "book_readtome_name", map);
				intent.putExtra("book_order_number", ""+orderNumber);
				intent.putExtra("book_title", title);
				startActivity(intent);
			}
		}
		
		
		
		
	}
	
	
	/**
	 * Downloads the cover asynchronously to a file named by the current time in milliseconds and
	 * saves the table row at once, so the row's image path may point at a file still being
	 * written. If the "image" file is null, getUrl throws and the catch leaves nothing saved.
	 */
	private void saveAVMyPictureBook(String imagepath,String audiopath) {
		try{
			String imageurl;
			imageurl = avPictureBookList.getAVFile("image").getUrl();
			String imageSavePath = null;
			if(imageurl!=null){
				imageSavePath = PathUtils.getStoryResPath()+System.currentTimeMillis();
				HttpUtils http = new HttpUtils();
				http.download(imageurl, imageSavePath,new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
					}
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
			}
			MyPictureBookDBModel myPictureBook = new MyPictureBookDBModel();
			myPictureBook.setObjId(avPictureBookList.getObjectId());
			myPictureBook.setLock(avPictureBookList.getInt("isLock"));
			myPictureBook.setShare(avPictureBookList.getBoolean("isShare"));
			myPictureBook.setName(avPictureBookList.getString("name"));
			myPictureBook.setTitle(avPictureBookList.getString("title"));
			myPictureBook.setOrderNumber(avPictureBookList.getInt("orderNumber"));
			myPictureBook.setAudioZip(audiopath);
			myPictureBook.setImgZip(imagepath);
			myPictureBook.setTypeTag(avPictureBookList.getString("typeTag"));
			myPictureBook.setAgeTag(avPictureBookList.getString("ageTag"));
			myPictureBook.setDescribe(avPictureBookList.getString("describe"));
			myPictureBook.setShow(avPictureBookList.getBoolean("isShow"));
			myPictureBook.setImage(imageSavePath);
			// Both setIsLimitFree and setIsTuiJian take the raw isTuiJian number, so the local row
			// keeps the same value that changeUIState compares with 5.
			myPictureBook.setIsLimitFree(avPictureBookList.getInt("isTuiJian"));
			myPictureBook.setPrice(avPictureBookList.getInt("price"));
			myPictureBook.setIsTuiJian(avPictureBookList.getInt("isTuiJian"));
			MyPicturePookDBControl.getInstanc().savePictureBook(myPictureBook);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	//检测是否已经永久解锁等等
	public boolean getLockStateFromUser() {
		// With no local user row the book is locked. Otherwise it is unlocked if either the
		// bought-order list or the shared-order list contains its order number.
		boolean isLock = false;
		if(avPictureBookList.getInt("isLock")==0){//无需解锁的书籍
			return false;
		}else{
			AVUser.getCurrentUser();
			UserDBControl userDBControl = UserDBControl.getInstanc();
			UserDBModel userDBModel = userDBControl.findUserDBModel();
			if(userDBModel==null){
				isLock = true;
				return isLock;
			}else{
				String buyOrder = userDBModel.getHasBuyBookOrderUI();
				String shareOrder = userDBModel.getHasShareBookOrderUI();
				if(checkIsBuyOrShareBook(avPictureBookList, buyOrder)||checkIsBuyOrShareBook(avPictureBookList, shareOrder)){
					isLock = false;
					return isLock;	
				}else{
					isLock = true;
					return isLock;		
				}
			}
		}
	}
	/**
	 * Limit-free and isLock 0 books count as found. A null list means not found; otherwise the
	 * list is split on commas and each part is compared with the order number as text.
	 */
	private boolean checkIsBuyOrShareBook(AVPictureBookList sch,String allBuyOrder){
		if(sch.getInt("isTuiJian")==5||sch.getInt("isLock")==0){//限时免费、无需解锁被默认为解锁状态
			return true;
		}
		if(allBuyOrder!=null){				
			//强转成字符串
			String order = ""+sch.getNumber("orderNumber");
			boolean isFind = false;
			if(allBuyOrder.compareTo("")==0){
				isFind = false;
			}
			// For the list "2,5,9" and order 5 the loop finds "5" and returns true; an empty list
			// splits to [""] and stays false.
			String[] arr = allBuyOrder.split(",");
			for(String s:arr){
				if(s.compareTo(order)==0){
					isFind = true;
					break;					
				}
			}
			Debug.printline("检测是否存在："+order+"----"+allBuyOrder);
			return isFind;
		}else {
			return false;
		}
	}
	
	/**** Views ****/
	private ImageView storybook_book,storybook_label,storybook_lock_download,storybook_home_iv_top;// 绘本封面 角标 锁/下载
	
	/**
	 * Plays the entry in reverse instead of finishing at once, and calls finishAfterTransition
	 * only from the stop callback of the last animation, so the shared cover returns after the
	 * views have gone.
	 */
	@Override
	public void onBackPressed() {
		float dnsHeight = AppUtils.getDisPlayHeight(App.ctx);
		float dnsWidth = AppUtils.getDisPlayWidth(App.ctx);
		ViewAnimator.animate(storybook_light).alpha(1,0).duration(340).start();
		ViewAnimator.animate(storybook_lamp).alpha(1,0).duration(340).start();	
		ViewAnimator.animate(storybook_label).alpha(.5f,0).duration(340).start();					
		ViewAnimator.animate(storybook_lock_download).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_make_rl).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_read_rl).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_bookshelf_left).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_bookshelf_right).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_clock).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_top_bg).alpha(.5f,0).duration(340).start();					
		ViewAnimator.animate(storybook_title).alpha(.5f,0).duration(340).start();	
		ViewAnimator.animate(storybook_content).alpha(.5f,0).duration(340).start();
		ViewAnimator.animate(storybook_word).alpha(.5f,0).duration(340).start();	
		ViewAnimator.animate(close).scale(1f,0).duration(340).interpolator(new AnticipateOvershootInterpolator()).start();
		// From home the content panel slides up by 0.55 of the width between 340 ms and 680 ms. At
		// 680 ms the gaps and top image snap back while the head and hand jump up and vanish, and
		// the hand's stop ends the activity.
		if(isFromHome){
			ViewAnimator.animate(storybook_home_gap1).alpha(0,1).duration(0).startDelay(680).start();
			ViewAnimator.animate(storybook_home_gap2).alpha(0,1).duration(0).startDelay(680).start();
			ViewAnimator.animate(storybook_home_iv_top).alpha(0,1).duration(0).startDelay(680).start();
			float ransY = storybook_rl.getTranslationY();
			ViewAnimator.animate(storybook_rl).translationY(ransY, ransY - dnsWidth*0.55f ).alpha(0,1).duration(340).startDelay(340).start();
			ViewAnimator.animate(storybook_home_head).translationY(storybook_home_head.getTranslationY(), -dnsHeight * 0.25f ).duration(0).startDelay(680).interpolator(new AccelerateInterpolator()).start();	
			ViewAnimator.animate(storybook_home_head).alpha(1,0).duration(0).startDelay(680).start();
			ViewAnimator.animate(storybook_home_hand).translationY(storybook_home_head.getTranslationY(), -dnsHeight * 0.23f ).duration(0).startDelay(680).interpolator(new AccelerateInterpolator()).start();	
			ViewAnimator.animate(storybook_home_hand).alpha(1,0).duration(0).startDelay(680).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					TransitionCompat.finishAfterTransition(StoryBookActivity.this);
				}
			}).start();
		}else{
			ViewAnimator.animate(storybook_home_rl_short).alpha(0,1).duration(0).startDelay(680).start();
			float ransY = storybook_rl.getTranslationY();
			// On the short path the activity finishes when the 0.805-width upward slide of the
			// content panel stops, at 680 ms.
			ViewAnimator.animate(storybook_rl).translationY(ransY, ransY - dnsWidth*0.805f ).alpha(0,1).duration(340).startDelay(340).onStop(new AnimationListener.Stop() {
				@Override
				public void onStop() {
					TransitionCompat.finishAfterTransition(StoryBookActivity.this);
				}
			}).start();
		}
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onEventMainThread(NoneEvent event) {
		
	}
}
