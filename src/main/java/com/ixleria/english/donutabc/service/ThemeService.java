/*
 * Runs AVOS cloud queries for videos, video posts and themes in the background and publishes each
 * result on the default EventBus as a VideoPageEvent, ThemeEvent or ThemeTypeEvent, with an
 * integer code that tells subscribers which query produced the list. Most failures send no event
 * at all. The theme-completion methods first check that the app's current theme is also its newest
 * theme. They then key donut-coin rewards by a "第N期:title-task" string, kept only in the local DB
 * for anonymous users, or sent through an HTTP coin endpoint and mirrored locally for registered
 * users. Recommended themes go to an Android Handler instead of the bus, and reRecord reorders
 * theme lists by their numeric order field.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVThemeType;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.event.CurrentThemeEvent;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.service.event.ThemeTypeEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题Service
 * 
 */
public class ThemeService {
	/**
	 * One bus is shared by every method here, so subscribers must register on
	 * EventBus.getDefault() to receive these events.
	 */
	private static EventBus eventBus = EventBus.getDefault();

	/**
	 * Registering the subclass lets later AVTheme queries return AVTheme instances; the context
	 * argument is not read.
	 */
	public static void AVinit(Context context) {
		AVObject.registerSubclass(AVTheme.class);
	}

	/**
	 * 从后往前显示 可能多页
	 * 
	 * @param limit
	 * @param skip
	 */
	public static void getVideoPostsTable(AVVideo video,int limit, int skip) {
		// Pages through the video's posts that have likeNumber at most 0, newest first; for
		// example, limit 10 and skip 20 returns the third page. These are exactly the posts that
		// getVideoPostsTOPHOT leaves out.
		AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
		AVQuery<AVVideoPost> query = relation.getQuery();
		// NETWORK_ELSE_CACHE falls back to the cached result when the network request fails.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.addDescendingOrder("createdAt");
		query.whereLessThanOrEqualTo("likeNumber", 0);
		query.skip(skip);
		query.limit(limit);
		// Including userId fetches each post's author pointer in the same request.
		query.include("userId");
		query.findInBackground(new FindCallback<AVVideoPost>() {
			@Override
			public void done(List<AVVideoPost> list, AVException e) {
				if (e == null) {
					// Code 4 marks this page; on failure nothing is posted.
					eventBus.post(new VideoPageEvent<>(list, 4));
				}
			}
		});

	}

