/*
 * Grants coin rewards for seven earning tasks, each addressed by a 1-based index into the parallel
 * earn_infos and earn_numbers arrays. When no user is signed in, or the user is anonymous,
 * doEarnTask records the reward only in the local coin and user tables. For a signed-in user it
 * first asks the server whether the reward was already given, either ever or today. If it was not,
 * it runs SyncUserCoin and then addRecordNew, which sends the change to the coin server and copies
 * it locally on success. Results reach the caller's Handler as message codes 2 or 4, and
 * TaskListView3Adapter.isGettingLoginReward marks a login reward that is in progress.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.dialog.bottom.LoginSuccessRewardDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.RegisterSuccessRewardDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskEarnService {
	/**
	 * Task indexes are 1-based, and each maps to position index - 1 in earn_infos and
	 * earn_numbers. Valid values are 1 to 7; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int TASK_EARN1 = 1;
	public static int TASK_EARN2 = 2;
	public static int TASK_EARN3 = 3;
	public static int TASK_EARN4 = 4;
	public static int TASK_EARN5 = 5;
	public static int TASK_EARN6 = 6;
	public static int TASK_EARN7 = 7;
	
	public static int TASK_WEEK_TASK_EARN_NUMBER_VIDEO = 5;
	public static int TASK_WEEK_TASK_EARN_NUMBER_AUDIOTEST = 10;
	public static int TASK_WEEK_TASK_EARN_NUMBER_GAME = 10;
	
	private static String[] earn_infos = { "每日登录", "每日分享",
			"每日任务", "注册多纳账号", "评价多纳4.4", "邀请好友注册", "完善资料" };
	/**
	 * Coin amounts, kept parallel to earn_infos. Entry 0 is overwritten with 3 whenever a
	 * signed-in user claims the login task, and it keeps that value for the rest of the process.
	 */
	private static int[] earn_numbers = { 50, 3, 25, 50, 10, 3,10 };
	private static int[] task_week_task_earn_numbers = {TASK_WEEK_TASK_EARN_NUMBER_VIDEO,TASK_WEEK_TASK_EARN_NUMBER_AUDIOTEST,TASK_WEEK_TASK_EARN_NUMBER_GAME};
	
	
	/**
	 * Endpoint that addRecordNew calls for every signed-in reward. It is a public non-final field,
	 * so it can be replaced at runtime.
	 */
	public static String CHANG_COIN_URL = "http://coin.example/commen/coin";
	/** The coin server's exchange-code redemption (a setting, as CHANG_COIN_URL). */
	public static String EXCHANGE_CODE_URL = "http://coin.example/commen/exchangeCode";

	/**
	 * Grants the reward for index at most once per allowed period. Anonymous users are handled
	 * entirely offline and the method returns early. Signed-in users need a network connection;
	 * without one, a toast is shown and nothing is recorded. In the signed-in case the reward
	 * itself is granted asynchronously from the query callbacks.
	 */
	public static void doEarnTask(final Context context ,final Handler handler, final int index) {
		boolean[] b = {false,false,false};
		if (AVUser.getCurrentUser() == null
				|| AVUser.getCurrentUser().isAnonymous()) {// 未登录
			DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
			DonutCoinDBModel dbModel = null;
			// Any record at all blocks these two tasks. All other tasks are checked only against
			// today's records, so they can be earned again the next day.
			if(index ==TASK_EARN4||index ==TASK_EARN5){//未登录，注册、评价只奖励一次
				 dbModel = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(earn_infos[index - 1]);
			}else{
				 dbModel = donutCoinDBControl
							.getDonutCoinDBModelByCoinInfoOfToday(earn_infos[index - 1]);
			}
			if (dbModel == null) {// 没奖励过
				DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(
						new Date(), earn_numbers[index - 1],
						earn_infos[index - 1]);
				donutCoinDBControl.save(donutCoinDBModel);
				UserDBControl userDBControl = UserDBControl.getInstanc();
				// If no local user row exists, the resulting NullPointerException is caught. The
				// coin record saved above is kept, but the displayed total is not raised.
				try {
					UserDBModel userDBModel = userDBControl.findUserDBModel();
						userDBModel.setCoinNumberUI(userDBModel.getIntCoinNumber()
								+ earn_numbers[index - 1]);
					userDBControl.update(userDBModel);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				AVUser user = AVUser.getCurrentUser();
				if (handler != null
						&& (user == null || (user != null && user
								.isAnonymous()))) {
					Message message = handler.obtainMessage();
					// Code 2 reports a local-only reward. arg1 is 1000 for the share task and 1
					// otherwise; for example, index 2 saves 3 coins and sends arg1 1000.
					message.what = 2;
					if (index == TASK_EARN2) {
						message.arg1 = 1000;
					} else
						message.arg1 = 1;
					handler.sendMessage(message);
				}
			}
			return;
		}
		if (!NetWorkUtils.theNetIsOK(context)) {
			Toast.makeText(context, "连接网络时才能完成任务", Toast.LENGTH_SHORT).show();
			return;
		}
		// Marks the login reward as in progress. The flag is cleared when the server already has
		// today's record or when addRecordNew succeeds, and it stays set if the request fails. The
		// login reward for signed-in users becomes 3 coins instead of 50.
		if (index == TASK_EARN1) {
			TaskListView3Adapter.isGettingLoginReward = true;
			earn_numbers[0] = 3;
		}
		if (index == TASK_EARN4 || index == TASK_EARN5 || index == TASK_EARN7) {//注册，评价，完善资料
			UserService.getDonutCoinRecordByInfo(AVUser.getCurrentUser(),
					earn_infos[index - 1], new FindCallback<AVDonutCoin>() {
						@Override
						public void done(List<AVDonutCoin> list,
								AVException e) {
							boolean isCommit = false;
							// A query error also falls to the else branch, so the handler receives
							// 4 without any reward being granted.
							if (e == null && (list == null || list.size() == 0)) {
								new SyncUserCoin(context,isCommit){
									@Override
									protected void onPost(Exception e) {
										addRecordNew(context,handler, index, AVUser.getCurrentUser());
									}
								}.execute();
							} else if (handler != null) {
								Message message = handler.obtainMessage();
								message.what = 4;
								handler.sendMessage(message);
							}
						}
					});
		} else {
			Debug.e("RecordByInfoOfToday",earn_infos[index - 1]+"分享回调哈");
			// The values 0 and 1 are passed unchanged to UserService. Any record found for today
			// means the task is already done.
			UserService.getDonutCoinRecordByInfoOfToday(
					AVUser.getCurrentUser(), earn_infos[index - 1], 0, 1,
					new FindCallback<AVDonutCoin>() {

						@Override
						public void done(List<AVDonutCoin> list,
								AVException e) {
							if (e == null && (list == null || list.size() == 0)) {
								Debug.e("list==null", "list==null"+"分享回调哈");
								new SyncUserCoin(context,false){
									@Override
									protected void onPost(Exception e) {
										Debug.e("addRecord", "addRecord"+"分享回调哈");
										addRecordNew(context,handler, index, AVUser.getCurrentUser());
									}
								}.execute();
							} else if (handler != null) {
								Debug.e("list!=null", "list!=null"+"分享回调哈");
								Message message = handler.obtainMessage();
								message.what = 4;
								handler.sendMessage(message);
								if (index == TASK_EARN1) {
									TaskListView3Adapter.isGettingLoginReward = false;
								}
							}
						}
					});
		}
	}

	/**
	 * Sends the reward for index to the coin server. Only when the JSON reply's error field is "0"
	 * does it save a local record dated by the reply's changDate, show the task's feedback, add
	 * the amount to the local coin total and send message 4. Any other reply, a JSONException or a
	 * network failure only shows a retry toast and leaves local data unchanged.
	 */
	public static void addRecordNew(final Context context, final Handler handler, final int index,final AVUser user) {
		final RequestParams requestParams = new RequestParams();
		String phone = "";
		// The phone parameter falls back to the objectId when the number is missing or shorter
		// than 11 characters.
		if (user.getMobilePhoneNumber() != null && user.getMobilePhoneNumber().length() >=11) {
			phone = user.getMobilePhoneNumber();
		} else {
			phone = user.getObjectId();
		}
		requestParams.addBodyParameter("phone", phone);
		requestParams.addBodyParameter("objectId", user.getObjectId());
		requestParams.addBodyParameter("changNumber", ""+earn_numbers[index - 1]);
		requestParams.addBodyParameter("coinInfo", earn_infos[index - 1]);
		requestParams.addBodyParameter("coinInfo2", "");
		Debug.e("11111");
		Debug.e("phone="+phone+" objectId="+user.getObjectId()+" changNumber="+earn_numbers[index - 1]+" coinInfo="+earn_infos[index - 1]+" coinInfo2=");
		// Uses a 10000 ms connection timeout, and cached responses for this request expire after
		// 1000 ms.
		HttpUtils http = new HttpUtils(10000);
		http.configCurrentHttpCacheExpiry(1000);
		http.send(HttpRequest.HttpMethod.GET, CHANG_COIN_URL, requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Debug.e("22222");
						try {
							Debug.e("responseInfo.result" + responseInfo.result);
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							Debug.printline(responseInfo.result);
							// compareTo returns 0 only when the error string is exactly "0".
							if (jsonObject.getString("error").compareTo("0") == 0) {
								Debug.e("33333");
								String chageDate = jsonObject.getString("changDate");
								DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl.getInstanc();
								DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(
										new Date(chageDate), earn_numbers[index - 1],
										earn_infos[index - 1]);
								donutCoinDBControl.save(donutCoinDBModel);
								if (index == TASK_EARN1) {
									TaskListView3Adapter.isGettingLoginReward = false;
									}
								Debug.e("usersave", " 用户保存成功 "+"分享回调哈");
								if (index == TASK_EARN1) {
									Debug.printline("添加多纳");
									// The dialog always shows 3, which is the value
									// earn_numbers[0] is set to before a signed-in login claim.
									int num = 3;
									LoginSuccessRewardDialog dialog = new LoginSuccessRewardDialog(context, num);
									dialog.show();
								}
								if (index == TASK_EARN4) {
									Debug.printline("添加多纳");
									RegisterSuccessRewardDialog dialog = new RegisterSuccessRewardDialog(context);
									dialog.show();
								}
								if(index==TASK_EARN7){
									Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
								}
								
								// This is the same local total update as in the anonymous path,
								// and a missing user row is skipped in the same way.
								UserDBControl userDBControl = UserDBControl
										.getInstanc();
								try {
									UserDBModel userDBModel = userDBControl
											.findUserDBModel();
										userDBModel
												.setCoinNumberUI(userDBModel
														.getIntCoinNumber()
														+ earn_numbers[index - 1]);
									userDBControl.update(userDBModel);
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
								Debug.e("hhhhhhhhhhhhhhheeeee");
								if (handler != null) {
									Debug.e("handler != null");
									Message message = handler.obtainMessage();
									message.what = 4;
									handler.sendMessage(message);
									}
								} else {
									Debug.e("44444");
									Toast.makeText(context, "获取纳币失败，请重新尝试。",
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								Debug.e("55555");
								e.printStackTrace();
								Toast.makeText(context, "获取纳币失败，请重新尝试。",
										Toast.LENGTH_LONG).show();
							}
						}

					@Override
					public void onFailure(HttpException error, String msg) {
						Debug.e("params====="+requestParams.toString());
						Debug.e("onFailure===========");
						Debug.e("error" + msg);
						Toast.makeText(context, "获取纳币失败，请重新尝试。", Toast.LENGTH_LONG)
								.show();
					}
				});
	}

	/**
	 * Saves the coin record through UserService, dated by App's server time. Whether or not that
	 * save reports an error, it then stores the same record locally. Finally it passes the user's
	 * coinnumber plus the reward amount to saveLeanCloud.
	 */
	private static void addRecord(final Context context, final Handler handler,
			final int index) {
		final DonutCoinDBControl donutCoinDBControl = DonutCoinDBControl
				.getInstanc();
		final AVDonutCoin donutCoin = new AVDonutCoin();
		donutCoin.put("changDate", App.getInstance().getServerTime());
		donutCoin.put("coinInfo", earn_infos[index - 1]);
		donutCoin.put("changNumber", earn_numbers[index - 1]);
		UserService.addDonutCoinRecord(AVUser.getCurrentUser(), donutCoin,
				new SaveCallback() {
					@Override
					public void done(AVException e) {
						DonutCoinDBModel donutCoinDBModel = new DonutCoinDBModel(
								donutCoin.getDate("changDate"), donutCoin
										.getInt("changNumber"), donutCoin
										.getString("coinInfo"));
						donutCoinDBControl.save(donutCoinDBModel);
						AVUser user = AVUser.getCurrentUser();
						int coinNum = user.getInt("coinnumber")
								+ earn_numbers[index - 1];

						saveLeanCloud(context, donutCoinDBControl, index,
								handler, user, coinNum);
					}
				});
	}

	/**
	 * Writes coinNum as the user's coinnumber. On success it shows the task's feedback, raises the
	 * local coin total and sends message 4. On failure it calls itself again after 100 ms with the
	 * same values, with no retry limit.
	 */
	public static void saveLeanCloud(final Context context,
			final DonutCoinDBControl donutCoinDBControl, final int index,
			final Handler handler, final AVUser user, final int coinNum) {
		user.put("coinnumber", coinNum);
		user.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException error) {
				if (error == null) {
					if (index == TASK_EARN1) {
						TaskListView3Adapter.isGettingLoginReward = false;
					}
					Debug.e("usersave", " 用户保存成功 "+"分享回调哈");
					if (index == TASK_EARN1) {
						Debug.printline("添加多纳");
						// This login dialog shows today's login reward total from the local table
						// rather than a fixed amount.
						int num = donutCoinDBControl.getTodayLoginRewardNum();
						LoginSuccessRewardDialog dialog = new LoginSuccessRewardDialog(
								context, num);
						dialog.show();
					}
					if (index == TASK_EARN4) {
						Debug.printline("添加多纳");
						int num = donutCoinDBControl.getTodayLoginRewardNum();
						RegisterSuccessRewardDialog dialog = new RegisterSuccessRewardDialog(
								context);
						dialog.show();
					}
					if(index==TASK_EARN7){
						Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
					}
	
					UserDBControl userDBControl = UserDBControl.getInstanc();
					try {
						UserDBModel userDBModel = userDBControl
								.findUserDBModel();
							userDBModel.setCoinNumberUI(userDBModel
									.getIntCoinNumber() + earn_numbers[index - 1]);
						userDBControl.update(userDBModel);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					Debug.e("hhhhhhhhhhhhhhheeeee");
					AVUser user = AVUser.getCurrentUser();

					if (handler != null) {
						Debug.e("handler != null");
						Message message = handler.obtainMessage();
						message.what = 4;
						handler.sendMessage(message);
					}
				} else {
					// 保存失败，稍后重试
					new Handler().postDelayed(new Runnable() {
						public void run() {
							saveLeanCloud(context, donutCoinDBControl, index,
									handler, user, coinNum);
						}
					}, 100);
					Debug.e("usersave", "error 用户保存错误 "+"分享回调哈"+error.getMessage());
				}
			}
		});
	}
}
