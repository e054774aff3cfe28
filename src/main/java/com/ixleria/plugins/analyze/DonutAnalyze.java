/*
 * Reports ad download counts to a remote endpoint and provides a static debug switch.
 * postCountDown forwards to postCount, which builds two query parameters and sends an HTTP GET to
 * Common.CONUT_ITEM_URL. The request runs on a new background thread, so the caller never waits on
 * the network. Responses and errors come back through a CustomerHttpClient delegate and are logged
 * only while isdebug is true. init keeps the context in a static field that every caller shares.
 */
package com.ixleria.plugins.analyze;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.ixleria.plugins.util.Common;
import com.ixleria.plugins.util.CustomerHttpClient;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DonutAnalyze {

	private static DonutAnalyze donutAnalyze;
	private static Context context;
	/**
	 * Starts true, so responses are logged until setDebug(false) is called. The delegates read it
	 * when a response arrives, not when the request is made.
	 */
	private static boolean isdebug = true;

	public static void init(Context context) {
		donutAnalyze = new DonutAnalyze(context);
	}

	public static String getLocalMacAddress(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	private DonutAnalyze(Context context) {
		DonutAnalyze.context = context;
	}

	public void postStart(String data) {

	}

	public void postStop(String data) {

	}
	
	public static void setDebug(boolean isdebug ){
		DonutAnalyze.isdebug = isdebug;
	}
	
	public static void postCountUnlock(final Context context,final String description,final String channel){
		
	}
	
	public static void postCountOpen(final Context context,final String description,final String channel){
		
	}
	
	public static void postCountDown(final Context context,final String description,final String channel){
		StringBuffer sb = new StringBuffer();
		sb.append(channel);
		postCount(description, sb.toString());
	}
	
	public static void postCount(final String description,final String channel){
		new Thread() {
			@Override
			public void run() {
			    // Prefixing "" turns a null argument into the text "null" instead of failing.
			    NameValuePair param2 = new BasicNameValuePair("downapp","" + description);
			    NameValuePair param3 = new BasicNameValuePair("fromapp","" + channel);
			    CustomerHttpClient httpClient = new CustomerHttpClient();
				httpClient.setDelegate(new CustomerHttpClient.CustomerHTTPDelegate() {
					
					@Override
					public void withReceiver(String response) {
						if(isdebug){
							Log.e("DonutAnalyze", "withReceiver get data:" + response);
						}
					}
					
					@Override
					public void withError(String response) {
						if(isdebug){
							Log.e("DonutAnalyze", "withError get data:" + response);
						}
					}
				});
				httpClient.get(Common.CONUT_ITEM_URL, param2,param3);
			}
		}.start();
		
	}

}
