/*
 * Hands a file URL to the system DownloadManager, after turning every uppercase HTTP in it into
 * lowercase. The request allows mobile and Wi-Fi networks and keeps a notification during and
 * after the download. When external storage is mounted, the file is saved under donut/download in
 * external public storage. DownLoadService is started before the request is enqueued, and any
 * exception is only logged.
 */
package com.ixleria.english.donutabc.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixleria.english.donutabc.util.Debug;

public class DownLoadCallSystem {
	public Context context;

	public DownLoadCallSystem(Context context) {
		this.context = context;
	}

	public void DownWithURL(String url) {
		try {
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

			String URl = url
					.replace("HTTP", "http");
			Uri uri = Uri.parse(URl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(true);
			request.setDescription("下载中...");
			request.setMimeType("application/com.trinea.download.file");
			// 下载中及下载完成后都显示通知
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// 存储卡已挂载时保存到外部公共目录
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				request.setDestinationInExternalPublicDir("/donut/download/", URl.substring(URl
						.lastIndexOf("/") + 1));
			}
			
			Intent i = new Intent(context, DownLoadService.class);
			context.startService(i);
			// 将下载请求放入队列
			downloadManager.enqueue(request);
		} catch (Exception e) {
			Debug.e("", e.getMessage());

		} 

	}
}
