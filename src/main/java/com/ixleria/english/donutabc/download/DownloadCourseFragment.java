/*
 * Shows the downloads stored under download class 1 as a grid of tiles and lets the user open a
 * tile or delete one or all of them. onCreateView inflates the layout, injects the views and keeps
 * the inflater; onActivityCreated then loads the list and attaches the adapter, so both exist
 * before any tile is drawn. The adapter reads the shared list field, and each tile's holder keeps
 * the level, unit, names and model that its click handlers need. Deletes run in an AsyncTask, and
 * resetData then reloads the list, redraws the grid and posts an UpdateSDMemoryEvent.
 */
package com.ixleria.english.donutabc.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.ui.vip.CourseRes;
import com.ixleria.english.donutabc.ui.vip.MyGridView;
import com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

public final class DownloadCourseFragment extends Fragment {

	/**
	 * Fill colors, indexed by a unit's bgid minus one. There are six entries, so getView needs
	 * bgid between 1 and 6; index i here pairs with index i of levelBGOutLineColorIds.
	 */
	public static final int[] levelBGColorIds = { Color.parseColor("#a872c3"),
			Color.parseColor("#83d1e8"), Color.parseColor("#fdea0b"),
			Color.parseColor("#78ddcb"), Color.parseColor("#ffb2a3"),
			Color.parseColor("#fd407a") };

	/**
	 * Outline colors, at the same index as levelBGColorIds, used to tint the second background and
	 * the level bar.
	 */
	public static final int[] levelBGOutLineColorIds = {
			Color.parseColor("#74498a"), Color.parseColor("#1da8d5"),
			Color.parseColor("#c5be00"), Color.parseColor("#47b68f"),
			Color.parseColor("#ff8375"), Color.parseColor("#ce114b") };

	@ViewInject(R.id.gridview_layout)
	private MyGridView gridView;

	@ViewInject(R.id.delete_all)
	private Button deleteAll;
	/**
	 * Kept from onCreateView so the adapter can inflate tiles later.
	 */
	LayoutInflater myInflater;
	/**
	 * Raw list that getData replaces; the adapter casts each element to DownloadDBModel. It stays
	 * null until onActivityCreated runs.
	 */
	private List list;

	/**
	 * Returns a new instance of this fragment.
	 */
	public static DownloadCourseFragment newInstance(String content) {
		DownloadCourseFragment fragment = new DownloadCourseFragment();
		return fragment;
	}

	DownloadCourseGridViewAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the adapter is attached so that getCount sees the loaded list.
		getData();

