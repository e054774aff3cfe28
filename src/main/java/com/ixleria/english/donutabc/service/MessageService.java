/*
 * Builds compound queries for message-box messages. Type 1 messages match for everyone, and type 2
 * only where relationUserId is "android". Types 3 and 4 match only where relationUserId equals the
 * given user id. The findMessage methods post the result on the default EventBus as a
 * MessageBoxEvent carrying either the list or an error code. The checkHaveRed methods fetch only a
 * few fields and pass raw results to the caller's callback. AVinit must run first so results are
 * AVMessage objects.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.service.event.MessageBoxEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 安卓端消息盒子数据查询接口
 */
public class MessageService {
		
	private static EventBus eventBus = EventBus.getDefault();
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVMessage.class);
		}
		/**
		 * 查询消息盒子数据
		 */
		public static void findMessage(){
			AVQuery<AVMessage> query1 = AVQuery.getQuery(AVMessage.class);
			query1.whereEqualTo("type", 1);
			query1.orderByDescending("createdAt");
		  	
			AVQuery<AVMessage> query21 = AVQuery.getQuery(AVMessage.class);
			query21.whereEqualTo("type", 2);
			
			AVQuery<AVMessage> query22 = AVQuery.getQuery(AVMessage.class);
			query22.whereEqualTo("relationUserId", "android");
			
			// AVQuery.and requires both conditions at once: type 2 and relationUserId "android".
			AVQuery<AVMessage> query2 = AVQuery.and(Arrays.asList(query21, query22));	
			query2.orderByDescending("createdAt");
			
			// AVQuery.or returns a message matching either branch: every type 1 message, plus type
			// 2 messages meant for "android".
			AVQuery<AVMessage> mainquery = AVQuery.or(Arrays.asList(query1, query2));
			mainquery.orderByDescending("createdAt");     //只是为了查询出来时按时间倒序
			
			mainquery.findInBackground(new FindCallback<AVMessage>() {
				
				@Override
				public void done(List<AVMessage> messages, AVException e) {
					// An empty list is reported like a failure: MESSAGE_BOX_ERROR with a null
					// list, so subscribers cannot tell an empty box from a failed query.
					if( e == null && messages != null && messages.size() >0)
					{
						eventBus.post(new  MessageBoxEvent<AVMessage>(messages, MessageBoxEvent.MESSAGE_BOX_GETCOMPLETE));
					}
					
					else {
						eventBus.post(new  MessageBoxEvent<AVMessage>(null, MessageBoxEvent.MESSAGE_BOX_ERROR));
					}
					
				}
			});
			
		
		}
		/**
		 *  查询新消息数据
		 */
		public static void findMessage( String userid )
		{
			AVQuery<AVMessage> query1 = AVQuery.getQuery(AVMessage.class);
			query1.whereEqualTo("type", 1);
			query1.orderByDescending("createdAt");
		  	
			AVQuery<AVMessage> query21 = AVQuery.getQuery(AVMessage.class);
			query21.whereEqualTo("type", 2);
			
			AVQuery<AVMessage> query22 = AVQuery.getQuery(AVMessage.class);
			query22.whereEqualTo("relationUserId", "android");
			
			AVQuery<AVMessage> query2 = AVQuery.and(Arrays.asList(query21, query22));	
			query2.orderByDescending("createdAt");
			
			AVQuery<AVMessage> query31 = AVQuery.getQuery(AVMessage.class);
			query31.whereEqualTo("type", 3);
			
			AVQuery<AVMessage> query32 = AVQuery.getQuery(AVMessage.class);
			query32.whereEqualTo("relationUserId", userid);
			
			// Type 3 and type 4 messages are matched only for this user's id, so they are personal
			// messages, unlike the broadcast types 1 and 2.
			AVQuery<AVMessage> query3 = AVQuery.and(Arrays.asList(query31, query32));
			query3.orderByDescending("createdAt");
			
			AVQuery<AVMessage> query41 = AVQuery.getQuery(AVMessage.class);
			query41.whereEqualTo("type", 4);
			
			AVQuery<AVMessage> query42 = AVQuery.getQuery(AVMessage.class);
			query42.whereEqualTo("relationUserId", userid);
			
			AVQuery<AVMessage> query4 = AVQuery.and(Arrays.asList(query41, query42));
			query4.orderByDescending("createdAt");
			
			
			// The union of four branches: broadcast type 1, type 2 for "android", and types 3 and
			// 4 for this user.
			AVQuery<AVMessage> mainquery =  AVQuery.or(Arrays.asList(query1,query2,query3,query4));
			
			mainquery.orderByDescending("createdAt"); //只为了查询出来时所有按照时间倒序，不涉及内部细节
			
			mainquery.findInBackground(new FindCallback<AVMessage>() {
				
				@Override
				public void done(List<AVMessage> messages, AVException e) {
					if( e == null && messages != null && messages.size() >0)
					{
						eventBus.post(new  MessageBoxEvent<AVMessage>(messages, MessageBoxEvent.MESSAGE_BOX_GETCOMPLETE));
					}
					
					else {
						eventBus.post(new  MessageBoxEvent<AVMessage>(null, MessageBoxEvent.MESSAGE_BOX_ERROR));
					}
					
				}
			});
			
		
		}
		
		/**
		 * 查询是否有盒子的红点
		 */
		public static void checkHaveRed(FindCallback<AVMessage> findCallback )
		{
			AVQuery<AVMessage> query1 = AVQuery.getQuery(AVMessage.class);
			// selectKeys limits the returned fields to type and order, so other fields are absent
			// on the objects this check returns.
			query1.selectKeys(Arrays.asList( new String[]{"type","order"}));
			query1.whereEqualTo("type", 1);
			
			
			AVQuery<AVMessage> query21 = AVQuery.getQuery(AVMessage.class);
			query21.selectKeys(Arrays.asList( new String[]{"type","order","relationUserId"}));
			query21.whereEqualTo("type", 2);
			
			
			AVQuery<AVMessage> query22 = AVQuery.getQuery(AVMessage.class);
			query21.selectKeys(Arrays.asList( new String[]{"type","order","relationUserId"}));
			query22.whereEqualTo("relationUserId", "android");
			AVQuery<AVMessage> query2 = AVQuery.and(Arrays.asList(query21, query22));	
			
			
			AVQuery<AVMessage> mainquery =  AVQuery.or(Arrays.asList(query1,query2));
			
			// Sorted by order descending, so the first result carries the highest order value
			// among the matched messages.
			mainquery.orderByDescending("order");
			
			mainquery.findInBackground(findCallback);
			
		}
		
		
		
		/**
		 * Covers only the personal branches, types 3 and 4 for this user, fetching just haveRead,
		 * order and relationUserId; no sort is set, and results go straight to the callback.
		 */
		public static void checkHaveRedWithUserid( String userid ,FindCallback<AVMessage> findCallback )
		{
			AVQuery<AVMessage> query31 = AVQuery.getQuery(AVMessage.class);
			query31.selectKeys(Arrays.asList( new String[]{"haveRead","order","relationUserId"}));
			query31.whereEqualTo("type", 3);
			
			AVQuery<AVMessage> query32 = AVQuery.getQuery(AVMessage.class);
			query32.selectKeys(Arrays.asList( new String[]{"haveRead","order","relationUserId"}));
			query32.whereEqualTo("relationUserId", userid);
			
			AVQuery<AVMessage> query3 = AVQuery.and(Arrays.asList(query31, query32));
			
			AVQuery<AVMessage> query41 = AVQuery.getQuery(AVMessage.class);
			query41.selectKeys(Arrays.asList( new String[]{"haveRead","order","relationUserId"}));
			query41.whereEqualTo("type", 4);
			
			AVQuery<AVMessage> query42 = AVQuery.getQuery(AVMessage.class);
			query42.selectKeys(Arrays.asList( new String[]{"haveRead","order","relationUserId"}));
			query42.whereEqualTo("relationUserId", userid);
			
			AVQuery<AVMessage> query4 = AVQuery.and(Arrays.asList(query41, query42));
			
			// Either branch may match, so one call returns the user's type 3 and type 4 messages
			// together.
			AVQuery<AVMessage> mainquery =  AVQuery.or(Arrays.asList(query3,query4));
			
			mainquery.findInBackground(findCallback);
				
			
			
			
			
		}
}
