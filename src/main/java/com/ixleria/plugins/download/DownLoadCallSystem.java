package com.ixleria.plugins.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ixleria.plugins.util.PreferenceOption;

import java.io.File;

public class DownLoadCallSystem {

	public Context context;
	DownloadManager downloadManager;

	public DownLoadCallSystem(Context context) {
		this.context = context;
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Returns one of the five DownloadManager status constants. It returns -1 when no id is stored
	 * for the URL, when the manager has no row for that id (for example after it was removed), or
	 * when the status is none of those five.
	 */
	public int checkDownState(String surl) {
		int res = -1;
		long id = PreferenceOption.getDownMap(context, surl);
		if (id != -1) {
			Query query = new Query();
			query.setFilterById(id);
			Cursor cur = downloadManager.query(query);
			if (cur.moveToFirst()) {
				int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
				int state = cur.getInt(columnIndex);
				switch (state) {
				case DownloadManager.STATUS_PAUSED:
	                Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_PAUSED");
	                res = DownloadManager.STATUS_PAUSED;
	                break;
	
	            case DownloadManager.STATUS_PENDING:
	                Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_PENDING");
	                res = DownloadManager.STATUS_PENDING;
	                break;
	
	            case DownloadManager.STATUS_RUNNING:
	                Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_RUNNING");
	                res = DownloadManager.STATUS_RUNNING;
	                break;
	
	            case DownloadManager.STATUS_SUCCESSFUL:
	                Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_SUCCESSFUL");
	                res = DownloadManager.STATUS_SUCCESSFUL;
	                break;
	
	            case DownloadManager.STATUS_FAILED:
	                Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_FAILED");
	                res = DownloadManager.STATUS_FAILED;
	                break;

			}
			}
		} else {
			Log.v("DownLoadCallSystem", "surl:"+surl+"----state:STATUS_NONE");
		}
		return res;
	}

	@SuppressLint("NewApi")
	private void toDown(String surl) {
		try{
			String url = surl.replace("HTTP", "http");
			Uri uri = Uri.parse(url);
			DownloadManager.Request req = new DownloadManager.Request(uri);
			req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);// 设置想要使用的网络类型
			req.setVisibleInDownloadsUi(true);
			req.setDescription("下载中...");
			req.setMimeType("application/com.trinea.download.file");
			req.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// A destination is set only when external storage is mounted; otherwise the manager
			// chooses its own location.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				req.setDestinationInExternalPublicDir("/donut/download/",
						url.substring(url.lastIndexOf("/") + 1));
			}
			long id = downloadManager.enqueue(req);
			// Storing the enqueue id lets checkDownState find this download on later calls.
			PreferenceOption.saveDownMap(context, url, id);
		}catch (Exception e) {
			Log.e("", e.getMessage());
		}
	}

	private void toOpen(String surl) {
		String url = surl.replace("HTTP", "http");
		String filename = url.substring(url.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/donut/download/";
		path = path + filename;
		File f = new File(path);
		if (f.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			long id = PreferenceOption.getDownMap(context, surl);
			downloadManager.remove(id);
			Toast.makeText(context, "本地文件已被移除...", Toast.LENGTH_SHORT)
					.show();
			PreferenceOption.removeDownId(context, surl);
		}
		
	}

	public void DownWithURL(String name, String surl) {
		// Ids are stored under the rewritten url (see toDown), so every lookup uses it too.
		surl = surl.replace("HTTP", "http");
		int state = checkDownState(surl);
		switch (state) {
		case -1:
			toDown(surl);
			Toast.makeText(context, name + "开始下载...", Toast.LENGTH_SHORT)
					.show();
			break;
		case DownloadManager.STATUS_PAUSED:
			Toast.makeText(context, name + "下载暂停...", Toast.LENGTH_SHORT)
					.show();
			break;

		// Pending and running downloads, like paused ones, only get a toast and nothing is
		// re-enqueued, so repeated taps do not start duplicate downloads of one URL.
		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			Toast.makeText(context, name + "下载中...", Toast.LENGTH_SHORT).show();
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			toOpen(surl);
			break;

		// A failed entry is cleared the same way as a missing file, so the following call starts a
		// fresh download.
		case DownloadManager.STATUS_FAILED:
			long id = PreferenceOption.getDownMap(context, surl);
			downloadManager.remove(id);
			Toast.makeText(context, name + "下载失败...", Toast.LENGTH_SHORT)
					.show();
			PreferenceOption.removeDownId(context, surl);
			break;
		}
	}
}
