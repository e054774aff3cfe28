/*
 * An ad image view that stays disabled, and so ignores touches, until setADS copies an ADSinfo
 * into it and loads its image. onTouch darkens the image while it is pressed and calls jumpToURL
 * on release. jumpToURL launches the first listed package that is already installed. If none is
 * installed, it downloads an .apk link through DownLoadCallSystem, subject to network type and the
 * "allow3g" preference, and reports the download through DonutAnalyze. Any other link opens in a
 * viewer, and an empty link asks the parent ExitFullADSView to close. setParent must be called
 * before any tap, since the download and close paths read the parent.
 */
package com.ixleria.plugins.fullads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixleria.plugins.R;
import com.ixleria.plugins.analyze.DonutAnalyze;
import com.ixleria.plugins.download.DownLoadCallSystem;
import com.ixleria.plugins.moreapp.ADSinfo;
import com.ixleria.plugins.util.AppUtils;
import com.ixleria.plugins.util.CustomerHttpClient;
import com.ixleria.plugins.util.LOG;
import com.ixleria.plugins.util.NetWorkUtils;
import com.ixleria.plugins.util.PreferenceOption;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

public class ADSbannerView extends ImageView implements View.OnTouchListener {

	CustomerHttpClient httpClient;

	public ADSinfo info;

	public ExitFullADSView myExitFullADSView;

	public void setParent(ExitFullADSView cExitFullADSView) {
		this.myExitFullADSView = cExitFullADSView;
	}

	public ADSbannerView(Context context) {
		super(context);
		setOnTouchListener(this);
		// A disabled view does not receive its OnTouchListener callbacks, so taps do nothing until
		// setADS enables it.
		this.setEnabled(false);
		info = new ADSinfo();
	}

	public ADSbannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
		this.setEnabled(false);
		info = new ADSinfo();
	}

	public ADSbannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
		this.setEnabled(false);
		info = new ADSinfo();
	}

	public void fadeIn() {
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.fade);
		this.setAnimation(myFadeInAnimation);
		myFadeInAnimation.start();

	}

	/**
	 * Fields are copied one by one into this view's own ADSinfo, so later reassignments on the
	 * passed object do not reach this view. The package_name array is shared by reference, not
	 * copied.
	 */
	public void setADS(ADSinfo cADSinfo) {
		info.name = cADSinfo.name;
		info.image_path = cADSinfo.image_path;
		info.advertiseimage_path = cADSinfo.advertiseimage_path;
		info.hrefUrl = cADSinfo.hrefUrl;
		info.description = cADSinfo.description;
		info.time_stamp = cADSinfo.time_stamp;
		info.id = cADSinfo.id;
		info.package_name = cADSinfo.package_name;
		info.type = cADSinfo.type;
		this.setEnabled(true);
		fadeIn();
		BitmapDisplayConfig bitmapDisplayconfig = new BitmapDisplayConfig();
		// The default drawable shows while the image loads, and it replaces the image if loading
		// fails.
		bitmapDisplayconfig.setLoadingDrawable(this.getResources().getDrawable(
				R.drawable.ads_ggw_default));
		BitmapUtils bt = new BitmapUtils(getContext());
		bt.display(this, info.advertiseimage_path, bitmapDisplayconfig,
				new BitmapLoadCallBack<View>() {

					@Override
					public void onLoadCompleted(View container, String uri,
							Bitmap bitmap, BitmapDisplayConfig config,
							BitmapLoadFrom from) {
						fadeIn();
						setImageBitmap(bitmap);

					}

					@Override
					public void onLoadFailed(View container, String uri,
							Drawable drawable) {
						setImageResource(R.drawable.ads_ggw_default);

					}

				});
	}

	
	/**
	 * Returns the index of the first package that AppUtils reports as installed, or -1 if none is.
	 * For example, {"a","b"} with only "b" installed gives 1.
	 */
	private int checkApkPackage(String[] packageArgv) {
		
		boolean ischeck = false;
		int position = -1;
		for(int i = 0, len = packageArgv.length; i<len;i++){
			//检测安装APK
			String name = packageArgv[i];
			ischeck = AppUtils.checkApkExist(getContext(), name);
			if(ischeck){
				return i;
			}
		}
		
		return position;
	}

	/* 跳转到URL */
	private void jumpToURL() {

		int position = checkApkPackage(info.package_name);
		
		if(position != -1){
			AppUtils.startAPP(getContext(), info.package_name[position]);
			return ;
		}
		String surl = info.hrefUrl;

		try {
			LOG.d(ADSbannerView.class, "surl:" + surl);

			if ((!"".equals(surl))&&surl.compareTo("") != 0) {
				
				if(surl.endsWith(".apk")){
					DownLoadCallSystem callsystemdown = new DownLoadCallSystem(getContext());
					int internetType = NetWorkUtils.getNetWorkType(getContext());
					// Type 0 only shows a toast. Types 1 to 3 download only when the "allow3g"
					// preference is set. Type 4 downloads without that check, and any other value
					// does nothing.
					switch(internetType){
					case 0: // no network
						Toast.makeText(getContext(),getContext().getResources().getString(R.string.network_isok), Toast.LENGTH_SHORT).show();
						break;
					case 1: // mobile networks
					case 2:
					case 3:
						boolean isallow = PreferenceOption.getIsAllow3G(getContext(), "allow3g");
						if(isallow){
							callsystemdown.DownWithURL(info.name, surl);
							// The count is sent with the ad's name as downapp and the parent
							// context's app_name string as fromapp.
							DonutAnalyze.postCountDown(getContext(),info.getName(),myExitFullADSView.context.getResources().getString(R.string.app_name));
						}else{
							Toast.makeText(getContext(),getContext().getResources().getString(R.string.network_allow_3g), Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						callsystemdown.DownWithURL(info.name, surl);
						DonutAnalyze.postCountDown(getContext(),info.getName(),myExitFullADSView.context.getResources().getString(R.string.app_name));
						break;
					}
				}else{
					
					Uri uri = Uri.parse(surl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(it);
				}
			} else {
				// An empty link makes the tap close the parent instead of navigating.
				myExitFullADSView.myhandler.sendEmptyMessage(ExitFullADSView.MSG_CLOSE);

			}

		} catch (Exception e) {
			// Any exception here, such as a tap before setParent, is only printed, so the tap does
			// nothing visible.
			e.printStackTrace();
		}
	}

	public void getHTTPADS(final String type, final long time) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView wi = (ImageView) v;
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			wi.setColorFilter(Color.argb(100, 0, 0, 0));
			break;
		case MotionEvent.ACTION_CANCEL:
			wi.clearColorFilter();
			break;
		case MotionEvent.ACTION_UP:
			wi.clearColorFilter();
			jumpToURL();
		}

		// Returning true consumes every event, so the view's own click handling never runs and
		// ACTION_UP is the only place a tap acts.
		return true;
	}
}
