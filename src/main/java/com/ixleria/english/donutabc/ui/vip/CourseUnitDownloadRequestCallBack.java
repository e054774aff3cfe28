/*
 * Turns each download and unzip callback overridden here into the same DownloadEvent on the
 * default EventBus, carrying the object referenced by userTag and 0, so subscribers refresh that
 * item whatever the stage. No progress, file or error details are forwarded.
 */
package com.ixleria.english.donutabc.ui.vip;

import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;

public class CourseUnitDownloadRequestCallBack extends RequestCallBack<File> {

	private void refreshGridViewItem(){
		// userTag must be a WeakReference when set, or the cast fails; if its referent has been
		// collected, the event carries null.
		if(userTag!=null){
			EventBus.getDefault().post(new DownloadEvent<>(((WeakReference<?>)userTag).get(), 0));
		}
	}
	
	public void onStart(){
		refreshGridViewItem();
	}
	
    public void onLoading(long total, long current, boolean isUploading){
    	refreshGridViewItem();
    }
    
    public void onSuccess(ResponseInfo<File> responseInfo){
    	refreshGridViewItem();
    }
    
   
    public void onFailure(HttpException error, String msg){
    	refreshGridViewItem();
    }
    
    public void onCancelled(){
    	refreshGridViewItem();
    }
    
    public void onZipFailer(Exception e){
    	refreshGridViewItem();
    }
    
    public void onZipLoading(String filePath){
    	refreshGridViewItem();
    }
    
    public void onZipStart(){
    	refreshGridViewItem();
    }
    
    public void onZipSuccessed(){
    	refreshGridViewItem();
    }
}
