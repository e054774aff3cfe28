/*
 * Wraps AVOSCloud queries for festival gift boxes and the records of who claimed them. AVinit must
 * run before any query so that results come back as the registered AVGiftBox and AVGiftBoxHistory
 * subclasses. Each query runs in the background and hands its results to the caller's
 * FindCallback.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVGiftBox;
import com.ixleria.english.donutabc.entity.avobject.AVGiftBoxHistory;

import java.util.Date;

/**
 * 安卓端节日礼包数据查询接口
 */
public class GiftBoxService {
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVGiftBox.class);
			AVObject.registerSubclass(AVGiftBoxHistory.class);
		}
		/**
		 * 查询现在时间区间的礼包对象
		 */
		public static void findFestivalGiftBox(Date now,FindCallback<AVGiftBox> findCallback){
			AVQuery<AVGiftBox> query = AVQuery.getQuery(AVGiftBox.class);
			// Both bounds are inclusive, so a box is still matched at its exact start or end time;
			// with a start of 10:00 and an end of 12:00, a now of 12:00 matches.
			query.whereGreaterThanOrEqualTo("ActivityEndTime", now);
			query.whereLessThanOrEqualTo("ActivityStartTime", now);
			query.findInBackground(findCallback);
		}
		/**
		 * 查询是否已领取
		 * @param giftboxId
		 * @param userId
		 */
		public static void checkIsGetGift(String giftboxId,String userId,FindCallback<AVGiftBoxHistory> findCallback){
			AVQuery<AVGiftBoxHistory> query = AVQuery.getQuery(AVGiftBoxHistory.class);
			// Both conditions must hold, so only the claim record for this box and this user is
			// returned; an empty list means this user has not claimed this box.
			query.whereEqualTo("GiftboxActivityId", giftboxId);
			query.whereEqualTo("UserId", userId);
			query.findInBackground(findCallback);
		}
}
