/*
 * Walks picture-book categories through AVRelation fields on the parent objects. One query goes
 * from a book type to its second-level types, and the other from one second-level type to its
 * books. Both read only from the network, so results never come from the local cache. Both do
 * nothing when the parent is null, not even call the callback.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookSecType;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookType;

/**
 * 安卓端绘本二级分类数据查询接口
 */
public class PictureBookSecTypeService {
		/**
		 * App初始化时执行
		 * @param context
		 */
		public static void AVinit(Context context){
			AVObject.registerSubclass(AVPictureBookSecType.class);
		}
		
		public static void findPictureBookSecTypes(AVPictureBookType pictureBookType,FindCallback<AVPictureBookSecType> findCallback){
			if(pictureBookType != null)
			{
				AVRelation<AVPictureBookSecType> relation = pictureBookType.getRelation("secTypeRelation");
				AVQuery<AVPictureBookSecType> query = relation.getQuery();
				// Ascending secOrder puts secOrder 1 before 2.
				query.orderByAscending("secOrder");
				query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
				query.include("pictureBookRelation");       //连带把分类的数据一起查询出来
				query.findInBackground(findCallback);
			}
		}
	
		public static void findPictureBooksBySecType(AVPictureBookSecType pictureBookSecType,FindCallback<AVPictureBookList> findCallback)
		{
			if(pictureBookSecType != null)
			{
				AVRelation<AVPictureBookList> relation = pictureBookSecType.getRelation("pictureBookRelation");
				AVQuery<AVPictureBookList> query = relation.getQuery();
				// Ascending orderNumber lists books in their set order, lowest number first.
				query.orderByAscending("orderNumber");
				query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
				// The three include calls send the audioZip, imgZip and image objects with each
				// book, so the callback can use them without further fetches.
				query.include("audioZip");
				query.include("imgZip");
				query.include("image");
				query.findInBackground(findCallback);
			
			}
			
		}
		

}
