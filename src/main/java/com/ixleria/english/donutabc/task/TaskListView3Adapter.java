/*
 * Renders a task list in which each row's icon, title, coin hint, button label and earn state are
 * read at the row's position from parallel lists, and each button click runs the task tied to that
 * position. A click first requires a logged-in, non-anonymous user and a working network; it then
 * opens an invite, share, video, store-rating or live-lesson screen, or asks TaskEarnService for a
 * reward. Results of share and earn requests are passed to the Handler given to the constructor.
 * Static and instance flags, several reset by a 2-second timer, stop repeated taps from sending
 * duplicate requests.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TaskListView3Adapter extends BaseAdapter{
	@SuppressWarnings("unused")
	private Context context;
	/**
	 * Read by row position together with titles, cointips, earn_states and btn_strs; getCount uses
	 * only titles, so each of these must hold at least as many entries as titles.
	 */
	private List<Integer> imagesid;
	private List<String> titles;
	private List<String> cointips;
	private List<Integer> earn_states;
	/**
	 * Passed to ShareCenter.shareApp and TaskEarnService.doEarnTask, and completeInfo sends
	 * MSG_TASK_TOAST_COMPLETE_INFO to it.
	 */
	private Handler handler;
	private Activity activity;
	
	public static final int CHANGE_NUMBER_EARN_COIN1 = 3;
	public static final int CHANGE_NUMBER_EARN_COIN2 = 3;
	public static final int CHANGE_NUMBER_EARN_COIN3 = 25;
	public static final int CHANGE_NUMBER_EARN_COIN4 = 50;
	public static final int CHANGE_NUMBER_EARN_COIN5 = 10;
	public static final int CHANGE_NUMBER_EARN_COIN6 = 50;
	public static final int CHANGE_NUMBER_EARN_COIN7 = 10;
	
	
	public static final String INFO_EARN_COIN1 = "每日登录";
	public static final String INFO_EARN_COIN2 = "每日分享";
	public static final String INFO_EARN_COIN3 = "每日任务";
	public static final String INFO_EARN_COIN4 = "注册多纳账号";
	public static final String INFO_EARN_COIN5 = "评价多纳4.4";
	public static final String INFO_EARN_COIN6 = "邀请好友注册";
	public static final String INFO_EARN_COIN61 = "受邀注册奖励";
	public static final String INFO_EARN_COIN7 = "完善资料";
	@SuppressWarnings("deprecation")
	public static final String INFO_EARN_VIDEO1 = App.getInstance().getNewEastTheme()==null?"看视频":App.getInstance().getNewEastTheme().getString("title") + "-看视频";
	@SuppressWarnings("deprecation")
	public static final String INFO_EARN_AUDIOTEST1 = App.getInstance().getNewEastTheme()==null?"练口语":App.getInstance().getNewEastTheme().getString("title") + "-练口语";
	@SuppressWarnings("deprecation")
	public static final String INFO_EARN_GAME1 = App.getInstance().getNewEastTheme()==null?"玩游戏":App.getInstance().getNewEastTheme().getString("title") + "-玩游戏";
	
	/**
	 * NOTGETED is the only state getView leaves enabled with its btn_strs label; each of the other
	 * four disables the button and shows a status label.
	 */
	public static final int EARN_STATE_GETED = 1;
	public static final int EARN_STATE_NOTGETED = 0;
	public static final int EARN_STATE_NETNOTOK = -1;
	public static final int EARN_STATE_LOADING = -2;
	public static final int EARN_STATE_GETFAIL = -3;
	
	private boolean canClickComplete = true;
	
	
	/**
	 * One label per row position 0 to 6; the same position picks the action in the click listener.
	 */
	private String[] btn_strs = {"去邀请","分享","做任务","去注册","赏个好评","领取","立即报名"};
	
	/**
	 * While true, a daily-claim click returns before logging the event or requesting the reward.
	 */
	public static boolean isGettingLoginReward = false;
	/**
	 * Cleared when a claim is sent and set back by a Timer 2000 ms later, so taps inside that
	 * window send no second request.
	 */
	private boolean canGetLogin = true;
	private boolean canGetRegister = true;
	/**
	 * Static, so it is shared by every adapter instance and survives activity recreation; it is
	 * cleared whenever the video query returns.
	 */
	private static boolean isGettingVideo = false;
	/**
	 * The lists are stored by reference, so later changes made by the caller show once the list
	 * view redraws.
	 */
	public TaskListView3Adapter(Activity activity, Context context,List<Integer> imagesid, 
			List<String> titles,List<String> cointips,List<Integer> earn_states,Handler handler){
		this.context = context;
		this.imagesid = imagesid;
		this.titles = titles;
		this.cointips = cointips;
		this.earn_states = earn_states;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates and binds a new row.
		View view = LayoutInflater.from(context).inflate(R.layout.task_listview3_item, null);
		ImageView icon = (ImageView) view.findViewById(R.id.task_listview3_item_icon);
		ImageView new_iv = (ImageView) view.findViewById(R.id.task_listview3_item_new);
		TextView title = (TextView) view.findViewById(R.id.task_listview3_item_title);
		TextView coin_tip = (TextView) view.findViewById(R.id.task_listview3_item_coin_tip);
		Button task_listview3_item_btn = (Button) view.findViewById(R.id.task_listview3_item_btn);
		task_listview3_item_btn.setText(btn_strs[position]);
		icon.setBackgroundResource(imagesid.get(position));
		title.setText(titles.get(position));
		coin_tip.setText(cointips.get(position));
		Debug.e("position==========="+position);
		// Only the first row gets the "new" badge.
		if(position==0){
			new_iv.setVisibility(View.VISIBLE);
		}
		
		task_listview3_item_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				AVUser user = AVUser.getCurrentUser();
				// Anonymous or absent users get a login dialog and no task runs for any row.
				if(user == null || user.isAnonymous()){
					
					UnLoginDialog dialog = new UnLoginDialog(activity,new UnLoginDialog.UnLoginCallBack() {
						
						@Override
						public void done() {
						}
					});
					dialog.show();
					
				}else{
					if(!NetWorkUtils.theNetIsOK(context)){
						NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
						dialog.show();
						return;
					}
					if(position==0){//邀请好友 获得邀请码
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("openClassName", "免费金币");
						MobclickAgent.onEvent(context, "invite_location", map);
						Intent intent = new Intent(context, InviteFriendActivity_qr.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					if(position==6){//在线测试
						Debug.d("position == 6");
						MobclickAgent.onEvent(context, "coin_onlinetest");
						findLiveLessonUrl();
					}
					//好评多纳
					if(position == 4){
						MobclickAgent.onEvent(context, "coin_rateus");
						appraiseApp();
					}
					//看视频也赚盾币
					if(position == 2 && v.isEnabled() && !isGettingVideo){
						final AVTheme theme = App.getInstance().getNewEastTheme();
						// without a theme the query is not sent and never returns
						isGettingVideo = theme != null;
						VideoService.getVadioByTheme(theme, new FindCallback<AVVideo>() {

							@Override
							public void done(List<AVVideo> list, AVException e) {
								// The flag is cleared once the query returns; an error or an
								// empty result list opens nothing.
								isGettingVideo = false;
								if (e == null && list != null && !list.isEmpty()) {
										MobclickAgent.onEvent(context, "coin_weektask");
										AVVideo currentVideo = list.get(0);
										OpenCourseActivity.goOpenCourseActivity(activity,theme, currentVideo);
										activity.finish();
								}
							}
						});
					}
					// Any click on a row other than share resets TaskActivity.isClickShare to
					// false.
					if(position==1){//分享
						if(!NetWorkUtils.theNetIsOK(context)){
							NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(activity);
							dialog.show();
							return;
						}
						String userid = "";
						if(user!=null&&user.getUuid()!=null){
							userid = user.getUuid();
						}
						MobclickAgent.onEvent(context, "coin_dayshare");
						Debug.e("ShareCenter.getShareCenter().shareApp(context, handler,userid);");
						ShareCenter.getShareCenter().shareApp(context, handler,userid);
						TaskActivity.isClickShare = true;
					}else{
						TaskActivity.isClickShare = false;
					}
					if(position==5){//每日领取
						if(user == null || user.isAnonymous()){
							Toast toast=Toast.makeText(context, "登录后才可以签到", Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
								toast.show();
							}else{
								VdsAgent.showToast((Toast)toast);
							}
						}else{
							// The flag check comes before the analytics event, so a blocked tap is
							// not counted.
							if(isGettingLoginReward){
								return;
							}
							MobclickAgent.onEvent(context, "coin_daylogin");
							if(canGetLogin){
								canGetLogin = false;
								TaskEarnService.doEarnTask(activity, handler, TaskEarnService.TASK_EARN1);
								TimerTask task = new TimerTask(){
									@Override
									public void run() {
										canGetLogin = true;
									}
								};
								new Timer().schedule(task, 2000);
							}

						}
					}
					if(position==3){//注册
						if(user == null || user.isAnonymous()){
							Toast toast=Toast.makeText(context, "注册后再来领取吧", Toast.LENGTH_SHORT);
							if(!(toast instanceof Toast)){
								toast.show();
							}else{
								VdsAgent.showToast((Toast)toast);
							}
						}else{
							MobclickAgent.onEvent(context, "coin_regsiter");
							// Same 2-second guard as the daily claim, but the request is sent
							// before the flag is cleared.
							if(canGetRegister){
								TaskEarnService.doEarnTask(activity, handler, TaskEarnService.TASK_EARN4);
								canGetRegister = false;
								TimerTask task = new TimerTask(){
									@Override
									public void run() {
										canGetRegister = true;
									}
								};
								new Timer().schedule(task, 2000);
							}
						}
					}
				}
			}
		});
		
		
		// The states are applied after the listener is set, so a disabled button keeps its
		// listener but gets no clicks.
		if(earn_states.get(position)==EARN_STATE_GETED){//已领取
			task_listview3_item_btn.setText("已领取");
			task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
			task_listview3_item_btn.setEnabled(false);
		}
		
		if(earn_states.get(position)==EARN_STATE_NETNOTOK){//未联网
			task_listview3_item_btn.setText("未联网");
			task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
			task_listview3_item_btn.setEnabled(false);
		}
		
		if(earn_states.get(position)==EARN_STATE_LOADING){
			task_listview3_item_btn.setText("加载中");
			task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
			task_listview3_item_btn.setEnabled(false);
		}
		
		if(earn_states.get(position)==EARN_STATE_GETFAIL){
			task_listview3_item_btn.setText("加载失败");
			task_listview3_item_btn.setBackgroundResource(R.drawable.task_btn_unenable_bg);
			task_listview3_item_btn.setEnabled(false);
		}
		return view;
	}
	
	/**
	 * The Handler is bound to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread.
	 */
	private void setCanClickComplete(){
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				canClickComplete = true;
			}
		},2000);
	}
	
	
	/**
	 * Runs on NetAsyncTask's background step: loads the user's child record and requests
	 * TASK_EARN7 only when it has a head, a nickname and a birthday other than 1900-01-01;
	 * otherwise the handler is told to show the complete-info toast. A failed lookup leaves child
	 * null and so takes the toast path.
	 */
	private void completeInfo(final AVUser user){
		new NetAsyncTask(context,false){

			@Override
			protected void onPost(Exception e) {
				
			}

			@Override
			protected void doInBack() throws Exception {
				AVChild child = null;
					try {
						child = UserService.getUserChild(user);
					} catch (IOException e1) {
						e1.printStackTrace();
					} catch (AVException e) {
						e.printStackTrace();
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// 1900-01-01 marks a birthday that was never filled in; a birthday on that
					// date counts as incomplete.
					String date_s = "1900-01-01";
					Date date = null;
				try {
					date = sdf.parse(date_s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
					if(child!=null&&child.get("head")!=null&&child.get("nickname")!=null&&!Utils.isSameDate((Date)child.get("birthday"),date)){
						TaskEarnService.doEarnTask(context, handler, TaskEarnService.TASK_EARN7);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = TaskActivity.MSG_TASK_TOAST_COMPLETE_INFO;
						handler.sendMessage(msg);
					}
				
				
			}
		}.execute();
	}
	
	private void appraiseApp() {
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			TaskEarnService
					.doEarnTask(context, handler, TaskEarnService.TASK_EARN5);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Queries live-lesson ads and uses the first one whose publishType is 0; if none has it,
	 * nothing opens.
	 */
	private void findLiveLessonUrl() {
		FindCallback<AVAds> callback = new FindCallback<AVAds>() {
			@Override
			public void done(List<AVAds> list, AVException e) {
				if (e == null && list.size() > 0) {
					List<AVAds> newList = new ArrayList<AVAds>();
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getInt("publishType") == 0) {
							newList.add(list.get(i));
						}
					}
					if (newList.isEmpty()) {
						return;
					}
					final AVAds avAds = newList.get(0);
					// newType 2 means an href link opened in DonutActivity; any other value opens
					// the ad's detail page.
					if (avAds.getInt("newType") != 2) {// webview
						ViewDetailsActivity.goViewDetailsActivity(activity, avAds, "纳币直播");
					} else {// hreflink
					    Intent i = new Intent(activity, DonutActivity.class);
					    String url = avAds.getString("hrefUrl");
					    // Placeholders are filled only when their key word is in the URL: "#1"
					    // becomes the user's objectId, "#2" becomes "android" and "#3" the live
					    // label. For example "...?userid=#1&plated=#2" becomes
					    // "...?userid=<objectId>&plated=android".
					    if(url.contains("userid")){
							AVUser user = AVUser.getCurrentUser();
					    	// A URL needing the user id is not opened for anonymous users; a toast
					    	// and login dialog are shown instead.
					    	if(user==null||user.isAnonymous()){
					    		Utils.toast("当前网页需要登录 请登录后继续");
					    		UnLoginDialog dialog = new UnLoginDialog(activity,new UnLoginDialog.UnLoginCallBack() {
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
					    if(url.contains("from")){
					    	url = url.replace("#3", "纳币直播");
					    }
					    i.putExtra("url",url);
					    activity.startActivity(i);
					}
				}
			}
		};
		AdsService.findLiveLesson(callback);
	}

}
