/*
 * Queries the AndroidHomePage record and the newest content linked to a theme. Every home-page
 * method takes the first AndroidHomePage found, so the code works as if the backend holds one such
 * record. Results reach callers in one of two ways: through a GetCallback they pass in, or as
 * events posted on the default EventBus. On the EventBus, an integer code (2 for the theme query,
 * 9 for the page query) lets subscribers tell the posts apart. AVinit must run first so results
 * are typed as AndroidHomePage.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

/**
 * 安卓端首页数据查询接口
 */
public class HomePageService {
	/**
	 * One bus shared by all methods here; subscribers must be registered before a query finishes,
	 * or they miss its event.
	 */
	private static EventBus eventBus = EventBus.getDefault();
	/**
	 * App初始化时执行
	 * @param context
	 */
	public static void AVinit(Context context){
		AVObject.registerSubclass(AndroidHomePage.class);
	}
	public static void refreshnewEastTheme()
	{
		// Reuses getNewThemeForTask so the themeNew object arrives filled in, then stores it on
		// the App singleton; a failed query or an empty themeNew leaves the stored theme as it
		// was.
		getNewThemeForTask(new GetCallback<AndroidHomePage>() {
			
			@Override
			public void done(AndroidHomePage androidHomePage, AVException e) {
				 if (e == null) {
					 Debug.printline("");
					 AVTheme temp = (AVTheme)androidHomePage.getAVObject("themeNew");
					 if (temp != null) {
						 App.getInstance().setNewEastTheme(temp);
					 }
				 }
			}
		});
	}
	public static void getNewTheme(){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		// include makes the server send the themeNew object itself instead of only a pointer, so
		// subscribers can read its fields without another request.
		query.include("themeNew");
		query.getFirstInBackground(new GetCallback<AndroidHomePage>() {
			
			@Override
			public void done(AndroidHomePage androidHomePage, AVException e) {
				   if (e == null) {
	                	Debug.printline("ffff"+androidHomePage.getObjectId());
	                   
	                	   // Only a successful query posts an event; on error nothing is posted,
	                	   // so a subscriber waiting for code 2 gets no signal at all.
	                	   eventBus.post(new HomePageEvent<AndroidHomePage>(androidHomePage,2));
	                	   
	                    
	                } else {
	                	e.printStackTrace();
	                }
			}
		});
		
	}
	
	public static void getHomePage(){
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);

		query.getFirstInBackground(new GetCallback<AndroidHomePage>() {
			
			@Override
			public void done(AndroidHomePage androidHomePage, AVException e) {
				   if (e == null) {
	                    
	                	   // Posted as a VideoPageEvent, not a HomePageEvent, with code 9, so only
	                	   // subscribers of that event type receive it.
	                	   eventBus.post(new VideoPageEvent<AndroidHomePage>(androidHomePage, 9));
	                	   
	                    
	                } else {
	                	e.printStackTrace();
	                }
			}
		});
		
	}
	public static void getHomePage(GetCallback<AndroidHomePage> getCallback){

		
		
			AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);

			query.getFirstInBackground(getCallback);
		
		
	}
	
	
	public static void getHomePageShareImage(GetCallback<AndroidHomePage> getCallback){

		
		
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		// Sends the appShareImage object along with the page so the callback can read it directly.
		query.include("appShareImage");
		query.getFirstInBackground(getCallback);
	
	
}
	public static void getNewThemeForTask(GetCallback<AndroidHomePage> getCallback){

		
		
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.include("themeNew");
		query.getFirstInBackground(getCallback);
	
	
}
	
	
	public static void getNewVideoByTheme(AVTheme object,GetCallback<AVVideo> callBack)
	{
		AVRelation<AVVideo> relation = object.getRelation("themeVideo");
		AVQuery<AVVideo> query = relation.getQuery();
		// Sorting by themeOrder descending and taking the first result picks the video with the
		// highest themeOrder; with orders 1, 3 and 2, the video with 3 is returned.
		query.orderByDescending("themeOrder");
		query.include("andImagePath");
		query.getFirstInBackground(callBack);
	}
	
	
	
	public static void getNewAudioByTheme(AVTheme object,GetCallback<AVRadioXMLY> callBack)
	{
		AVRelation<AVRadioXMLY> relation = object.getRelation("themeAudioXMLY");
		AVQuery<AVRadioXMLY> query = relation.getQuery();
		// Same choice as for videos: the audio with the highest themeOrder among those related to
		// this theme.
		query.orderByDescending("themeOrder");
		query.getFirstInBackground(callBack);
	}
	
	
	public static void getNewAudioTestByTheme(AVTheme object,GetCallback<AVAudioTest> callBack)
	{
		AVRelation<AVAudioTest> relation = object.getRelation("themeAudioTest");
		AVQuery<AVAudioTest> query = relation.getQuery();
		// This relation is sorted on the order field, not on themeOrder as for videos and audio.
		query.orderByDescending("order");
		query.getFirstInBackground(callBack);
	}
	
	/**
	 * 添加是否显示BBS字段查询
	 * @param getCallback
	 */
	public static void getShowBBSFlag(GetCallback getCallback) {
		// The callback receives the whole first AndroidHomePage and must read the flag from it
		// itself.
		AVQuery<AndroidHomePage> query = AVQuery.getQuery(AndroidHomePage.class);
		query.getFirstInBackground(getCallback);
	}  
		
	
}
