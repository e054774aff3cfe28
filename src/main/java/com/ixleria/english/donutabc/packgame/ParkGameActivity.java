/*
 * Hosts a Cocos2d-x game and links its native engine to the app's download records for park game
 * units. On creation it loads those records, from the local download database or, if there are
 * none, from a cloud query for units with level -1, into a map keyed by unit number. It then posts
 * a start message so the engine starts on the GL thread. Static sendMSG_ methods forward engine
 * requests to the live instance: unit checks, downloads, search paths, network state and download
 * percent. MyHandler moves work between threads, and the static _instance and myHandler set in
 * onCreate are shared by all of these paths.
 */
package com.ixleria.english.donutabc.packgame;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.umeng.UmengStatistics;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ParkGameActivity  extends BaseGameActivity {
	private String TAG = "ParkGameActivity";
	/**
	 * Set in onCreate and cleared in callClickBack; while it is null every static entry point
	 * returns a default (false, 0 or 1) or does nothing.
	 */
	private static ParkGameActivity _instance = null;
	private static AVResultReport resultReport = null;

	/**
	 * Static so that static entry points and the download callback can post to it; it must exist
	 * before initData runs, because both the task and addL1U1SearchPath post to it.
	 */
	public static MyHandler myHandler = null;
	/**
	 * Chooses the thread for each message code: engine calls and search-path additions go to the
	 * GL thread, and downloads go to the UI thread because they may show dialogs and toasts;
	 * CLOSE_ENGINE only logs.
	 */
	class MyHandler extends Handler {
		public static final int MSG_START_GAME = 1;// 开始游戏
		public static final int CLOSE_ENGINE = 2;// 结束游戏
		public static final int ADDSERCH_PATH = 3;// 添加路径
		public static final int TODOWN_RES = 4;// 开始下载
		public static final int DOWN_FAILE = 5;// 下载失败

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_GAME:
					runOnGLThread(new Runnable() {
						@Override
						public void run() {
							startParkGame();
						}
					});
				break;
			case CLOSE_ENGINE:
				Debug.v(TAG, "finishedTheGameEngine");
				break;
			case ADDSERCH_PATH:
				// Copied into a final local because the Runnable runs later, after this message
				// has been handled, and the anonymous class can only capture final locals.
				final String path=(String) msg.obj;
				runOnGLThread(new Runnable() {
					@Override
					public void run() {
						BaseGameActivity.addSearchPath(path);
					}
				});
				break;
			case TODOWN_RES:
				final int num=msg.arg1;
				 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							downloadParkRes(num);
						}
					 });
				break;
			case DOWN_FAILE:
				final int nums=msg.arg1;
				ParkGameActivity.this.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						parkGameDownFail(nums);
					}
				});
				break;
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmengStatistics.getInstance();
		_instance = this;
		// Created before initData because the task's onPost and addL1U1SearchPath both post to it.
		myHandler = new MyHandler();
		
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name passed here must match the one passed to onPageEnd in onPause so the two
		// calls pair up.
		MobclickAgent.onPageStart("游戏乐园");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏乐园");
		MobclickAgent.onPause(this);
	}

	/**
	 * EventBus相关
	 * 
	 * @param event
	 */
	public void onEventMainThread(NoneEvent event) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 方便静态调用关闭activity
	 */
	public static void callClickBack(){
		// Repeat calls are no-ops; it disables touch on the GL view, shuts the engine down,
		// finishes the activity and clears _instance so later static calls fall back to their
		// defaults.
		if (_instance!=null) {	

			Cocos2dxGLSurfaceView.getInstance().setCanTouch(false);
			App.finishedTheGameEngine();
			_instance.finish();
			_instance=null;
			Debug.printline("callClickBack");
		}
	}
	/**
	 * 通知游戏引擎开始游戏
	 */
	public static native void startParkGame();
	/**
	 * 通知游戏引擎游戏资源下载失败
	 */
	public static native void parkGameDownFail(int level);

   public   Map<String,DownloadDBModel> downloadDBModelMap;

	private void initData() {
		downloadDBModelMap=new HashMap<String, DownloadDBModel>();
		 NetAsyncTask netAsyncTask=new NetAsyncTask(this, false) {
			 // True only when the cloud query path ran, so onPost can tell a failed first fetch
			 // from a failure after local records were found.
			 boolean init=false;
			 @Override
			protected void doInBack() throws Exception {
				 List<DownloadDBModel> packgameDBList=AppService.getDownloadManager().getDownloadDBModelListByClazz(DownloadManager.FILE_TYPE_PACKGAME);//获取所有已有章节
                 // The include of "zipfile" brings the file data with each unit, so getAVFile
                 // returns its size and URL without a second fetch.
                 if (packgameDBList==null||packgameDBList.size()<1) {//数据库中没有记录时从服务器获取
                	 init=true;
                	 Debug.printline("size < 1");
                  	 packgameDBList=new ArrayList<DownloadDBModel>();
					AVQuery<AVUnit> query = AVQuery.getQuery(AVUnit.class);
					query.whereEqualTo("level", -1);
					query.include("zipfile");
					List<AVUnit> avPackGameUnit = query.find();
					
					final DownloadManager downloadManager = AppService.getDownloadManager();
					int unitCount = avPackGameUnit.size();
					for (int i = 0; i < unitCount; i++) {
						AVUnit currentUnit = avPackGameUnit.get(i);

						AVFile zipfile = currentUnit.getAVFile("zipfile");
						long zipSize = zipfile.getSize();
						String url = zipfile.getUrl();
						int num = currentUnit.getInt("unit");

						// For unit 3 this gives file "parkgame_3.donut" under the park game path
						// and type "3"; class 7 is the same class the download callback uses for
						// its fallback lookup.
						String fileName = "parkgame_"+num + ".donut";
						String target = PathUtils.getparkGamePath() + fileName;
						String type=""+num;
						DownloadDBModel downloadDBModel = downloadManager.isCanDownThisDownloadInfo(url,
								7, type,fileName, target,  zipfile.getSize());
						packgameDBList.add(downloadDBModel);
					}
				Debug.printline(""+packgameDBList.size());
				}
               // Later records with the same type overwrite earlier ones in the map.
               for (int i = 0; i < packgameDBList.size(); i++) {
            	   DownloadDBModel dbmodel=packgameDBList.get(i);
		  			String key = dbmodel.getType();
		  			downloadDBModelMap.put(key, dbmodel);
			    }
				Debug.printline(""+downloadDBModelMap.size());
			}
			@Override
			protected void onPost(Exception e) {
				if (e == null) {
					// The game starts after a 50 ms delay; if the task failed after local records
					// were found, it starts anyway with those records.
					Message msg  =Message.obtain();
					msg.what=MyHandler.MSG_START_GAME;
					myHandler.sendMessageDelayed(msg, 50);
				} else {
					// With no local records and a failed cloud query there is nothing to play, so
					// the activity closes.
					if (init) {
						Utils.toastCenter("网络连接失败");
						finish();
				
					}else {
						Message msg  =Message.obtain();
						msg.what=MyHandler.MSG_START_GAME;
						myHandler.sendMessageDelayed(msg, 50);
					}
					
				}
			}
		};
		netAsyncTask.execute();
				//初始化搜索路径为去寻找数学关卡资源所在目录
			    addL1U1SearchPath();
	}

	private void addL1U1SearchPath() {
		isExitMathRes(1, 1);
	}
	public static boolean sendMSG_checkParkRes(int num) {
		if (_instance != null) {
			return _instance.checkParkRes(num);
		}
		return false;
	}
	/**
	 * Unit 2 is reported as present without any lookup; any other unit needs a record whose local
	 * state is 5, and then its save path plus "#" is added as a search path on the calling thread.
	 */
	public boolean checkParkRes(int num) {
		boolean has=false;
		if (num==2) {
			has=true;
		}else{
			String key=new String(""+num);
			DownloadDBModel dbModel=downloadDBModelMap.get(key);
			Debug.printline(ParkGameActivity.class,key);
			if (dbModel!=null) {
				 if (dbModel.getLocalstate()==5) {
						String path=dbModel.getFileSavePath()+"#";
						Debug.printline(path);
						BaseGameActivity.addSearchPath(path);
						has=true;
				}
			}
			
		}
		return has;
	}
	
	public static void sendMSG_downloadParkRes(int num) {
		if (_instance != null) {
			Message msg=new Message();
			msg.what=ParkGameActivity.MyHandler.TODOWN_RES;
			msg.arg1=num;
			myHandler.sendMessage(msg);
		}
	}
	/**
	 * Checks run in order: at least 20 MiB (1024*1024*20 = 20,971,520 bytes) free external
	 * storage, then fewer than 3 active downloads. After that, an existing record that is not in
	 * state 5 is resumed. Otherwise the path depends on the network type: 1 to 3 ask for
	 * confirmation first, 0 shows the no-network dialog, and 4 fetches at once. Any other type
	 * does nothing.
	 */
	public void downloadParkRes(final int num) {
		String key=new String(""+num);
		DownloadDBModel dbModel=downloadDBModelMap.get(key);
		long available=AppUtils.getAvailableExternalMemorySize();
		long limet=1024*1024*20;
		Debug.printline("available:"+available+"  1024*1024*1024*20:"+limet);
		if (available<limet) {
			Utils.toastCenter("手机内存不足，建议您清理内存。");
		}else{
		int downloadlistsize=AppService.getDownloadManager().getDownloadInfoListCount();
		if (downloadlistsize>=3) {
			Utils.toastCenter("当前已有3个资源在同时加载，\n请稍候再试。");
		}else{
			if (dbModel!=null&&dbModel.getLocalstate()!=5) {
				AppService.getDownloadManager().resumeDownload(dbModel,new ParkResDownloadRequestCallBack(),dbModel.getType());
			}else{
				int networktype = NetWorkUtils.getNetWorkType(ParkGameActivity.this);
				Debug.printline(""+networktype);
				if (networktype == 1|| networktype == 2||networktype==3) {// 有网络连接时先确认
						MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(ParkGameActivity.this);
						dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
							
							@Override
							public void onClick(MobileNetworkInUseDialog dialog) {
								todoGetMSGAboutPackGame(num);
							}
						});
						dialog.show();
				} else if (networktype == 0) {//判断是否有网络
					Debug.printline("");
					NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(ParkGameActivity.this);
					dialog.show();
				}else if (networktype == 4) {//联调测试时
					todoGetMSGAboutPackGame(num);
				} 
		   }}}
	}
	/**
	 * Reloads the map the same way initData does. On success it resumes the requested unit's
	 * download if it is unfinished, or reports failure to the engine if the unit is unknown. A
	 * unit already in state 5 gets no action.
	 */
	private void todoGetMSGAboutPackGame(final int num) {
		downloadDBModelMap=new HashMap<String, DownloadDBModel>();
		 NetAsyncTask netAsyncTask=new NetAsyncTask(this, false) {
			 boolean init=false;
			 @Override
			protected void doInBack() throws Exception {
				 List<DownloadDBModel> packgameDBList=AppService.getDownloadManager().getDownloadDBModelListByClazz(DownloadManager.FILE_TYPE_PACKGAME);//获取所有已有章节
                 if (packgameDBList==null||packgameDBList.size()<1) {//数据库中没有记录时从服务器获取
                	 init=true;
                	 Debug.printline("size < 1");
                  	 packgameDBList=new ArrayList<DownloadDBModel>();
					AVQuery<AVUnit> query = AVQuery.getQuery(AVUnit.class);
					query.whereEqualTo("level", -1);
					query.include("zipfile");
					List<AVUnit> avPackGameUnit = query.find();
					
					final DownloadManager downloadManager = AppService.getDownloadManager();
					int unitCount = avPackGameUnit.size();
					for (int i = 0; i < unitCount; i++) {
						AVUnit currentUnit = avPackGameUnit.get(i);

						AVFile zipfile = currentUnit.getAVFile("zipfile");
						long zipSize = zipfile.getSize();
						String url = zipfile.getUrl();
						int num = currentUnit.getInt("unit");

						String fileName = "parkgame_"+num + ".donut";
						String target = PathUtils.getparkGamePath() + fileName;
						String type=""+num;
						DownloadDBModel downloadDBModel = downloadManager.isCanDownThisDownloadInfo(url,
								7, type,fileName, target,  zipfile.getSize());
						packgameDBList.add(downloadDBModel);
					}
				Debug.printline(""+packgameDBList.size());
				}
               for (int i = 0; i < packgameDBList.size(); i++) {
            	   DownloadDBModel dbmodel=packgameDBList.get(i);
		  			String key = dbmodel.getType();
		  			downloadDBModelMap.put(key, dbmodel);
			    }
				Debug.printline(""+downloadDBModelMap.size());
			}
			@Override
			protected void onPost(Exception e) {
				if (e == null) {
					// The map now holds the records: download the unit asked for, or tell the
					// engine that there is none.
					DownloadDBModel dbModel = downloadDBModelMap.get("" + num);
					if (dbModel == null) {
						// Same as building a DOWN_FAILE message by hand with the unit number in
						// arg1; the handler passes it to parkGameDownFail on the GL thread.
						myHandler.obtainMessage(MyHandler.DOWN_FAILE, num, 0).sendToTarget();
					} else if (dbModel.getLocalstate() != 5) {
						AppService.getDownloadManager().resumeDownload(dbModel, new ParkResDownloadRequestCallBack(), dbModel.getType());
					}
				} else {
					e.printStackTrace();
					// A failure after local records were found is only printed; the toast appears
					// only when the cloud query path ran.
					if (init) {
						Utils.toastCenter("网络连接失败");
					}
				}
			}
		};
		netAsyncTask.execute();
	}
	public static void sendMSG_addMySearChpath(int num) {
		if (_instance != null) {
			_instance.addMySearChpath(num);
		}
	}
	private void addMySearChpath(int num) {
		String key=""+num;
		DownloadDBModel dbModel=downloadDBModelMap.get(key);
		if (dbModel!=null) {
			Debug.printline(ParkGameActivity.class,dbModel.getFileSavePath()+"#");
			BaseGameActivity.addSearchPath(dbModel.getFileSavePath()+"#");
		}
	}
	public static int sendMSG_checkNetStatus() {
		if (_instance != null) {
			return _instance.checkNetStateus();
		}
		// With no live instance the engine is told a network exists.
		return 1;
	}
	/**
	 * 返回值：0-无网络，1-WIFI或移动网络，2-联调测试网络
	 */
	private int checkNetStateus() {
		int type=1;
		int networktype = NetWorkUtils.getNetWorkType(this);//判断网络连接
		Debug.printline(ParkGameActivity.class,""+networktype);
		if (networktype == 1|| networktype == 2||networktype==3) {
			type=1;
		} else if (networktype == 0) {//判断是否有网络
			type=0;
		}else if (networktype == 4) {//联调测试时		
			type=2;
		} 
		return type;
	}
	public static int sendMSG_getParkDownloadPercent(int num) {
		if (_instance!=null) {
			return _instance.getParkDownloadPercent(num);
		}
		return 0;
	}
	/**
	 * Truncates to a whole percent: 512 of 2048 bytes gives 0.25, then 25, and 99.9% gives 99. A
	 * length below 1 returns 0 rather than dividing by a zero length.
	 */
	public int getParkDownloadPercent(int num) {
		int percentint=0;
		DownloadDBModel dbModel = downloadDBModelMap.get(""+num);
		if (dbModel != null) {
			long total = dbModel.getFileLength();
			long current = dbModel.getDownloadProgress();
			if (total < 1) {
				return percentint;
			}
			float percent = (float) current / total;
			percentint=(int)(percent * 100);
			Debug.printline("total:" + total + "--current:" + current + "--percent:" + percentint);
			// A fully downloaded unit reports 101, a value that no partial download can produce.
			if (percentint == 100) {
				percentint = 101;
			}
		}
		return percentint;
	}
	/**
	 * 判断数学关卡资源是否下载完成，下载完成时添加其搜索路径
	 */
	public static boolean sendMSG_isExitMathRes(int level,int unit) {
		if (_instance != null) {
			return _instance.isExitMathRes(level, unit);
		}
		return false;
	}
	/**
	 * Looks up the class 1 record whose type is "level_unit" (level 1, unit 1 gives "1_1"); when
	 * it is in state 5, its path is posted so it is added on the GL thread.
	 */
	public boolean isExitMathRes(int level,int unit) {
		boolean isexit=false;
		DownloadDBModel unitDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level+"_"+unit);
		if (unitDBModel != null&&unitDBModel.getLocalstate() == 5) {
			isexit=true;
			Debug.printline(ParkGameActivity.class,unitDBModel.getFileSavePath()+"#");
			Message msg=new Message();
			msg.obj=unitDBModel.getFileSavePath()+"#";
			msg.what=ParkGameActivity.MyHandler.ADDSERCH_PATH;
			myHandler.sendMessage(msg);
				
		}
		return isexit;
	}
	
	/**
	 * userTag is read as the unit key string, such as "3"; on success the unit's path is added,
	 * and on failure or cancel the engine is told.
	 */
	private class ParkResDownloadRequestCallBack extends RequestCallBack<File> {
		@Override
		public void onStart() {
		}
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (userTag!=null) {
				String tag=(String) userTag;
				    DownloadDBModel dbModel=downloadDBModelMap.get(tag);
				    // The record is looked up by the download tag in the map that is current at
				    // the time of the callback, or in the download records when the map lacks it.
				    if (dbModel==null) {
				    	dbModel=AppService.getDownloadManager().getDownloadDBModelByClazzAndType(7, tag);
				    }
				    if (dbModel!=null) {
				    Debug.printline(ParkGameActivity.class,dbModel.getFileSavePath()+"#");
					Message msg=new Message();
					msg.obj=dbModel.getFileSavePath()+"#";
					msg.what=ParkGameActivity.MyHandler.ADDSERCH_PATH;
					myHandler.sendMessage(msg);
				    }
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			Debug.e(ParkResDownloadRequestCallBack.class, "下载失败");
			if (userTag!=null) {
				String tag=(String) userTag;
				Message msgfaile=new Message();
				msgfaile.what=ParkGameActivity.MyHandler.DOWN_FAILE;
				// Integer.valueOf expects a decimal unit number such as "3"; the number goes in
				// arg1 for parkGameDownFail.
				msgfaile.arg1=Integer.valueOf(tag);
				myHandler.sendMessage(msgfaile);
			}
		}
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			float percent = (float) current / total;
			 String.format("%.0f%%", percent * 100);
		}
		@Override
		public void onCancelled() {
			// A cancelled download is reported to the engine the same way as a failed one.
			Debug.e(ParkResDownloadRequestCallBack.class, "下载失败");
			if (userTag!=null) {
				String tag=(String) userTag;
				Message msgfaile=new Message();
				msgfaile.what=ParkGameActivity.MyHandler.DOWN_FAILE;
				msgfaile.arg1=Integer.valueOf(tag);
				myHandler.sendMessage(msgfaile);
			}
		}
		@Override
		public void onZipSuccessed() {
		}
		@Override
		public void onZipStart() {
		}
		@Override
		public void onZipLoading(String name) {
		}
	 }
}
