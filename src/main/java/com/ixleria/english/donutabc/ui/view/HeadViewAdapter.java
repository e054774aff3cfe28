/*
 * Feeds a pager from a fixed list of page views, optionally pairing each page by index with an
 * AVAds record kept in the view's tag. Creating a page adds it to the container, registers this
 * adapter as its click listener and tags it. A click needs network, then either posts a home page
 * event for untagged pages or logs the ad's action and dispatches on that action string.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVUser;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HeadViewAdapter extends PagerAdapter implements View.OnClickListener{
	
	Context context;
    /**
     * Must be an ArrayList: both constructors cast the given list.
     */
    ArrayList<View> myViewList;
    /**
     * Indexed in step with myViewList; null with the two-argument constructor, and a shorter list
     * makes get throw for later pages.
     */
    List<AVAds> madsList;
    
    public HeadViewAdapter(Context context,List<View> viewlist) {
       this.context=context;
       myViewList= (ArrayList<View>) viewlist;
    }
    public HeadViewAdapter(Context context,List<View> viewlist,List<AVAds> adsList) {
        this.context=context;
        myViewList= (ArrayList<View>) viewlist;
        this.madsList = adsList;
     }
    @Override
	public int getCount() {
		 return myViewList.size();
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so identity matches.
		return  arg0 == arg1;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(myViewList.get(position));
		View v = myViewList.get(position);
		v.setOnClickListener(this);
		if (madsList != null)
		{
			v.setTag(madsList.get(position));
		}
		return  v;
	}  
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(myViewList.get(position));
	}
	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		
		// Without network the tap is dropped silently.
		if (AppUtils.checkNetWork() == false) {
			return;
		}
		
		AVAds ads = (AVAds) view.getTag();
		if (null == ads)
			{EventBus.getDefault().post(new HomePageEvent<Object>(3));}
		else{
			// The action doubles as the analytics event id and the dispatch key; a missing action
			// makes equals throw.
			String action = ads.getString("action");
			MobclickAgent.onEvent(context, action);
			if (action.equals("activity") )
			 {
				 String url = ads.getString("hrefUrl");
				 
				Intent i = new Intent(context, DonutActivity.class);  
				i.putExtra("url", url);
				context.startActivity(i);  
	         }
			else if (action.equals("video"))
			{
				ads.getString("hrefUrl");
			}
			else if (action.equals("more"))
			{
				Intent intent = new Intent(context, MoreActivity.class);
				context.startActivity(intent);
			}
			else if (action.equals("register"))
			{
				AVUser user = AVUser.getCurrentUser();
				// Signed-out users go to login; signed-in users share the app, with an empty id
				// when the user has no uuid.
				if (user == null)
				{
                	Intent intent = new Intent(context,EntryLoginActivity.class);
                	context.startActivity(intent);
				}
				else 
				{
					Debug.e("HeadViewAdapter shareApp");
					String userid = "";
					if (null != user)
					{
						if (null != user.getUuid())
						{userid = user.getUuid();}
					}
					ShareCenter.getShareCenter().shareApp(context,null,userid);
				}
			}
		}
	}
}
