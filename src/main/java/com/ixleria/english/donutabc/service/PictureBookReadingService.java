/*
 * Finds whether a user has an AVPictureBookReading record for a given book. It matches both userId
 * and bookOrder and returns the first match through the caller's callback. AVinit must register
 * the subclass first.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;

import de.greenrobot.event.EventBus;

public class PictureBookReadingService {
		
	private static EventBus eventBus = EventBus.getDefault();
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVPictureBookReading.class);
		}

		
		public static void findHasUploadByUserID( String userid ,String bookOrder,GetCallback findCallback)
		{
			AVQuery<AVPictureBookReading> query21 = AVQuery.getQuery(AVPictureBookReading.class);		
			query21.whereEqualTo("userId", userid);
			query21.whereEqualTo("bookOrder", bookOrder);
			// Both conditions must hold; if several records match, only the first reaches the
			// callback.
			query21.getFirstInBackground(findCallback);
		
			
		}
		
		
	
}
