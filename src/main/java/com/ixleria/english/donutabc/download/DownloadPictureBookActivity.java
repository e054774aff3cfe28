/*
 * Lists the picture books whose image and audio downloads are both finished in a three-column
 * grid, lets the user delete one book or all of them, and shows external storage usage. onCreate
 * fills the shared list through getData and passes that same list object to the RecyclerView
 * adapter, so later getData calls clear and refill it in place and resetData only needs
 * notifyDataSetChanged. isDeleteShowing is shared state: the bottom button and the back key change
 * it, and each bind reads it to show or hide the item's delete icon. Each deletion runs
 * removeDownload on an AsyncTask, then onPostExecute reloads the list, posts UpdateSDMemoryEvent
 * and redraws storage usage.
 */
package com.ixleria.english.donutabc.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.MyPicturePookDBControl;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.dialog.ClearDownloadDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadPictureBookActivity extends Activity {
	public static DownloadPictureBookActivity newInstance(String content) {

		DownloadPictureBookActivity fragment = new DownloadPictureBookActivity();
		return fragment;
	}

	@ViewInject(R.id.download_course_bottom_layout)
	private RelativeLayout deleteAllLayout;
	@ViewInject(R.id.download_course_back_btn)
	private Button download_course_back_btn;
	@ViewInject(R.id.download_course_deleteall_btn)
	private Button download_course_deleteall_btn;
	@ViewInject(R.id.gridview_layout)
	private RecyclerView gridView;
	/**
	 * When true, every bound item shows its delete icon and the bottom layout is visible; it is
	 * reset to false in onCreate and by the back key.
	 */
	private boolean isDeleteShowing = false;
	/**
	 * Holds MyPictureBookDBModel entries and is the same instance the adapter reads, so it must be
	 * cleared and refilled, not replaced, while the adapter is in use; onDestroy sets it to null.
	 */
	private List list;
	private Map<String, UnitUIModel> modelMap;
	LayoutInflater myInflater;
	ProgressBar sdcard_ram_progress;
	TextView sdcard_ram_text;
	DownloadCourseGridViewAdapterNew adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_picturebook);
		ViewUtils.inject(this);
		isDeleteShowing = false;
		modelMap = new HashMap<String, UnitUIModel>();
		getData();
		GridLayoutManager mgr = new GridLayoutManager(this, 3);
		gridView.setLayoutManager(mgr);
		// The cast holds because getData creates an ArrayList when list is still null, which it is
		// on the first call.
		adapter = new DownloadCourseGridViewAdapterNew(this,(ArrayList<MyPictureBookDBModel>)list);
		gridView.setAdapter(adapter);
		myInflater = LayoutInflater.from(getApplicationContext());

		// These views are looked up here and used by showRam, which first runs in onResume after
		// onCreate has finished.
		sdcard_ram_progress = (ProgressBar) findViewById(R.id.sdcard_ram_progress);
		sdcard_ram_text = (TextView) findViewById(R.id.sdcard_ram_text);
	}

	@SuppressLint("NewApi")
	private void showRam() {
		long total = AppUtils.getTotalExternalMemorySize();
		long available = AppUtils.getAvailableExternalMemorySize();
		long used = total - available;
		String avaleableStr = Formatter.formatFileSize(App.ctx, available);
		String usedStr = Formatter.formatFileSize(App.ctx, used);
		sdcard_ram_text.setText("SD卡已用空间" + usedStr + "/剩余空间" + avaleableStr);
		// Example: total 32 GB and available 8 GB give used 24 GB and progress 75; when total is 0
		// the quotient is NaN and the int cast below yields 0.
		float progress = (float) used / total * 100;
		Debug.printline("progress:" + progress);
		sdcard_ram_progress.setProgress((int) (progress));
		sdcard_ram_progress.setSecondaryProgress((int) (progress));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves delete mode and consumes the event; only a back press outside delete
		// mode reaches super and closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isDeleteShowing) {
			isDeleteShowing = false;
			deleteAllLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	

	@Override
	protected void onResume() {
		super.onResume();
        // Called on every resume so the storage figures are current when the user returns from
        // elsewhere.
        showRam();
		MobclickAgent.onPageStart("绘本下载管理");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("绘本下载管理");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds list from every picture book in MyPicturePookDBControl, looking up the
	 * "<orderNumber>_img" and "<orderNumber>_audio" download records under clazz 6; for order
	 * number 12 these are "12_img" and "12_audio". Any exception ends the loop, leaving the books
	 * added before it in the list.
	 */
	public void getData() {
		Debug.e("getData=======");
		if (list == null) {
			list = new ArrayList();
		} else {
			list.clear();
		}
		DownloadManager downloadmanager = AppService.getDownloadManager();
		DownLoadDBControl.getInstance();
		MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
		try {
			List<MyPictureBookDBModel> myPictureBookDBModelList = myPicturePookDBControl.getAllPictureBook();
			for (MyPictureBookDBModel myPicturePook:myPictureBookDBModelList){
				Debug.e("for MyPictureBookDBModel" + myPicturePook.getName());
				String type = myPicturePook.getOrderNumber() + "";
				DownloadDBModel imageDownModel = downloadmanager.getDownloadDBControl()
						.getDownloadDBModelByClazzAndType(6, type + "_img");
				DownloadDBModel audioDownModel = downloadmanager.getDownloadDBControl()
						.getDownloadDBModelByClazzAndType(6, type + "_audio");
				// Both records are passed back through isCanDownThisDownloadInfo, and the returned
				// models replace them before the state check; a book missing either record is
				// skipped.
				if (imageDownModel == null || audioDownModel == null) {
					continue;
				}
				imageDownModel = downloadmanager.isCanDownThisDownloadInfo(imageDownModel.getDownloadUrl(),
						6, type + "_img", imageDownModel.getFileName(),
						imageDownModel.getFileSavePath(), imageDownModel.getFileLength());
				audioDownModel = downloadmanager.isCanDownThisDownloadInfo(audioDownModel.getDownloadUrl(),
						6, type + "_audio", audioDownModel.getFileName(),
						audioDownModel.getFileSavePath(), audioDownModel.getFileLength());
				// Both refreshed records must have localstate 5 for the book to be listed, and a
				// book whose isTuiJian is 5 is left out even when both files are done.
				if (imageDownModel.getLocalstate()!= 5|| audioDownModel.getLocalstate()!= 5 ||myPicturePook.getIsTuiJian()==5){
//					绘本的图片或音频没有下载完成不能显示
					continue;
				}
				list.add(myPicturePook);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run on the main thread because it notifies the adapter; the removal tasks call it from
	 * onPostExecute, which runs there. The posted event lets other subscribers of the default
	 * EventBus refresh their storage display.
	 */
	public void resetData() {
		getData();
		adapter.notifyDataSetChanged();
		EventBus.getDefault().post(new UpdateSDMemoryEvent());
	}

	@OnClick({ R.id.download_course_back_btn, R.id.download_course_deleteall_btn, R.id.delete_all })
	public void deleteAll(View v) {
		if (v.getId() == R.id.delete_all) {
			ClearDownloadDialog dialog = new ClearDownloadDialog(this, new ClearDownloadDialog.ClearDownloadCallback() {
				@Override
				public void onClearBtnClicked() {
					removeAllPictureBook();
				}
			},2);
			dialog.show();
		} else if (v.getId() == R.id.download_course_deleteall_btn) {
			isDeleteShowing = !isDeleteShowing;
			if (isDeleteShowing) {
				deleteAllLayout.setVisibility(View.VISIBLE);
			} else {
				deleteAllLayout.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		} else if (v.getId() == R.id.download_course_back_btn) {
			finish();
		}
	}

	/**
	 * Removes the download of every picture book in the database, not only the listed ones, off
	 * the main thread; the spinner is shown in onPreExecute unless the activity is finishing.
	 */
	protected void removeAllPictureBook() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setMessage("删除中...");
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				DownLoadDBControl.getInstance();
				MyPicturePookDBControl myPicturePookDBControl = MyPicturePookDBControl.getInstanc();
				List<MyPictureBookDBModel> myPictureBookDBModelList = myPicturePookDBControl.getAllPictureBook();
				for (MyPictureBookDBModel myPictureBookDBModel:myPictureBookDBModelList){
					// A DbException for one book is printed and the loop goes on with the next
					// book.
					try {
						AppService.getDownloadManager().removeDownload(myPictureBookDBModel);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Returning here also skips dismiss, so the spinner is not touched after onDestroy
				// has cleared adapter.
				if (adapter == null) return;
				dialog.dismiss();

				resetData();
				showRam();
			}

			@Override
			protected void onPreExecute() {
				if (!DownloadPictureBookActivity.this.isFinishing()) {
					VdsAgent.showDialog(dialog);

				}
			}
		}.execute();
	}
	/**
	 * Row holder for the BaseAdapter path; it keeps the model of its current row, and setDBModel
	 * swaps it when a recycled view is rebound so a delete click acts on the book now shown.
	 */
	class DownloaedCourseGriveViewHolder {
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.name)
		TextView name;

		public DownloaedCourseGriveViewHolder(MyPictureBookDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		public void setDBModel(MyPictureBookDBModel downloadDBModel) {
			this.downloadDBModel = downloadDBModel;
		}

		private MyPictureBookDBModel downloadDBModel;

		@OnClick(R.id.delete)
		public void gridItemOnClick(View view) {
			if (view.getId() == R.id.delete) {
				// isShown is false for an INVISIBLE icon, so the removal happens only in delete
				// mode.
				if (view.isShown()) {
					removeCourse();
				}
			}
		}

		// 删除课程
		public void removeCourse() {

			ProgressDialog dialog = new ProgressDialog(DownloadPictureBookActivity.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setMessage("删除中...");
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					DownloadManager downloadManager = AppService.getDownloadManager();

					try {

						downloadManager.removeDownload(downloadDBModel);

					} catch (DbException e) {

						e.printStackTrace();

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (adapter == null) return;
					dialog.dismiss();

					resetData();
					showRam();
				}

				@Override
				protected void onPreExecute() {
					if (!DownloadPictureBookActivity.this.isFinishing()) {
						VdsAgent.showDialog(dialog);
					}

				}
			}.execute();

		}

	}
	/**
	 * BaseAdapter that reads the activity's list directly, inflating download_picturebook_item
	 * once per recycled view and keeping the injected holder in the view's tag.
	 */
	class DownloadCourseGridViewAdapter extends BaseAdapter {


		@Override
		public int getCount() {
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
			// With an empty or null list, convertView is returned unchanged, which may be null.
			if (list != null && list.size() > 0) {
				MyPictureBookDBModel model = (MyPictureBookDBModel) list.get(position);
				DownloaedCourseGriveViewHolder holder = null;
				if (convertView == null) {
					convertView = myInflater.inflate(R.layout.download_picturebook_item, null);
					holder = new DownloaedCourseGriveViewHolder(model);
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (DownloaedCourseGriveViewHolder) convertView.getTag();
					holder.setDBModel(model);
				}
				if (isDeleteShowing) {
					convertView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
				}
				try {
					// A NullPointerException while filling the row is printed and the row is left
					// partly filled.
					holder.name.setText(model.getTitle());
					String savepath = model.getImage();
					if (ImageUtils.isFileExists(savepath)) {
						// The thumbnail is decoded at 300 by 300 only when the file exists;
						// otherwise a recycled view keeps the image it last showed.
						holder.image.setImageBitmap(PhotoUtils.getImageThumbnail(savepath, 300, 300));
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}

	}
	/**
	 * RecyclerView adapter over the ArrayList passed in, which onCreate makes the activity's own
	 * list, so refills by getData appear after notifyDataSetChanged.
	 */
	class DownloadCourseGridViewAdapterNew extends RecyclerView.Adapter<DownloadCourseGridViewAdapterNew.ViewHolder> {

		private Activity activity;
		private ArrayList<MyPictureBookDBModel> myPictureBookDBModels ;

		private DownloadCourseGridViewAdapterNew() {
		}

		public DownloadCourseGridViewAdapterNew(Activity activity,ArrayList<MyPictureBookDBModel> myPictureBookDBModels) {
			this.activity = activity;
			this.myPictureBookDBModels = myPictureBookDBModels;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view =
					LayoutInflater.from(activity).inflate(R.layout.download_picturebook_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			// Child views are looked up once per holder so binding does not repeat findViewById.
			viewHolder.image = (ImageView) view.findViewById(R.id.image);
			viewHolder.name = (TextView) view.findViewById(R.id.name);
			viewHolder.delete = (ImageView) view.findViewById(R.id.delete);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			MyPictureBookDBModel model = myPictureBookDBModels.get(position);
				if (isDeleteShowing) {
				holder.delete.setVisibility(View.VISIBLE);
				} else {
				holder.delete.setVisibility(View.INVISIBLE);
				}
				// The listener is replaced on each bind and captures this position's model, so a
				// recycled holder deletes the book it now shows, and only while its icon is
				// visible.
				holder.delete.setOnClickListener(new View.OnClickListener() {
						@Override
						@Instrumented
						public void onClick(View view) {
							VdsAgent.onClick(this, view);
							if (holder.delete.getVisibility()==View.VISIBLE){
							removeCourse(model);
							}
						}
				});
				try {
				holder.name.setText(model.getTitle());
				String savepath = model.getImage();
				if (ImageUtils.isFileExists(savepath)) {
				// When the image file is missing, a recycled holder keeps the previous book's
				// picture.
				holder.image.setImageBitmap(PhotoUtils.getImageThumbnail(savepath, 300, 300));
				}
				} catch (NullPointerException e) {
				e.printStackTrace();
				}
		}

		@Override
		public int getItemCount() {
			// Returns 0 when the adapter was built with a null list.
			return myPictureBookDBModels == null ? 0 : myPictureBookDBModels.size();
		}

		class ViewHolder extends RecyclerView.ViewHolder {

			ImageView image;
			TextView name;
			ImageView delete;

			public ViewHolder(View itemView) {
				super(itemView);
			}

		}

		// 删除课程
		public void removeCourse(final MyPictureBookDBModel downloadDBModel) {

			// Same flow as the holder's removeCourse: removeDownload for this one book in the
			// background, then reload the list and storage display on the main thread unless
			// onDestroy has cleared adapter.
			ProgressDialog dialog = new ProgressDialog(activity);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.setMessage("删除中...");
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {

					DownloadManager downloadManager = AppService.getDownloadManager();

					try {

						downloadManager.removeDownload(downloadDBModel);

					} catch (DbException e) {

						e.printStackTrace();

					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (adapter == null) return;
					dialog.dismiss();

					resetData();
					showRam();
				}

				@Override
				protected void onPreExecute() {
					if (!DownloadPictureBookActivity.this.isFinishing()) {
						VdsAgent.showDialog(dialog);
					}

				}
			}.execute();

		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fields are cleared after destroy; any removal task still running sees the cleared
		// adapter on completion and skips its refresh.
		gridView = null;
		list = null;
		adapter = null;
		System.gc();
	}
}
