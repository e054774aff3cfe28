/*
 * Shows a user's saved items of one kind (video, radio audio or listening test) as list rows, each
 * with a button that unsaves the item. Each adapter is built with one fixed type, and getView uses
 * that type to choose how a row is filled. Unsave requests go through UserService, and their
 * callback removes the item from the shared list and redraws. A listening-test row checks the
 * DownloadManager record for its zip: if the zip is ready the game opens, otherwise a download
 * dialog runs and calls toAudioTestGameActivity when done, which pendingLevel gates.
 */
package com.ixleria.english.donutabc.collection;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.radio.xmly.MyRadio;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.UnZip;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * List adapter over a caller-owned list; rows are removed from that same list, so the caller's
 * reference shows the removals too.
 */
public class CollectionListViewAdapter extends BaseAdapter {

	public final static int TYPE_VIDEO = 1;
	public final static int TYPE_AUDIO = 2;
	public final static int TYPE_AUDIOTEST = 3;

	private Context context;
	private ArrayList<AVObject> avObjects;
	/**
	 * One of the TYPE_ constants; it is set once in the constructor, so every row of one adapter
	 * takes the same branch in getView.
	 */
	private int type;

	private BitmapUtils bitmapUtils;

	public CollectionListViewAdapter(Context context,
			ArrayList<AVObject> avObjects, int type) {
		this.context = context;
		this.avObjects = avObjects;
		this.type = type;

		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return avObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses a recycled row's ViewHolder when there is one, then binds the item at position by
	 * type and attaches fresh click listeners, so a recycled row never keeps the previous item's
	 * handlers.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.collect_listview_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.collect_item_title);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.collect_item_icon);
			holder.cancel = (Button) convertView
					.findViewById(R.id.collect_item_cancel);
			holder.top_icon = (ImageView) convertView
					.findViewById(R.id.collect_item_top_icon);

			holder.collect_item_download_rl = (RelativeLayout) convertView
					.findViewById(R.id.collect_item_download_rl);
			holder.collect_item_download_iv = (ImageView) convertView
					.findViewById(R.id.collect_item_download_iv);
			holder.collect_item_mask = (ImageView) convertView
					.findViewById(R.id.collect_item_mask);
			holder.collect_item_pb = (ProgressWheel) convertView
					.findViewById(R.id.collect_item_pb);

			// The holder is stored as the tag so that later reuse can skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == TYPE_VIDEO) {
			final AVVideo video = (AVVideo) avObjects.get(position);
			holder.title.setText(video.getString("name"));
			// The launcher image stays in place until bitmapUtils finishes loading the
			// "andImagePath" file URL.
			holder.icon.setImageResource(R.drawable.ic_launcher);
			holder.icon
					.setBackgroundResource(R.drawable.collect_video_icon);
			bitmapUtils.display(holder.icon, video
					.getAVFile("andImagePath").getUrl());
			holder.top_icon.setVisibility(View.VISIBLE);
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passing false asks UserService to unsave the video; the callback removes the
					// row whatever arg0 holds.
					UserService.setCollectOrDiscollectThisVideo(video, false,
							new SaveCallback() {
								@Override
								public void done(AVException arg0) {
									avObjects.remove(video);
									// Redraws right away so the getCount result and the rows stay
									// in step with the shortened list.
									notifyDataSetChanged();
								}
							});
				}
			});
		} else if (type == TYPE_AUDIO) {
			final AVRadioXMLY audio = (AVRadioXMLY) avObjects.get(position);
			holder.title.setText(audio.getString("name"));
			holder.icon
					.setBackgroundResource(R.drawable.collect_audio_icon);
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// This listener replaces the one set just above, so a tap unsaves the radio item.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserService.setCollectOrDiscollectThisMyRadio(null,
							new MyRadio(audio), false, new SaveCallback() {
								@Override
								public void done(AVException arg0) {
									avObjects.remove(audio);
									notifyDataSetChanged();
								}
							});
				}
			});

		} else if (type == TYPE_AUDIOTEST) {
			final AVAudioTest audiotest = (AVAudioTest) avObjects.get(position);
			holder.title.setText(audiotest.getString("name"));
			holder.icon
					.setBackgroundResource(R.drawable.collect_audiotest_icon);
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserService.setCollectOrDiscollectThisAudioTest(audiotest,
							false, new SaveCallback() {
								@Override
								public void done(AVException arg0) {
									avObjects.remove(audiotest);
									notifyDataSetChanged();
								}
							});
				}
			});
			// A tap on the whole row, not only on the cancel button, starts the listening test or
			// its download.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AVFile zipfile = audiotest.getAVFile("zipfile");
					String url = zipfile.getUrl();
					// The zip name comes from the test's order, so order 3 gives "ti_3.zip" under
					// the download path.
					String fileName = "ti_" + audiotest.getInt("order") + ".zip";
					String target = PathUtils.getDownLoadPath() + fileName;

					DownloadManager downloadManager = AppService
							.getDownloadManager(context);
					// Gets the download record for this zip's URL, name, target path and size; its
					// local state decides whether the game opens now or a download dialog is shown
					// first.
					DownloadDBModel dbModel = downloadManager
							.isCanDownThisDownloadInfo(url, 3,
									"" + audiotest.getInt("order"), fileName,
									target, zipfile.getSize());
					// local state 8: the zip is already downloaded
					if (dbModel.getLocalstate() == 8) {
						Intent intent = new Intent(context,
								AudioTestGameActivity.class);
						intent.putExtra("level", audiotest.getInt("order"));
						context.startActivity(intent);
					} else {
						// the last level asked for is the one to open when its download ends
						pendingLevel = audiotest.getInt("order");
						AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(
								context, dbModel,
								new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

									@Override
									public void refresh(Object object) {
										// Runs when the dialog reports completion; the game opens
										// only if this level is still the pending one.
										toAudioTestGameActivity(audiotest
												.getInt("order"));
									}

									@Override
									public void cancle() {
									}
								});
						audioTestZipDownDialog.show();
					}

				}
			});

			holder.collect_item_download_rl.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							});
		}

		return convertView;
	}

	/**
	 * Unpacks a zip on a background thread into a folder named after the file up to its first dot,
	 * showing a toast before the work starts and another with the result.
	 */
	private void unZip(final File file) {
		new AsyncTask<File, Void, Void>() {
			boolean success;

			@Override
			protected Void doInBackground(File... paths) {
				// For "ti_3.zip" the target folder is getAudioTestResPath() + "/ti_3"; a name with
				// no dot would make indexOf return -1 and substring throw.
				UnZip uZip = new UnZip(
						file,
						PathUtils.getAudioTestResPath()
								+ "/"
								+ file.getName().substring(0,
										file.getName().indexOf(".")));
				success = uZip.isSuccess();
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.toast("开始解压");
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Utils.toast(success ? "解压完成！" : "解压失败");
			}
		}.execute();

	}

	/**
	 * Starts at 0 and holds the order of the last test whose download dialog was opened.
	 */
	private int pendingLevel = 0;

	/**
	 * If the user opens the dialog for order 2 and then for order 5, pendingLevel becomes 5, so a
	 * later completion for order 2 starts nothing and only order 5 launches.
	 */
	public void toAudioTestGameActivity(int order) {
		if (order == pendingLevel) {
			LogUtil.log.e("pendingLevel=====" + pendingLevel);
			Intent intent = new Intent(context, AudioTestGameActivity.class);
			intent.putExtra("level", order);
			context.startActivity(intent);
		}
	}

	/**
	 * Cached child views of one row, created once per inflated row in getView.
	 */
	static class ViewHolder {
		TextView title;
		ImageView icon;
		Button cancel;
		ImageView top_icon;// 只有视频才有

		RelativeLayout collect_item_download_rl;
		ImageView collect_item_download_iv;
		com.ixleria.english.donutabc.ui.view.ProgressWheel collect_item_pb;
		ImageView collect_item_mask;
	}
}
