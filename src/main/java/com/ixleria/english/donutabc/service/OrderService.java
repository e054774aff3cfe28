/*
 * Marks a coin order as paid. The order whose OrderCode matches is fetched in the background, its
 * Status is set to 2, and it is saved. AVinit must register AVCoinOrder first so the fetched
 * object can be cast to it.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVCoinOrder;

import de.greenrobot.event.EventBus;

/**
 * 安卓端订单记录数据查询接口
 */
public class OrderService {
		private static EventBus eventBus = EventBus.getDefault();
	
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVCoinOrder.class);
		}
		/**
		 * 支付完成，更新订单状态
		 * @param orderid
		 */
		public static void buycomplite(String orderid){
			AVQuery<AVCoinOrder> query21 = AVCoinOrder.getQuery(AVCoinOrder.class);		
			query21.whereEqualTo("OrderCode", orderid);
			// Only the first match is updated. If none exists or the query fails, nothing changes,
			// and no one is told: this method has no callback and the save passes none.
			query21.getFirstInBackground(new GetCallback() {
				@Override
				public void done(AVObject avObject, AVException e) {
					if( e == null)
					{
						AVCoinOrder coinorder = (AVCoinOrder)avObject;
						coinorder.put("Status", 2);
						coinorder.saveInBackground();
					}
					
				}
			});
			
		
		}
}