	/**
	 * 保存评论并关联到视频
	 * 
	 * @param video
	 *            AVVideo
	 * @param post
	 *            AVVideoPost
	 * @param saveCallback
	 *            SaveCallback
	 */
	public static void postVideoPosts(final AVVideo video,
			final AVVideoPost post, final SaveCallback saveCallback) {
		// The post is saved before it is added to the video's relation, so it already exists on
		// the server; the caller's saveCallback then receives the result of the second save, the
		// video's.
		post.saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
				if (e == null) {
					AVRelation<AVObject> relation = video
							.getRelation("videoPosts");
					relation.add(post);
					video.saveInBackground(saveCallback);
				} else {
					// When the post's save fails, the video is left untouched and the caller gets
					// the post error; a null callback is allowed.
					e.printStackTrace();
					if (saveCallback != null) {
						saveCallback.done(e);
					}
				}
			}
		});

	}

	/**
	 * 调用云函数统计评论的点赞数
	 * 
	 * @param videoPostID
	 */
	public static void updateVideoPosts(String videoPostID) {
		// Asks the cloud function to recount likes for this post; the null callback means the
		// result and any error are not reported.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", videoPostID);
		AVCloud.callFunctionInBackground("countVideoPostsLikeNumber", params,
				null);

	}


	/**
	 * 点赞数大于0的评论 从后往前显示
	 * 
	 * @param video
	 *            AVVideo
	 */
	public static void getVideoPostsTOPHOT(AVVideo video) {
		AVRelation<AVVideoPost> relation = video.getRelation("videoPosts");
		AVQuery<AVVideoPost> query = relation.getQuery();
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		// No limit or skip is set, so all of these liked posts come back in one unpaged query,
		// newest first, under code 5.
		query.whereGreaterThan("likeNumber", 0);
		query.addDescendingOrder("createdAt");
		query.include("userId");
		query.findInBackground(new FindCallback<AVVideoPost>() {
			@Override
			public void done(List<AVVideoPost> list, AVException e) {
				if (e == null) {
					eventBus.post(new VideoPageEvent<>(list, 5));
				}
			}
		});
	}

	/**
	 * 按theme_id升序获取视频
	 */
	public static void getVideoTable() {
		Debug.print("getVideoTable start!");
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		query.orderByAscending("theme_id");
		query.include("video_path");
		query.findInBackground(new FindCallback<AVVideo>() {
			@Override
			public void done(List<AVVideo> list, AVException e) {
				// Unlike the other queries here, this posts code 1 without checking e.
				eventBus.post(new VideoPageEvent<>(list, 1));
			}
		});

	}


	/**
	 * 按theme_id升序获取视频列表
	 */
	public static void getVideoTableList() {
		// Runs the same query as getVideoTable but posts only on success, under code 7.
		Debug.print("getVideoTableList start!");
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		query.orderByAscending("theme_id");
		query.include("video_path");
		query.findInBackground(new FindCallback<AVVideo>() {
			@Override
			public void done(List<AVVideo> list, AVException e) {
				if (e == null) {
					eventBus.post(new VideoPageEvent<>(list, 7));
				}
			}
		});

	}

	/**
	 * 查询名为video.mp4的视频文件
	 */
	public static void getVideoDetailTable() {
		Debug.print("getVideoDetailTable start!");
		// Queries the "_File" class for files named video.mp4 and posts them under code 1, the
		// same code getVideoTable uses.
		AVQuery<AVObject> query = AVQuery.getQuery("_File");
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.whereEqualTo("name", "video.mp4");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> list, AVException e) {
				if (e == null) {
					Debug.print("getVideoDetailTable done!");
					eventBus.post(new VideoPageEvent<>(list, 1));
				}
			}
		});
	}

	/**
	 * 显示一个video对象
	 * 
	 * @param order
	 */
	public static void getOneVideoByOrder(final int order) {
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.include("videoPath");
		query.whereEqualTo("order", order);
		// Takes the first video whose order matches and wraps it in a one-element list to fit
		// VideoPageEvent; getOneVideoById posts under the same code 3.
		query.getFirstInBackground(new GetCallback<AVVideo>() {
			public void done(AVVideo object, AVException e) {
				if (e == null) {
					List<AVVideo> list = new LinkedList<>();
					list.add(object);
					eventBus.post(new VideoPageEvent<>(list, 3));
				} else {
					Debug.e(ThemeService.class.getName(), e.getMessage());
				}
			}
		});
	}

	/**
	 * count() blocks the calling thread and throws AVException on failure, unlike the background
	 * queries elsewhere in this class.
	 */
	public static int videoCount() throws AVException {
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		return query.count();
	}

	public static void resumeOneVideo() {

	}

	/**
	 * 显示一个video对象
	 * 
	 * @param objectId
	 */
	public static void getOneVideoById(String objectId) {
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.include("videoPath");
		// Fetches one video by objectId, including its videoPath pointer; errors are only logged.
		query.getInBackground(objectId, new GetCallback<AVVideo>() {
			public void done(AVVideo object, AVException e) {
				if (e == null) {
					List<AVVideo> list = new LinkedList<>();
					list.add(object);
					eventBus.post(new VideoPageEvent<>(list, 3));
				} else {
					Debug.e(ThemeService.class.getName(), e.getMessage());
				}
			}
		});
	}

	/**
	 * updateVideo
	 * 
	 * @param videoId
	 */
	public static void updateVideo(String videoId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", videoId);
		// Like updateVideoPosts, this fires a cloud recount with the video id and ignores the
		// result.
		AVCloud.callFunctionInBackground("countVideoLikeNumber", params, null);
	}

	/**
	 * 按order升序分页获取video对象
	 * 
	 * @param limit
	 * @param skip
	 */
	public static void getVideoTableWithLimit(int limit, int skip) {
		AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
		// Pages videos by ascending order under code 2; for example, limit 10 with skip 0 and then
		// skip 10 gives the first two pages.
		query.orderByAscending("order");
		query.setLimit(limit);
		query.skip(skip);
		query.include("videoPath");
		query.findInBackground(new FindCallback<AVVideo>() {
			public void done(List<AVVideo> list, AVException e) {
				if (e == null) {
					eventBus.post(new VideoPageEvent<>(list, 2));
				}
			}
		});
	}

	/**
	 * 获取要显示的主题信息 从后往前显示 用skip分页
	 * 
	 * @param limit
	 * @param skip
	 */
	public static void getTheme(int limit, int skip) {
		AVQuery<AVTheme> query = AVQuery.getQuery(AVTheme.class);
		// Returns only themes whose isShow is the string "1", highest orderNumber first, with both
		// image pointers included. Success posts code 1; failure posts code 2 with a null list, so
		// subscribers always hear back.
		query.orderByDescending("orderNumber");
		query.setLimit(limit);
		query.skip(skip);
		query.include("pageImgNew");
		query.include("pageImgShare");
		query.whereEqualTo("isShow", "1");
		query.findInBackground(new FindCallback<AVTheme>() {
			@Override
			public void done(List<AVTheme> list, AVException e) {
				if (e == null) {
					eventBus.post(new ThemeEvent<>(list, 1));
				} else {
					eventBus.post(new ThemeEvent<>(null, 2));
				}
			}
		});

	}
	
	
	/**
	 * Acts only when the current theme is also the newest theme. For a registered user, it
	 * downloads the server coin records for this week's four tasks and inserts into the local DB
	 * any that are missing. Both early returns send no event; otherwise CurrentThemeEvent is
	 * posted once the background work ends.
	 */
	public static void initCurrentThemeDate(final Context mCtx){
			Debug.e("audioTestGameActivity======setAudioTestFinished");
			final AVTheme currentTheme = App.getInstance().getCurrentAVTheme();
			final AVTheme neweastTheme = App.getInstance().getNewEastTheme();
			final int[] week_task_nums = {5,10,10,10};
			
			if(currentTheme == null || neweastTheme == null){
				return;
			}
			
			if(currentTheme.getObjectId().equals(neweastTheme.getObjectId())){
				Debug.e("setCurrentThemeFinished=============1");
				// With push week 12 and title "Fruit", the prefix gives "第12期:Fruit-练口语" and so
				// on; these four strings must match those built by setCurrentThemeFinished.
				final String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
				final String themeName = App.getInstance().getNewEastTheme().getString("title");

				new NetAsyncTask(mCtx,false) {

					@Override
					protected void doInBack() throws Exception {
						DonutCoinDBControl donutCoinDBControl= DonutCoinDBControl.getInstanc();
						
						AVUser userTemp = AVUser.getCurrentUser();
						if(userTemp ==null || userTemp.isAnonymous()){	
							return ;
						}else{								
							Debug.e("initCurrentThemeDate==注册用户===========1");
							AVUser user =userTemp;
							// fetch() refreshes the user from the server before its myDonutCoin
							// relation is queried.
							user.fetch();
														
							String[] coninInfos = new String[] {
									pushWeek + themeName + "-练口语",
									pushWeek + themeName + "-玩游戏",
									pushWeek + themeName + "-读故事",
									pushWeek + themeName + "-看视频"
									};
							
							AVRelation<AVDonutCoin> relation = user
									.getRelation("myDonutCoin");
							AVQuery<AVDonutCoin> query = relation.getQuery();
							query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
							// whereContainedIn matches a record whose coinInfo equals any of the
							// four task strings.
							query.whereContainedIn("coinInfo", Arrays.asList(coninInfos));
							
							List<AVDonutCoin> lists = query.find();
							List<DonutCoinDBModel> saveArray = new ArrayList<DonutCoinDBModel>();
							Debug.e("initCurrentThemeDate==注册用户===========1");
							for(int i=0, j=lists.size(); i<j; i++){
								AVDonutCoin donutcoin = lists.get(i);
								String coninfo = donutcoin.getString("coinInfo");
								// A record that already exists locally is left unchanged, so
								// running this again inserts no duplicates; new records are marked
								// showCoin true.
								DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(coninfo);		
								if(donutCoinInfo == null){
									donutCoinInfo = new DonutCoinDBModel();
									donutCoinInfo.setShowCoin(true);
									donutCoinInfo.setChangDate(donutcoin.getDate("changDate"));
									donutCoinInfo.setCoinInfo(donutcoin.getString("coinInfo"));
									donutCoinInfo.setChangNumber(donutcoin.getInt("changNumber"));
									saveArray.add(donutCoinInfo);
									Debug.e("initCurrentThemeDate==注册用户==========="+donutcoin.getString("coinInfo"));
								}
							}		
							
							donutCoinDBControl.saveAll(saveArray);						
							Debug.e("initCurrentThemeDate==注册用户===========donutcoin.getString(AVDonutCoin.COIN_INFO)");
						}
					}

					@Override
					protected void onPost(Exception e) {
						if(null !=e)
							e.printStackTrace();
						
						// Posted whether doInBack finished or threw; an exception is only printed.
						eventBus.post(new CurrentThemeEvent());
					}
					
				}.execute();			
					
			}
	}
	/**
	 * 设置某个主题已完成(逻辑处理何UI分开)
	 * 
	 * @param witch
	 */
	public static void setCurrentThemeFinished(final int witch) {              
		// Runs on a new thread because the registered-user path makes the blocking getFirst call.
		Thread thread = new Thread(){
			@Override
			public void run() {			
				try {
					final AVTheme currentTheme = App.getInstance().getCurrentAVTheme();
					final AVTheme neweastTheme = App.getInstance().getNewEastTheme();
					final String pushWeek = "第" + App.getInstance().getPushWeek() + "期:";
					// Indexed by witch: task 0 (看视频) is worth 5 coins, and tasks 1 to 3 are worth
					// 10.
					final int[] week_task_nums = {5,10,10,10};
					
					if(currentTheme == null || neweastTheme == null){
						return;
					}
					
					if(currentTheme.getObjectId().equals(neweastTheme.getObjectId())){
						final DonutCoinDBControl donutCoinDBControl= DonutCoinDBControl.getInstanc();
						String coinInfoTemp = null;
						String themeName = App.getInstance().getNewEastTheme().getString("title");
						// A witch outside 0 to 3 leaves coinInfoTemp null, and the later
						// week_task_nums[witch] lookup then throws, which the outer catch prints.
						switch(witch){
						case 0:
							coinInfoTemp = pushWeek + themeName + "-看视频";
							break;
						case 1:
							coinInfoTemp = pushWeek + themeName + "-练口语";
							break;
						case 2:
							coinInfoTemp = pushWeek + themeName + "-玩游戏";
							break;
						case 3:
							coinInfoTemp = pushWeek + themeName + "-读故事";
							break;
						}
						
						AVUser userTemp = AVUser.getCurrentUser();
						// An anonymous user is tracked only locally. With no local record for this
						// task, a record is saved with the server time and showCoin false, and the
						// coins are added to the local user's count; for example, 40 plus 5 for
						// watching gives 45. A second call for the same task does nothing.
						if(userTemp ==null || userTemp.isAnonymous()){		
							Debug.e("setCurrentThemeFinished==匿名用户===========1");
							DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(coinInfoTemp);		
							if(donutCoinInfo == null){
								DonutCoinDBModel donutCoinInfo1 = new DonutCoinDBModel(App.getInstance().getServerTime(),week_task_nums[witch],coinInfoTemp,false);	
															
								donutCoinDBControl.save(donutCoinInfo1);
								
								UserDBControl userDBControl =UserDBControl.getInstanc();
								UserDBModel user1 = userDBControl.findUserDBModel();
								int coinNumber =user1.getIntCoinNumber()+week_task_nums[witch];
								user1.setCoinNumberUI(coinNumber);
								userDBControl.update(user1);
								
								Debug.e("setCurrentThemeFinished==匿名用户===========2");
							}
							Debug.e("setCurrentThemeFinished==匿名用户=====结束======1");
						}else{	
							final String coinInfoTemp2 = coinInfoTemp;
							final int witch2 =witch;
							// isShowed is final false, so sss is always 0 and records stored on
							// this path have showCoin false.
							final boolean isShowed = false;
							final int sss = isShowed==true?1:0;;
							
							AVUser user =userTemp;
							AVRelation<AVDonutCoin> relation = user.getRelation("myDonutCoin");
							AVQuery<AVDonutCoin> query = relation.getQuery();
							query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
							query.whereEqualTo("coinInfo", coinInfoTemp2);
							// getFirst blocks; coins are requested only when the server has no
							// record for this task string yet.
							AVDonutCoin donutCoin = query.getFirst();	
							if (null == donutCoin) {			
								
									// The HTTP endpoint records the change on the server; the
									// local DB is touched only in onSuccess.
									ThemeService.addRecordNew(week_task_nums[witch2], coinInfoTemp2, user,new RequestCallBack<String>() {														
									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
	                                    JSONObject json = null;
	                                    try {
	                                        Debug.e("responseInfo.result"+responseInfo.result);
	                                        json = new JSONObject(responseInfo.result);
	                                        Debug.printline(responseInfo.result);
	                                        // getString throws JSONException when the response has
	                                        // no "error" key, and the catch then skips the local
	                                        // save.
	                                        json.getString("error");
	                                        // The server's date, so the coin-log sync matches this record.
	                                        Date changDate = new Date(json.getString("changDate"));
	                                        									
										    // Inserts a local record if none exists, otherwise
										    // only resets its showCoin flag.
										    DonutCoinDBModel donutCoinInfo = donutCoinDBControl.getDonutCoinDBModelByCoinInfo(coinInfoTemp2);
											if(donutCoinInfo == null){
												DonutCoinDBModel donutCoinInfo1 = new DonutCoinDBModel(changDate,week_task_nums[witch2],coinInfoTemp2,sss==1);											
												donutCoinDBControl.save(donutCoinInfo1);
											}else{
												donutCoinInfo.setShowCoin(sss==1);
												donutCoinDBControl.update(donutCoinInfo);
											}
											
										} catch (JSONException e1) {
											e1.printStackTrace();
										}									
									}
									
									// A failed request leaves the local DB unchanged.
									@Override
									public void onFailure(HttpException error, String msg) {														
									}							
									});																							
							}																					
						}					
					}
				} catch (Exception e) {
					// Catches everything, including AVException from getFirst and JSON or index
					// errors, so the thread never dies with an uncaught exception.
					e.printStackTrace();
				}			  	  
			}			
	    };	  
	    thread.start();
	}

	/**
	 * Sends the coin change for the user to TaskEarnService.CHANG_COIN_URL and hands the raw
	 * string response to requestCallBack.
	 */
	public static void addRecordNew(int changNumber, String coinInfo, AVUser user,
			final RequestCallBack<String> requestCallBack) {
		RequestParams params = new RequestParams();
		String phone = "";
		// A missing phone number, or one shorter than 11 characters such as "12345", is replaced
		// by the user's objectId.
		if (user.getMobilePhoneNumber() == null
				|| user.getMobilePhoneNumber().length() < 11) {
			phone = user.getObjectId();
		} else {
			phone = user.getMobilePhoneNumber();
		}
		params.addBodyParameter("phone", phone);// 电话
		params.addBodyParameter("objectId", user.getObjectId());// 用户ID
		params.addBodyParameter("changNumber", "" + changNumber);// 变化的数量
		params.addBodyParameter("coinInfo", coinInfo);// 变化的说明
		params.addBodyParameter("coinInfo2", "");
		// 10 * 1000 gives a 10-second timeout; the 1000 ms cache expiry means an identical request
		// within one second may be answered from the HTTP cache.
		final HttpUtils http = new HttpUtils(10 * 1000);
		http.configCurrentHttpCacheExpiry(1000);// 设置缓存过期时间
		http.send(HttpRequest.HttpMethod.GET, TaskEarnService.CHANG_COIN_URL,
				params, requestCallBack);

	}
	
    public static void findThemeByThemeType(AVThemeType themeType,final int index){
        // Loads every theme linked to this type through themeRelation, with no server ordering, so
        // lists of more than two are sorted by reRecord.
        AVQuery<AVTheme> query = themeType.<AVTheme>getRelation("themeRelation").getQuery();
        query.findInBackground(new FindCallback<AVTheme>() {
            @Override
            public void done(List<AVTheme> avThemes, AVException e) {
                // index is passed back unchanged so the subscriber knows which type the list
                // belongs to; empty or failed results post nothing.
                if(e==null&&avThemes!=null&&avThemes.size()>0){
                    if(avThemes.size()>2){                	
                    	eventBus.post(new ThemeTypeEvent<AVTheme>(index,reRecord(avThemes), 3));
                    }else{
                    	eventBus.post(new ThemeTypeEvent<AVTheme>(index,avThemes, 3));
                    }
                }
            }
        });
    }
    
    
    public static void findRecommendTheme(final Handler handler,String age,String themeType) {
		Debug.e("findRecommendTheme", "findRecommendTheme" + age + " "
				+ themeType);

		// A themeType of "animal,food" gives two typeTag substring queries joined with OR, which
		// are then joined with AND to the age query.
		String[] themeTypes = themeType.split(",");
		// 年龄标签
		AVQuery<AVTheme> age_query = AVQuery.getQuery(AVTheme.class);
		age_query.include("pageImgNew");
		age_query.include("pageImgShare");
		age_query.whereEqualTo("isShow", "1");
		// whereContains does a substring match, so age only has to appear somewhere in ageTag.
		age_query.whereContains("ageTag", age);

		AVQuery<AVTheme> theme_type_query = null;
		
		AVQuery<AVTheme>[] queries = new AVQuery[themeTypes.length];
		// 主题标签
		if (themeTypes != null && themeTypes.length > 0) {
			for (int i = 0; i < themeTypes.length; i++) {
				AVQuery<AVTheme> theme_type_query_ = AVQuery
						.getQuery(AVTheme.class);
				theme_type_query_.include("pageImgNew");
				theme_type_query_.include("pageImgShare");
				theme_type_query_.whereContains("typeTag", themeTypes[i]);
				queries[i] = theme_type_query_;
			}
			theme_type_query = AVQuery.or(Arrays.asList(queries));
		}
		
		// isShow is filtered only on age_query, but the AND applies it to the combined result as
		// well.
		AVQuery<AVTheme> query5 = AVQuery.and(Arrays.asList(age_query, theme_type_query));
		query5.addDescendingOrder("order");
		query5.findInBackground(new FindCallback<AVTheme>() {

			@Override
			public void done(List<AVTheme> list, AVException e) {
				// 嵌套查询的结果
				if (e == null) {
					Debug.e("findInBackground", "findInBackground" + list.size());
					// Results reach the caller through the Handler instead of the bus; on error no
					// message is sent.
					Message msg = handler.obtainMessage();
					if(list!=null&&list.size()>2){
						msg.obj = reRecord(list);
					}else{
						msg.obj = list;
					}
					handler.sendMessage(msg);
					
				}
			}

		});
	}
    
    /**
     * 按order从大到小排序，传入的集合会被清空
     */
    public static List<AVTheme> reRecord(List<AVTheme> avThemes){
    	   	
    	// Works as a selection sort: each pass scans for the largest order, parsed as an int,
    	// removes it from the input and appends it to new_list. Orders "3", "10", "7" come out as
    	// 10, 7, 3, where a string comparison would put "7" first. On ties the earliest item wins,
    	// because the comparison is strict. A non-numeric order throws NumberFormatException.
    	Debug.e("reRecord", "reRecord before===="+avThemes.size());
		List<AVTheme> new_list = new ArrayList<AVTheme>();
		// 进入循环 直到集合大小等于0
		while (avThemes.size() > 0) {
			Debug.e("reRecord", "reRecord while");
			AVTheme temp = null;
			// 循环集合
			for (int i = 0; i < avThemes.size(); i++) {
				Debug.e("reRecord", "reRecord i==="+i);
				if (temp == null) {
					// 如果temp等于null,temp=集合的第i个对象
					temp = avThemes.get(i);
				} else if (Integer.parseInt(temp.getString("order")) < 
						Integer.parseInt(avThemes.get(i).getString("order"))) {	
					// 如果temp!=null,i对象大于temp，temp=i对象
					temp = avThemes.get(i);
				}

			}
			if(temp!=null){
				// remove(Object) takes out the first element equal to temp, so each pass shrinks
				// the input by one and the loop ends.
				avThemes.remove(temp);// 将对象temp移除
				new_list.add(temp);// 将对象temp加入新集合
			}
			
		}
		Debug.e("reRecord", "reRecord after===="+new_list.size());
		// Logs each sorted order for debugging; it does not change the result.
		for(int i=0,j=new_list.size();i<j;i++){
			Debug.e("aaaa", "reRecord"+new_list.get(i).getString("order"));
		}
	return new_list;
    	
    } 
}
