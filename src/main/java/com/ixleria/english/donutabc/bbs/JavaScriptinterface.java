package com.ixleria.english.donutabc.bbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.ixleria.english.donutabc.util.Debug;

/**
 * Bridge exposed to web page script. Every call is forwarded as a Message to the supplied handler,
 * and the handler's switch must use the same what codes.
 */
public class JavaScriptinterface extends Object {

	private Context mContext;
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
			// What code 5 means "show keyboard". The page's text is carried in msg.obj.
			msg.what = 5;
			handler.sendMessage(msg);
		}
		
    }

	@JavascriptInterface
	public void hideKeyBoard() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 6;
			handler.sendMessage(msg);
		}
		
	}
	
	@JavascriptInterface
    public void share(String shareContent) {
		Debug.d("shareContents", shareContent);
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.obj = shareContent;
			// Codes used here: 1 share, 2 login, 5 show keyboard, 6 hide keyboard, 7 back, 8 post
			// success, 9 post failed, 10 title, 11 show red point, 12 hide red point, 13 alert.
			msg.what = 1;
			handler.sendMessage(msg);
		}
		
    }
	
	@JavascriptInterface
    public void login() {
		Debug.d("login", "login");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
		
    }
	
	@JavascriptInterface
    public void back() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 7;
			handler.sendMessage(msg);
		}
    }
    
	@JavascriptInterface
    public void postSuccess() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 8;
			handler.sendMessage(msg);
		}
    }
    
	@JavascriptInterface
    public void postFiled() {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 9;
			handler.sendMessage(msg);
		}
    }

	@JavascriptInterface
	public void setBBSTitle(String title) {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 10;
			msg.obj = title;
			handler.sendMessage(msg);
		}
    }

	@JavascriptInterface
	public void showRedPoint() {
		Debug.d("showRedPoint");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 11;
			handler.sendMessage(msg);
		}
	}


	@JavascriptInterface
	public void hideRedPoint() {
		Debug.d("hideRedPoint");
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 12;
			handler.sendMessage(msg);
		}
		
	}

	@JavascriptInterface
	public void androidAlert(String message) {
		if (mContext instanceof BBSActivity) {
			Message msg  = new Message();
			msg.what = 13;
			msg.obj = message;
			handler.sendMessage(msg);
		}
		
	}
}
