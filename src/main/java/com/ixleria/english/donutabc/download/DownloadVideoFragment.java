/*
 * Shows downloaded video files as a list. Tapping a row plays it from local storage, its delete
 * icon removes it, and a button removes them all. onCreateView inflates the layout, injects the
 * views and keeps the inflater. onActivityCreated then loads the rows, attaches the adapter and
 * sizes the list to fit every row. Each delete runs in an AsyncTask behind a spinner, and then
 * resetData reloads, redraws and resizes the list and posts an event.
 */
package com.ixleria.english.donutabc.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class DownloadVideoFragment extends Fragment {


	@ViewInject(R.id.contener)
	private ListView contener;
	@ViewInject(R.id.delete_all)
	private Button deleteAll;

	/**
	 * Rows from the download manager, held as a raw List and cast to DownloadDBModel in getView.
	 * getData replaces the whole reference, and the adapter reads it on each call.
	 */
	private List list;
	/**
	 * Set in onCreateView and used by the adapter to inflate rows, so no row can be built before
	 * the view exists.
	 */
	LayoutInflater inflater;
	DownloadVideoListViewAdapter simpleAdapter;

	public static DownloadVideoFragment newInstance(String content) {
		DownloadVideoFragment fragment = new DownloadVideoFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		// The rows must be loaded before the adapter is set and measured, because getCount calls
		// list.size().
		getData();
		simpleAdapter = new DownloadVideoListViewAdapter();
		contener.setAdapter(simpleAdapter);
		setListViewHeightBasedOnChildren();

	}

	private void getData() {
		list = AppService.getDownloadManager().getDownloadedDbModelByClazz(DownloadManager.FILE_TYPE_VIDEO);
	}

	public void resetData() {
		getData();
		simpleAdapter.notifyDataSetChanged();
		// Re-measure after notifying, because the fixed height from the previous data no longer
		// matches the new row count.
		setListViewHeightBasedOnChildren();
		// Tells subscribers to UpdateSDMemoryEvent that the set of downloaded files has changed.
		EventBus.getDefault().post(new UpdateSDMemoryEvent());
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_download_video, container, false);
		ViewUtils.inject(this, layout);
		this.inflater = inflater;
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Sets the list's height to the sum of all row heights, so it shows every row at once instead
	 * of scrolling inside itself. Each row is built and measured with no size limit, then 20
	 * pixels are added: three rows of 96 pixels give 3 × 96 + 20 = 308. With no adapter yet, the
	 * height is left alone.
	 */
	public void setListViewHeightBasedOnChildren() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = simpleAdapter;
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				// A null convertView makes getView inflate a fresh row for each position, used
				// here only for measuring.
				View listItem = listAdapter.getView(i, null, contener);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = contener.getLayoutParams();
			params.height = totalHeight + 20;
			contener.setLayoutParams(params);
		}
	}


	@OnClick(R.id.delete_all)
	public void deleteAll(View view) {
		if (view.getId() == R.id.delete_all) {
			// Asks for confirmation first. Only the positive button starts removeAllCourse, and
			// the negative one just closes the dialog.
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("删除提示")
					.setMessage("确定要删除全部离线视频")
					.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeAllCourse();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	}

	/**
	 * Deletes in the background behind a spinner that the user can cancel, then reloads the list
	 * on the UI thread. It deletes class 2, the class the list is loaded with.
	 */
	protected void removeAllCourse() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("删除中...");
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				AppService.getDownloadManager().removeDownloadByClass(2);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// A screen left before the delete ends has no window or list left to update.
				if (isAdded()) {
					dialog.dismiss();
					resetData();
				}
			}

			@Override
			protected void onPreExecute() {
				// The spinner is shown only while the activity is not finishing, so no dialog is
				// opened on a window that is going away.
				if (!getActivity().isFinishing()) {
					dialog.show();
				}
			}
		}.execute();
	}

	/**
	 * Reads the fragment's list field on every call, so resetData only has to replace that list
	 * and call notifyDataSetChanged.
	 */
	class DownloadVideoListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the row's model, so callers must look the
			// model up in list.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (list == null || list.size() < 0) return convertView;
			final DownloadDBModel downloadDBModel = (DownloadDBModel) list.get(position);
			DownloadVideoListViewHolder downloadVideoListViewHolder;
			// New rows get a holder bound by ViewUtils and stored as the view's tag. Recycled rows
			// reuse their holder and are given the new model, so their clicks act on the entry now
			// shown.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fragment_download_item, null);
				downloadVideoListViewHolder = new DownloadVideoListViewHolder(downloadDBModel);

				ViewUtils.inject(downloadVideoListViewHolder, convertView);

				convertView.setTag(downloadVideoListViewHolder);
			} else {
				downloadVideoListViewHolder = (DownloadVideoListViewHolder) convertView.getTag();
				downloadVideoListViewHolder.setDBModel(downloadDBModel);
			}

			final String name = downloadDBModel.getFileName();
			Drawable drawablebg = getActivity().getResources().getDrawable(R.drawable.collect_video_icon);
			Drawable drawablefg = getActivity().getResources().getDrawable(R.drawable.collect_video_icon_top);
			final String imagepath = downloadDBModel.getImageSavePath();
			downloadVideoListViewHolder.name.setText(name);
			downloadVideoListViewHolder.itemIconBg.setImageDrawable(drawablebg);
			// Loads the thumbnail from its saved image path into itemIcon, capped at 200 by 200.
			// It sits between the background and foreground icons set on the other two image
			// views.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.configDefaultBitmapMaxSize(200, 200);
			bitmapUtils.display(downloadVideoListViewHolder.itemIcon, imagepath);

			downloadVideoListViewHolder.itemIconFg.setImageDrawable(drawablefg);
			return convertView;
		}

	}

	/**
	 * Holds the injected views of one row and the model that row shows. ViewUtils.inject also
	 * binds itemonClick to the row and to its delete icon.
	 */
	class DownloadVideoListViewHolder {
		@ViewInject(R.id.item_icon)
		ImageView itemIcon;
		@ViewInject(R.id.item_icon_bg)
		ImageView itemIconBg;
		@ViewInject(R.id.item_icon_fg)
		ImageView itemIconFg;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.item)
		RelativeLayout root;
		@ViewInject(R.id.delete_icon)
		Button deletBtn;
		private DownloadDBModel downloadDBModel;

		public DownloadVideoListViewHolder(DownloadDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		public void setDBModel(DownloadDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		@OnClick({R.id.delete_icon, R.id.item})
		public void itemonClick(View view) {
			// A tap on the row opens the video player with the file's name and saved path. A tap
			// on the delete icon asks for confirmation before calling removeCourse.
			if (view.getId() == R.id.item) {
				VideoActivity.goCurrentVideoActivityByLocalPath(getActivity(), downloadDBModel.getFileName(), downloadDBModel.getFileSavePath());
			} else if (view.getId() == R.id.delete_icon) {
				AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle("删除提示")
						.setMessage("确定要删除视频？")
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								removeCourse();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
				dialog.show();
			}
		}


		public void removeCourse() {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setMessage("删除中...");
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// A DbException is printed and swallowed, and onPostExecute still reloads the
					// list whatever the delete did.
					try {
						AppService.getDownloadManager().removeDownload(downloadDBModel);
					} catch (DbException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					// A screen left before the delete ends has no window or list left to update.
					if (isAdded()) {
						dialog.dismiss();
						resetData();
					}
				}

				@Override
				protected void onPreExecute() {
					if (!getActivity().isFinishing()) {
						dialog.show();
					}
				}
			}.execute();

		}
	}
}