		adapter = new DownloadCourseGridViewAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(
			android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState) {
		myInflater = inflater;
		final View rootView = inflater.inflate(
				R.layout.fragment_download_course, container, false);
		ViewUtils.inject(this, rootView);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(android.os.Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Replaces the list with a fresh query rather than editing it, so the grid shows the change
	 * only after notifyDataSetChanged.
	 */
	public void getData() {
		list = AppService.getDownloadManager().getDownloadedDbModelByClazz(
				1);
	}

	/**
	 * Steps run in this order: reload, redraw, then post the event, so subscribers hear of the
	 * change only after the grid reflects it.
	 */
	public void resetData() {
		getData();
		adapter.notifyDataSetChanged();

		EventBus.getDefault().post(new UpdateSDMemoryEvent());
	}

	@OnClick(R.id.delete_all)
	public void deleteAll(View v) {
		if (v.getId() == R.id.delete_all) {
			AlertDialog alert = new AlertDialog.Builder(getActivity())
					.setTitle("删除提示")
					.setMessage("确定要删除全部课程？课程删除得重新下载咯。")
					.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											removeAllCourse();
										}
									})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();

			alert.show();
		}
	}

	/**
	 * The spinner is shown in onPreExecute and dismissed in onPostExecute, both on the UI thread,
	 * while the removal runs on a worker thread.
	 */
	protected void removeAllCourse() {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("删除中...");

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				AppService.getDownloadManager().removeDownloadByClass(
						1);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				// Runs on the UI thread, which notifyDataSetChanged inside resetData requires.
				resetData();
			}

			@Override
			protected void onPreExecute() {
				// Skips showing the dialog when the activity is finishing, because its window may
				// already be going away.
				if (!getActivity().isFinishing())
					dialog.show();

			}
		}.execute();
	}

	class DownloadCourseGridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is still null, i.e. before onActivityCreated.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// For an empty list the recycled view is returned as is, which may be null.
			if (list == null || list.size() <= 0)
				return convertView;

			DownloadDBModel model = (DownloadDBModel) list.get(position);
			DownloaedCourseGriveViewHolder holder;

			// A new view gets a new holder; a recycled one has its holder pointed at this row's
			// model, so a delete acts on the row now shown.
			if (convertView == null) {
				convertView = myInflater.inflate(
						R.layout.download_course_gridview_child, null);

				holder = new DownloaedCourseGriveViewHolder(model);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (DownloaedCourseGriveViewHolder) convertView.getTag();
				holder.setDBModel(model);
			}

			// The type holds level and unit separated by an underscore; for example "3_12" gives
			// level 3 and unit 12. Only NullPointerException is caught below, so both parts must
			// parse as integers.
			String[] types = model.getType().split("_");
			int level = Integer.parseInt(types[0]);
			int unit = Integer.parseInt(types[1]);

			holder.level = level;
			holder.unit = unit;

			UnitUIModel unitmodel = null;
			try {
				unitmodel = AppService.getUnitManager()
						.getUnitDBModelByLevelAndUnit(level, unit);
				// The stored bgid is one-based: bgid 1 maps to color index 0.
				int bgid = unitmodel.getBgid() - 1;
				holder.bgid = bgid;

				holder.name.setText(unitmodel.getUnitNameEN());
				holder.nameEn = unitmodel.getUnitNameEN();
				holder.nameCh = unitmodel.getUnitNameCH();
				// The file length is cast to int before it is formatted as a size.
				holder.size.setText(Utils.byte2KMSize((int) (model
						.getFileLength())));
				holder.image.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(
						getActivity(), unitmodel.getIcon()));

				// MULTIPLY tints the drawable by multiplying each pixel by the color.
				holder.bg0.setColorFilter(levelBGColorIds[bgid],
						PorterDuff.Mode.MULTIPLY);

				holder.bg1.setColorFilter(levelBGOutLineColorIds[bgid],
						PorterDuff.Mode.MULTIPLY);
				holder.levelBar.getBackground().setColorFilter(
						levelBGOutLineColorIds[bgid], PorterDuff.Mode.MULTIPLY);

			} catch (NullPointerException e) {
				// If the unit lookup finds nothing, the tile shows the exception message in place
				// of a name.
				e.printStackTrace();
				holder.name.setText(e.getMessage());
			}

			return convertView;
		}
	}

	/**
	 * Holds one tile's views and the data its click handler needs; getView fills level, unit, bgid
	 * and the names.
	 */
	class DownloaedCourseGriveViewHolder {
		int level;
		int unit;
		int bgid;

		String nameEn;
		String nameCh;

		@ViewInject(R.id.name)
		TextView name;

		@ViewInject(R.id.size)
		TextView size;

		@ViewInject(R.id.image)
		ImageView image;

		@ViewInject(R.id.level_bg_0)
		ImageView bg0;

		@ViewInject(R.id.level_bg_1)
		ImageView bg1;

		@ViewInject(R.id.level_bar)
		LinearLayout levelBar;

		@ViewInject(R.id.delete)
		ClickImageView delete;

		private DownloadDBModel downloadDBModel;

		public DownloaedCourseGriveViewHolder(DownloadDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		public void setDBModel(DownloadDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		@OnClick({ R.id.level_bg_0, R.id.delete })
		public void gridItemOnClick(View v) {
			if (v.getId() == R.id.level_bg_0) {
				Intent myIntent = new Intent(getActivity(),
						UnitItemAcitvity.class);
				myIntent.putExtra("level", level);
				myIntent.putExtra("unit", unit);
				myIntent.putExtra("titleen", nameEn);
				myIntent.putExtra("titlech", nameCh);
				// level is one-based, so level 1 reads the first color.
				myIntent.putExtra("color", CourseRes.FRAGMENT_COLOR[level - 1]);
				getActivity().startActivity(myIntent);
			} else if (v.getId() == R.id.delete) {

				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setTitle("删除提示")
						.setMessage("确定要删除课程？")
						.setPositiveButton("删除",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										removeCourse();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

				alert.show();
			}
		}

		/**
		 * Deletes the model currently held by this holder. A DbException is only printed, and the
		 * list is reloaded either way.
		 */
		public void removeCourse() {
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setMessage("删除中...");

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						AppService.getDownloadManager().removeDownload(
								downloadDBModel);
					} catch (DbException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					dialog.dismiss();
					resetData();
				}

				@Override
				protected void onPreExecute() {
					if (!getActivity().isFinishing())
						dialog.show();
				}
			}.execute();
		}
	}
}
