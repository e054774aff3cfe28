/*
 * Responds to a broadcast that carries notification-click download ids by looking up each id in
 * DownloadManager. When that download finished successfully, it launches a viewer for its local
 * URI with the Android package-archive MIME type. Downloads in any other status are left alone,
 * and the query cursor is closed after each lookup.
 */
package com.ixleria.english.donutabc.video;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixleria.english.donutabc.util.Debug;

import java.io.File;

public class DownLoadingItemClickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Debug.print("dicReceiver onReceive!");

			String extraID = DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS;
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

			long[] references = intent.getLongArrayExtra(extraID);
			for (long reference : references) {
				openDownloadFile(context, reference);
			}
	}
	private void openDownloadFile(Context context, long reference) {
		DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
		// just query the query with the given id
		myDownloadQuery.setFilterById(reference);

		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor myDownload = dm.query(myDownloadQuery);

		// moveToFirst is false when the id no longer matches a download, so nothing is opened.
		if (myDownload.moveToFirst()) {
			int fileNameIds = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			int fileUriIds = myDownload.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
			int fileStatusIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_STATUS);

			// Only STATUS_SUCCESSFUL downloads are opened; pending, running, paused or failed ones
			// fall through.
			if (DownloadManager.STATUS_SUCCESSFUL == myDownload.getInt(fileStatusIdx)) {
				String fileName = myDownload.getString(fileNameIds);
				String uri = myDownload.getString(fileUriIds);
				
				Debug.print("fileName:" + fileName);
				Debug.print("fileUri:" + uri);

				openFile(context,Uri.parse(uri));

			}
		}

		myDownload.close();
	}
	
	
	/**
	 * Same as the URI variant, but builds the URI from a File with Uri.fromFile.
	 */
	private void openFile(Context context,File file) {
        Intent intent = new Intent();

        // Need to add this flag since you're starting a new activity from outside of an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");

        context.startActivity(intent);
	}
	
	/**
	 * Builds an ACTION_VIEW intent that asks the system to open the URI as an Android package
	 * archive.
	 */
	private void openFile(Context context,Uri uri) {
		
		Debug.print("openFile start!");
		Debug.print("context:" + context + "\nuri:" + uri);
        Intent intent = new Intent();

        // Need to add this flag since you're starting a new activity from outside of an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uri,"application/vnd.android.package-archive");

        context.startActivity(intent);
	}
	
}
