/*
 * Builds the recommendation list in two stages: one query fetches all recommendation records, then
 * each video record starts its own query for the video's name, while audio records are filled in
 * at once. The static counters and list are shared by every callback. Each item ends by calling
 * isRecommendsGot, which sends the sorted list as RecommendActivity.MSG_RECOMMENDS_GOT once the
 * counts meet. Because this state is static, a second findRecommend call made before the first
 * finishes resets the counters the first one still uses.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.entity.avobject.AVRecommend;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.recommend.RecommendActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class RecommendService {
	
	/**
	 * Count of items already added to recommends.
	 */
	private static int num_of_recommends_got = 0;
	/**
	 * Count of items still expected: set to the result size, then lowered by one for each video
	 * whose lookup fails or finds nothing.
	 */
	private static int num_of_recommends = 0;

	private static List<HashMap<String,String>> recommends;


	public static void AVinit(Context context){
		AVObject.registerSubclass(AVRecommend.class);
	}
    /**
    * 获取推荐列表，全部取到后以消息1发给handler
    */
	public static void findRecommend(final Handler handler){
		// The counters are reset before the query. For the two counts to meet, each record must
		// end either in num_of_recommends_got++ or in num_of_recommends--.
		num_of_recommends_got = 0;
		num_of_recommends = 0;
		AVQuery<AVRecommend> query = AVQuery.getQuery(AVRecommend.class);
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
			
		query.findInBackground(new FindCallback<AVRecommend>(){
			public void done(List<AVRecommend> result_recommends,
					AVException arg1) {
				
				if(arg1 == null)
				{
					num_of_recommends = result_recommends.size();
					recommends = new ArrayList<HashMap<String, String>>();
					for(int i = 0; i < result_recommends.size(); i++)
					{
						final String sourceid = result_recommends.get(i).getString("sourceid");
						final String type = result_recommends.get(i).getString("type");
						final int order = result_recommends.get(i).getInt("order");
						if(type.equals("video"))
						{		
							AVQuery<AVVideo> query = AVQuery.getQuery(AVVideo.class);
							query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
							query.whereEqualTo("objectId", sourceid);		
							query.findInBackground(new FindCallback<AVVideo>() {
							
								@Override
								public void done(List<AVVideo> result_videos,
										AVException arg1) {
									if(arg1 == null && !result_videos.isEmpty())
									{
										num_of_recommends_got++;
										HashMap<String,String>recommend = new HashMap<String, String>();
									    recommend.put("type", type);
										recommend.put("order", "" + order);
										recommend.put("sourceid", sourceid);
										// The video name is taken from the first hit. An empty
										// result is handled like a failed lookup.
										recommend.put("name", result_videos.get(0).getString("name"));				
										recommends.add(recommend);					
									}
									else 
									{
										// Taking a failed video out of the total lets the rest be
										// delivered: 3 records with one failed video give a total
										// of 2 and a got count of 2.
										num_of_recommends--;		
									}
									isRecommendsGot( handler);						
								}
							});
						}
						else if(type.equals("audio"))
						{
							num_of_recommends_got++;
						    HashMap<String,String>recommend = new HashMap<String, String>();
							recommend.put("type", type);
							recommend.put("order", "" + order);
							recommend.put("name", result_recommends.get(i).getString("name"));
							recommend.put("playUrl", result_recommends.get(i).getString("playUrl"));
							recommends.add(recommend);
							// Audio needs no second query; the check after each audio item sends
							// only when no video lookups are still pending.
							isRecommendsGot( handler);
						}
					}
				}
			}
		});
	}
	
	private static void isRecommendsGot(Handler handler){
		// An empty query result gives 0 == 0 but an empty list, so nothing is sent; the same holds
		// when every video lookup fails.
		if(num_of_recommends == num_of_recommends_got && recommends!=null&& recommends.size()!=0){
			Message msg = handler.obtainMessage();
			msg.what = RecommendActivity.MSG_RECOMMENDS_GOT;	
			LogUtil.log.e("before sort" + recommends.size());
			descSort();
			LogUtil.log.e("after sort" + recommends.size());
			msg.obj = recommends;
			handler.sendMessage(msg);		
		}	
	}
	
	private static void descSort(){
		Collections.sort(recommends, new Comparator<HashMap<String, String>>() {
			@Override 
			public int compare(HashMap<String, String> arg0,
					HashMap<String, String> arg1) {
					LogUtil.log.e("compare======");
					// Returns order0 minus order1, so the list ends up in ascending order: orders
					// 3, 1, 2 become 1, 2, 3.
					return  -Integer.parseInt(arg1.get("order")) +  Integer.parseInt(arg0.get("order"));
			} 
		});
	}

}
