/*
 * Exposes methods to a WebView's JavaScript and forwards each call to the given Handler as a
 * Message whose what is a BBSActivity code, with any string argument in obj. Every method acts
 * only when the context is a BBSActivity and does nothing otherwise. The WebView calls these
 * methods off the UI thread, so the handler is what carries the work onto its own thread.
 */
package com.ixleria.english.donutabc.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.ixleria.english.donutabc.util.Debug;

public class JavaScriptinterface extends Object {

	private Context mContext;
	/**
	 * Receives every message; its handleMessage decides what each BBSActivity code does.
	 */
	private Handler handler;
	
    public JavaScriptinterface(Context c,Handler handler) {
        mContext = c;
        this.handler = handler;
    }
	
	@JavascriptInterface
    public void showKeyBoard(String fromWebView) {
		Debug.d("fromWebView++++", fromWebView);
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.obj = fromWebView;
			// The page's text is carried in msg.obj.
			msg.what = BBSActivity.SHOWKEYBOARD;
			handler.sendMessage(msg);
		}
		
    }

	@JavascriptInterface
	public void hideKeyBoard() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.HIDEKEYBOARD;
			handler.sendMessage(msg);
		}
		
	}
	
	@JavascriptInterface
    public void share(String shareContent) {
		Debug.d("shareContents", shareContent);
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.obj = shareContent;
			msg.what = BBSActivity.SEND_SHARE;
			handler.sendMessage(msg);
		}
		
    }
	
	@JavascriptInterface
    public void login() {
		Debug.d("login", "login");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.SEND_LOGIN;
			handler.sendMessage(msg);
		}
		
    }
	
	/**
	 * No payload; the code alone tells the handler to go back.
	 */
	@JavascriptInterface
    public void back() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.SEND_BACK;
			handler.sendMessage(msg);
		}
    }
    
	@JavascriptInterface
    public void postSuccess() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.POST_SUCCESS;
			handler.sendMessage(msg);
		}
    }
    
	@JavascriptInterface
    public void postFiled() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.POST_FILED;
			handler.sendMessage(msg);
		}
    }

	@JavascriptInterface
	public void setBBSTitle(String title) {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.SET_TITLE;
			msg.obj = title;
			handler.sendMessage(msg);
		}
    }

	@JavascriptInterface
	public void showRedPoint() {
		Debug.d("showRedPoint");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.SHOW_RED_POINT;
			handler.sendMessage(msg);
		}
	}


	@JavascriptInterface
	public void hideRedPoint() {
		Debug.d("hideRedPoint");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.HIDE_RED_POINT;
			handler.sendMessage(msg);
		}
		
	}

	@JavascriptInterface
	public void androidAlert(String message) {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = BBSActivity.SHOW_ALERT;
			msg.obj = message;
			handler.sendMessage(msg);
		}
		
	}
}
