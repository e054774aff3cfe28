/*
 * Shows a full-screen update prompt whose one button either installs an APK that is already fully
 * downloaded or starts a download, picking the path by network type. onCreate inflates the layout
 * and caches the default display. show() depends on that display to size the window. A click first
 * closes the dialog, then builds the expected file path from version. It checks stored progress
 * sizes to decide between launching the package installer and starting UpdateService. On mobile
 * data the download waits for the user to confirm, with no network a notice is shown, and on wifi
 * the download starts at once.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;

public class VersionUpdateTOPayDialog extends Dialog implements View.OnClickListener  {
	private Context context;
	private Display display;
	private Window window;
	private Button button;
	private String downUrl;
	private int version;

	public VersionUpdateTOPayDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}
	/**
	 * downUrl and version drive everything in onClick; with the one-argument constructor downUrl
	 * stays null and the button only closes the dialog.
	 */
	public VersionUpdateTOPayDialog(Context context,String downUrl,int version) {
		super(context, R.style.dialog);
		this.context = context;
		this.downUrl=downUrl;
		this.version=version;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_verson_update_topay);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		button = (Button) findViewById(R.id.dialog_version_update_btn);
		button.setOnClickListener(this);
	}
	
	/**
	 * super.show() must come first, because Dialog.show() runs onCreate on the first call and that
	 * is where display is set; windowDeplay would otherwise read a null display.
	 */
	public void show(){
		
		super.show();
		
		windowDeplay();
	}
	
	public void dismiss(){
		super.dismiss();
	}
	
	/**
	 * 设置窗口大小
	 */
	private void windowDeplay(){
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		
		// The window takes the whole display in pixels, e.g. a 1080x1920 display gives lp
		// 1080x1920.
		lp.width = (int) screenWidth;
		lp.height=(int) screenHeight;
		
		window.setAttributes(lp);
	}
	
	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Closing first keeps this prompt from staying under whatever the click opens next.
		dismiss();
		if(downUrl!=null){
			// For version 12 the name is DonutABC_12.apk, appended directly to the download path
			// with no separator added.
			String apkname="DonutABC_"+version+".apk";
			String downfilePath=PathUtils.getDownLoadPath() + apkname;
			if(localHasAPK(downfilePath)){
				Intent intent=getInstallIntent(downfilePath);
				context.startActivity(intent);
			}else{
				int networktype=NetWorkUtils.getNetWorkType(context);
				Debug.printline(networktype+"");
				// Codes 1 to 3 get a confirm dialog, 0 a no-network notice, 4 a direct download;
				// any other value does nothing.
				if(networktype==1||networktype==2||networktype==3){//2/3/4g网络
					MobileNetworkInUseDialog dialog=new MobileNetworkInUseDialog(context);
					// The download only starts from the confirm dialog's OK callback.
					dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
						@Override
						public void onClick(MobileNetworkInUseDialog dialog) {
							todoDown();
						}
					});
					dialog.show();
				}else if(networktype==0){//无网络
					Debug.printline("");
					NetworkUngelivableDialog dialog=new NetworkUngelivableDialog(context);
					dialog.show();
				}else if(networktype==4){//wifi
					todoDown();
				}
			}
		}
	}
	/**
	 * 文件存在且已下载大小等于完整大小时，认为本地已有安装包
	 */
	private boolean localHasAPK(String downfilePath) {
		boolean ishas=false;
		File file=new File(downfilePath);
		if(file.exists()){
			// The keys are built from version, e.g. version 12 reads l12 and c12; a size of 0
			// counts as unrecorded, so a file exists but is still downloaded again unless both
			// sizes are nonzero and equal.
			long loadingSize=SystemSettingHelper.getDownLoadingSize(context, "l"+version);
			long compliteSize= SystemSettingHelper.getDownLoadingSize(context, "c"+version);
			Debug.printline("loadingSize:"+loadingSize+"__compliteSize:"+compliteSize);
			if(loadingSize!=0&&compliteSize!=0&&loadingSize==compliteSize)
				ishas=true;
		}
		return ishas;
	}
	private Intent getInstallIntent(String filePath) {
		Intent intent = new Intent();
        // NEW_TASK lets startActivity be called from any Context, and the data is a file Uri typed
        // as an Android package.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        File f=new File(filePath);
        intent.setDataAndType(Uri.fromFile(f), type);
		return intent;
	}
	private void todoDown() {
		// The cast means this path needs context to be an Activity; another Context type throws
		// ClassCastException.
		Intent intent=new Intent((Activity)context,UpdateService.class);
		// UpdateService receives the URL and version under the extras downUrl and version.
		intent.putExtra("downUrl", downUrl);
		intent.putExtra("version", version);
		context.startService(intent);
	};
}
