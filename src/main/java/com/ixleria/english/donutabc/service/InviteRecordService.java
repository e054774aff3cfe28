/*
 * Stores and looks up invite records, each pairing an invited phone number with a gift type.
 * addInviteRecord writes one AVInviteRecord in the background. findInvitedRecord matches records
 * on invitePhone and giftType, so it finds records written with the same invitePhone value and
 * gift type. AVinit must register the subclass before either call.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVInviteRecord;

/**
 * 安卓端邀请码数据查询接口
 */
public class InviteRecordService {
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVInviteRecord.class);
		}
    	/**
    	 * 添加一条邀请记录
    	 * @param invitePhone
    	 * @param address
    	 * @param sendPhone
    	 */
    	public static void addInviteRecord(String invitePhone,String address,String sendPhone,String sendName,boolean hasSent,
    			int giftType,SaveCallback callback){
    		AVInviteRecord avInviteRecord=new AVInviteRecord();
    		avInviteRecord.put("invitePhone", invitePhone);
    		avInviteRecord.put("address", address);
    		avInviteRecord.put("sendPhone", sendPhone);
    		avInviteRecord.put("sendName", sendName);
    		avInviteRecord.put("hasSent", hasSent);
    		avInviteRecord.put("giftType", giftType);
    		// The save is asynchronous and the callback reports success or failure; no existing
    		// record is looked up first, so calling twice with the same values stores two records.
    		avInviteRecord.saveInBackground(callback);
    	}
		/**
		 * 根据手机号和礼品类型查询邀请记录
		 * @param phone
		 */
		public static void findInvitedRecord(String phone,int giftType,FindCallback<AVInviteRecord> findCallback){
			AVQuery<AVInviteRecord> query = AVQuery.getQuery(AVInviteRecord.class);
			query.whereEqualTo("invitePhone", phone);
			query.whereEqualTo("giftType", giftType);
			// Both conditions must hold; records for the same phone but another gift type are not
			// returned.
			query.findInBackground(findCallback);
		}
}
