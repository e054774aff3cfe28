/*
 * Forwards analytics calls to MobclickAgent through a Handler. The static send methods wrap an
 * event or page ID in a Message, and MYhander unpacks it and makes the matching MobclickAgent call
 * on the thread that owns the handler's Looper. getInstance must run once before any send method,
 * because only the private constructor assigns context and myhandler. Page start is paired with
 * onResume, and page end with onPause.
 */
package com.ixleria.english.donutabc.umeng;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.util.Debug;
import com.langdi.jni.RecordManager;
import com.umeng.analytics.MobclickAgent;

public class UmengStatistics {

	private static Context context = null;

	private static UmengStatistics umengStatistics = null;

	/**
	 * The no-argument Handler binds to the calling thread's Looper, so the first getInstance call
	 * decides which thread reports events, and that thread must have a Looper.
	 */
	private UmengStatistics() {
		context = App.ctx.getApplicationContext();
		myhandler = new MYhander();
	}

	/**
	 * Builds the single instance lazily; the second null check inside the lock stops a thread that
	 * waited on the lock from building another.
	 */
	public static UmengStatistics getInstance() {
		if (umengStatistics == null) {
			synchronized (RecordManager.class) {
				if (umengStatistics == null) {
					umengStatistics = new UmengStatistics();
				}
			}
		}
		return umengStatistics;
	}

	public static void sendMSG_AVOSCLOUD_VIEWEVENT(String evendID) {
		Debug.e("sendMSG_AVOSCLOUD_VIEWEVENT");
		// obtainMessage takes a pooled Message already targeted at myhandler; obj carries the ID,
		// which handleMessage casts back to String.
		Message msg = myhandler.obtainMessage();
		msg.what = MYhander.MSG_AVOSCLOUD_VIEWEVENT;
		msg.obj = evendID;
		myhandler.sendMessage(msg);
	}

	public static void sendMSG_AVOSCLOUD_VIEWPAGESTART(String pageID) {
		Debug.e("sendMSG_AVOSCLOUD_VIEWPAGESTART " + pageID);
		Message msg = myhandler.obtainMessage();
		msg.what = MYhander.MSG_AVOSCLOUD_VIEWPAGESTART;
		msg.obj = pageID;
		myhandler.sendMessage(msg);
	}

	public static void sendMSG_AVOSCLOUD_VIEWPAGEEND(String pageID) {
		Debug.e("sendMSG_AVOSCLOUD_VIEWPAGEEND " + pageID);
		Message msg = myhandler.obtainMessage();
		msg.what = MYhander.MSG_AVOSCLOUD_VIEWPAGEEND;
		msg.obj = pageID;
		myhandler.sendMessage(msg);
	}

	public static MYhander myhandler; 

	class MYhander extends Handler {

		public static final int MSG_AVOSCLOUD_VIEWEVENT = 1;
		public static final int MSG_AVOSCLOUD_VIEWPAGESTART = 2;
		public static final int MSG_AVOSCLOUD_VIEWPAGEEND = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_AVOSCLOUD_VIEWEVENT:
				String eventID = (String) msg.obj;
				Debug.e("case MSG_AVOSCLOUD_VIEWEVENT " + eventID);
				MobclickAgent.onEvent(App.ctx, eventID);
				break;
			case MSG_AVOSCLOUD_VIEWPAGESTART:
				String pageID = (String) msg.obj;
				Debug.e("case MSG_AVOSCLOUD_VIEWEVENT " + pageID);
				MobclickAgent.onPageStart(pageID);
				MobclickAgent.onResume(context);
				break;
			case MSG_AVOSCLOUD_VIEWPAGEEND:
				pageID = (String) msg.obj;
				Debug.e("case MSG_AVOSCLOUD_VIEWEVENT " + pageID);
				MobclickAgent.onPageEnd(pageID);
				MobclickAgent.onPause(context);
				break;

			}
		}
	}

}
