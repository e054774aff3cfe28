/*
 * Backs a grid of course units for one level. Each cell shows a unit's names, icon and level
 * colors, plus a lock, a mask, a progress wheel and a level bar, all driven by the user's
 * purchases and the unit's download record. getView creates or recycles a GridItemViewHolder101,
 * and the holder re-reads its stored state in checkIntState. A tap goes through gridItemOnClick,
 * which can open the unit, start, pause or resume a download, unzip, or prompt for login or
 * redemption. Download and unzip events reach UnitDownloadRequestCallBack, which redraws the
 * holder through its refresh(), and the adapter's refresh() re-runs checkIntState on every cell
 * inflated so far.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.download.BaseZipDownDialog;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyGridViewAdapter101 extends BaseAdapter {
	/**
	 * Holds every inflated cell view, appended in inflation order, so refresh() can re-run
	 * checkIntState on each holder.
	 */
	List viewList = new ArrayList();
	private Context context;
	private LayoutInflater inflater;
	private List list;
	/**
	 * Color tables that setColors picks from the level index; getView reads both of them with the
	 * unit's 1-based bgid minus one.
	 */
	private int[] bgcolors;
	private int[] bgoutlinecolors;
	/**
	 * Zero-based level position given to the three-argument constructor; it selects the color
	 * tables and nothing else.
	 */
	private int index;
	ChildUnitDBControl childUnitDBControl;

	/**
	 * Sets only the context, inflater and list. getView reads the color tables and updateProgress
	 * reads childUnitDBControl, and only the three-argument constructor fills those.
	 */
	public MyGridViewAdapter101(Context context, List list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public MyGridViewAdapter101(FragmentActivity context, List<UnitUIModel> list, int index) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.index = index;
		this.childUnitDBControl = ChildUnitDBControl.getInstanc();
		setColors();

	}

	private void setColors() {
		// Index 0 to 5 picks the level1 to level6 tables; any other value leaves both arrays null.
		switch (index) {
		case 0:
			bgcolors = CourseRes.level1BGColorIds;
			bgoutlinecolors = CourseRes.level1BGOutLineColorIds;
			break;
		case 1:
			bgcolors = CourseRes.level2BGColorIds;
			bgoutlinecolors = CourseRes.level2BGOutLineColorIds;
			break;
		case 2:
			bgcolors = CourseRes.level3BGColorIds;
			bgoutlinecolors = CourseRes.level3BGOutLineColorIds;
			break;
		case 3:
			bgcolors = CourseRes.level4BGColorIds;
			bgoutlinecolors = CourseRes.level4BGOutLineColorIds;
			break;
		case 4:
			bgcolors = CourseRes.level5BGColorIds;
			bgoutlinecolors = CourseRes.level5BGOutLineColorIds;
			break;
		case 5:
			bgcolors = CourseRes.level6BGColorIds;
			bgoutlinecolors = CourseRes.level6BGOutLineColorIds;
			break;

		default:
			break;
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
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
		GridItemViewHolder101 holder;
		// With a null or empty list nothing is bound, and the given convertView, possibly null, is
		// returned as is.
		if (list != null && list.size() > 0) {

			UnitUIModel unitDBModel = (UnitUIModel) list.get(position);

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.expandablelistview_gridview_child, null);
				// A holder is created only with a new view. Recycled views keep their holder and
				// have the model swapped through updateDBModel and their state re-read.
				holder = new GridItemViewHolder101(unitDBModel);

				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
				// State is read from the download database here and again whenever the view is
				// recycled for another unit.
				holder.checkIntState();
				viewList.add(convertView);
			} else {
				holder = (GridItemViewHolder101) convertView.getTag();
				holder.updateDBModel(unitDBModel);
				holder.checkIntState();
			}

			holder.name_en.setText(unitDBModel.getUnitNameEN());
			holder.name_ch.setText(unitDBModel.getUnitNameCH());
			// getBgid() is 1-based, so a bgid of 3 uses element 2 of both color arrays. That
			// 0-based value is kept in holder.bgid, which later picks the color passed when the
			// unit is opened.
			int index = unitDBModel.getBgid() - 1;
			holder.levelBg0.setColorFilter(bgcolors[index], PorterDuff.Mode.MULTIPLY);
			holder.levelBg1.setColorFilter(bgoutlinecolors[index], PorterDuff.Mode.MULTIPLY);
			Drawable barBackground = holder.levelBar.getBackground();
			barBackground.setColorFilter(bgoutlinecolors[index], PorterDuff.Mode.MULTIPLY);
			holder.bgid = index;

			holder.image.setImageBitmap(PhotoUtils.LoadingBitmapfromAsset(context, unitDBModel.getIcon()));

		}

		return convertView;
	}

	public class GridItemViewHolder101 {
		private UnitUIModel unitDBModel;

		/**
		 * Five segments of the level bar, which updateProgress lights according to the unit's
		 * completed-item count.
		 */
		@ViewInject(R.id.level_bar_item1)
		ImageView baritem1;
		@ViewInject(R.id.level_bar_item2)
		ImageView baritem2;
		@ViewInject(R.id.level_bar_item3)
		ImageView baritem3;
		@ViewInject(R.id.level_bar_item4)
		ImageView baritem4;
		@ViewInject(R.id.level_bar_item5)
		ImageView baritem5;
		/**
		 * Zero-based index into the color arrays, set by getView. firstDownload and the unit-6
		 * mask tap pass bgoutlinecolors[bgid] to the unit screen.
		 */
		int bgid;
		/**
		 * This unit's download record. It stays null until checkIntState or firstDownload looks it
		 * up, and updateDBModel clears it.
		 */
		private DownloadDBModel downloadDBModel;

		@ViewInject(R.id.image)
		ImageView image;

		@ViewInject(R.id.level_bg_0)
		ImageView levelBg0;
		@ViewInject(R.id.level_bg_1)
		ImageView levelBg1;
		@ViewInject(R.id.level_item_lock)
		ImageView lock;

		@ViewInject(R.id.level_mask)
		ImageView mask;

		@ViewInject(R.id.name_ch)
		TextView name_ch;

		@ViewInject(R.id.name_en)
		TextView name_en;
		/**
		 * Its visibility also steers gridItemOnClick: a mask tap while the wheel is hidden goes
		 * straight to unzipping.
		 */
		@ViewInject(R.id.downProgressBar)

		ProgressWheel progress;
		@ViewInject(R.id.unzip_text)
		TextView unZipText;
		@ViewInject(R.id.level_bar)
		LinearLayout levelBar;

		/**
		 * Set by addNewDownload while its network prompt or new download is under way, so repeat
		 * taps do nothing. The dialog's cancel button and the server lookup's done() clear it.
		 */
		boolean downloadlock = false;
		/**
		 * Set while firstDownload's server lookup is pending, so a second tap does not start a
		 * second lookup. Cleared in done().
		 */
		boolean findlock = false;

		public void resume() {

		}

		/**
		 * Runs on a mask tap when no live download handler exists. The record is looked up with
		 * clazz 1 and type "level_unit", so level 2, unit 3 gives "2_3". A complete record whose
		 * file is still in storage either opens the unit (localstate 8) or resumes unzipping. A
		 * partial record, or one missing from storage, resumes downloading. With no record, the
		 * unit is requested from the server.
		 */
		public void firstDownload() {

			int unit = unitDBModel.getUnit();
			int level = unitDBModel.getLevel();
			downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(
					1, level + "_" + unit);
			if (downloadDBModel != null) {
				int intState = downloadDBModel.getLocalstate();
				long downloadProgress = downloadDBModel.getDownloadProgress();
				long filesize = downloadDBModel.getFileLength();
				// The download counts as complete only when the saved byte count equals the file
				// length and that length is positive; a length of 0 goes to resumeDownload.
				if (downloadProgress == filesize && filesize > 0) {
					if (AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel)) {
						if (intState == 8) {
							Intent intent = new Intent(context, UnitItemAcitvity.class);
							intent.putExtra("level", level);
							intent.putExtra("unit", unit);
							intent.putExtra("titleen", unitDBModel.getUnitNameEN());
							intent.putExtra("titlech", unitDBModel.getUnitNameCH());
							intent.putExtra("color", bgoutlinecolors[bgid]);
							context.startActivity(intent);
						} else {
							// 进行解压缩
							AppService.getDownloadManager().resumeUnZip(downloadDBModel,
									new UnitDownloadRequestCallBack(), new WeakReference<Object>(this), true);
						}
					}else{
						// 可以进入下载
						AppService.getDownloadManager().resumeDownload(downloadDBModel,
								new UnitDownloadRequestCallBack(), new WeakReference(this), true);
					}

				} else {
					// 可以进入下载
					AppService.getDownloadManager().resumeDownload(downloadDBModel,
							new UnitDownloadRequestCallBack(), new WeakReference(this), true);
				}
			} else if (!findlock) {
				findlock = true;
				// The lookup is asynchronous and the record is built only when done() runs. A tap
				// before then finds findlock set and starts nothing.
				UnitService.getOneUnitInfoByLevelAndUnit(level, unit, new FindCallback<AVUnit>() {

					@Override
					public void done(List<AVUnit> list, AVException e) {
						// Both locks are cleared before the result is checked, so the next tap can
						// retry even after an error.
						findlock = false;
						downloadlock = false;
						if (e == null) {
							// Takes the first returned unit's zipfile attribute; its URL and size
							// define the file to fetch.
							AVFile zipfile = list.get(0).getAVFile("zipfile");

							String url = zipfile.getUrl();
							// The file name is the text after the last slash of the URL, and the
							// save path is the download directory plus that name.
							String fileName = url.substring(url.lastIndexOf("/") + 1);
							String target = PathUtils.getDownLoadPath() + fileName;
							String type = unitDBModel.getLevel() + "_" + unitDBModel.getUnit();
							long filesize = zipfile.getSize();
							downloadDBModel = new DownloadDBModel();
							downloadDBModel.setFileName(fileName);
							downloadDBModel.setDownloadUrl(url);
							downloadDBModel.setAutoRename(false);
							downloadDBModel.setAutoResume(true);
							downloadDBModel.setType(type);
							downloadDBModel.setClazz(DownloadManager.FILE_TYPE_COURSE);
							downloadDBModel.setFileSavePath(target);

							// 本地文件校验
							File file = new File(target);
							// An existing file is compared with the server size: a shorter file
							// resumes the download, an equal one goes to unzipping, and a longer
							// one starts nothing. When there is no file, addNewDownload starts a
							// new download.
							if (file.exists()) {
								long filedownprogress = file.length();
								if (filedownprogress < filesize) {
									AppService.getDownloadManager().resumeDownload(downloadDBModel,
											new UnitDownloadRequestCallBack(),
											new WeakReference(GridItemViewHolder101.this), false);
								} else if (filedownprogress == filesize) {
									AppService.getDownloadManager().resumeUnZip(downloadDBModel,
											new UnitDownloadRequestCallBack(),
											new WeakReference<Object>(GridItemViewHolder101.this), false);
								}

							} else {
								// 新任务
								addNewDownload();
							}

						} else {
							// On a lookup error only the stack trace is printed; the cell keeps
							// its current look.
							e.printStackTrace();
						}
					}
				});
			}

		}

		/**
		 * Callback-driven redraw from the record's localstate. Nothing is drawn while
		 * downloadDBModel is unset or its handler state is null.
		 */
		public void refresh() {
			if (downloadDBModel == null) {
				return;
			}
			HttpHandler.State state = downloadDBModel.getState();
			if (state != null) {
				int localstate = downloadDBModel.getLocalstate();
				// Each localstate maps to one cell look; values outside -1 to 8 leave the views
				// unchanged.
				switch (localstate) {
				case -1:
					levelBar.setVisibility(View.INVISIBLE);
					break;
				case 0: // 点击下载
				case 1:
					progress.setVisibility(View.VISIBLE);
					mask.setVisibility(View.VISIBLE);
					mask.setImageResource(R.drawable.vip_level_pause);
					unZipText.setText("");
					break;
				case 2: // 下载中
					progress.setVisibility(View.VISIBLE);
					mask.setVisibility(View.VISIBLE);
					mask.setImageResource(R.drawable.vip_level_pause);
					// Progress is bytes done over file length. For example, 450 of 1800 gives
					// 0.25, which shows as "25%" and an arc of 90 of the wheel's 360.
					float percent = (float) downloadDBModel.getDownloadProgress() / (downloadDBModel.getFileLength());
					String percentText = String.format("%.0f%%", (percent * 100));
					progress.setText(percentText);
					float mprogress = percent * 360;
					progress.setProgress((int) mprogress);
					break;
				case 3:
					// 失败UI
					levelBar.setVisibility(View.INVISIBLE);
					progress.setVisibility(View.VISIBLE);
					// Shows the arc reached before the failure but no percentage text, with the
					// resume image on the mask.
					float percent2 = (float) downloadDBModel.getDownloadProgress() / (downloadDBModel.getFileLength());
					float mprogress2 = percent2 * 360;
					progress.setProgress((int) mprogress2);

					unZipText.setTextColor(Color.RED);
					unZipText.setText("下载失败");
					mask.setVisibility(View.VISIBLE);
					mask.setImageResource(R.drawable.vip_level_resume);
					break;
				case 4:
					// 下载已暂停UI
					progress.setVisibility(View.VISIBLE);
					levelBar.setVisibility(View.INVISIBLE);
					mask.setVisibility(View.VISIBLE);
					mask.setImageResource(R.drawable.vip_level_resume);
					break;
				case 5:
					// 可解压状态
					mask.setVisibility(View.VISIBLE);
					mask.setImageResource(R.drawable.vip_level_mask);
					levelBar.setVisibility(View.INVISIBLE);

					break;
				// States 6 and 7 both show the unzipping text; only 6 also hides the wheel.
				case 6:
					// 解压中
					progress.setVisibility(View.INVISIBLE);
					unZipText.setVisibility(View.VISIBLE);
					unZipText.setTextColor(Color.WHITE);
					unZipText.setText("解压中...");
					break;
				case 7:
					// 解压中
					unZipText.setVisibility(View.VISIBLE);
					unZipText.setTextColor(Color.WHITE);
					unZipText.setText("解压中...");
					break;
				// This finished look matches checkIntState's branch for a complete record in
				// localstate 8.
				case 8:
					progress.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					lock.setVisibility(View.GONE);
					levelBar.setVisibility(View.VISIBLE);
					unZipText.setVisibility(View.GONE);
					break;
				default:
					break;
				}

			}
		}

		/**
		 * Holds only the unit model. getView injects the views afterwards with ViewUtils.inject,
		 * so no view field can be used before that.
		 */
		public GridItemViewHolder101(UnitUIModel unitDBModel) {
			this.unitDBModel = unitDBModel;

		}

		/**
		 * Rebuilds the whole cell from stored data: the purchase state sets the lock, then the
		 * download record sets the mask, wheel, texts and level bar. It writes localstate 4, 5 or
		 * -1 back to the database, so later taps and refresh() see the state it derived.
		 */
		public void checkIntState() {
			Debug.printlili();
			int level = unitDBModel.getLevel();
			int unit = unitDBModel.getUnit();
			try {
				// The lock is hidden here only when the user has bought this level. Otherwise it
				// keeps its earlier visibility, from the layout or from the previous unit on a
				// recycled view. A NullPointerException during the lookup shows the lock.
				UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
				if (userDBModel != null) {
					boolean isbuy = userDBModel.isBuyLevel(level);
					if (isbuy) {
						lock.setVisibility(View.GONE);
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				lock.setVisibility(View.VISIBLE);
			}
			// Level 1, unit 1 is always unlocked, whatever the purchase record says.
			if (level == 1 && unit == 1) {
				lock.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
			}

			// For unit 6 no download record is read. When cheackAllUnitComplety returns false the
			// mask and lock are hidden; otherwise the mask shows. gridItemOnClick uses the same
			// test to decide between opening the unit and showing a notice.
			if (unitDBModel.getUnit() == 6) {
				if (!AppService.getUnitManager().cheackAllUnitComplety(unitDBModel.getLevel())) {
					mask.setVisibility(View.INVISIBLE);
					lock.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
				} else {
					mask.setVisibility(View.VISIBLE);
					progress.setVisibility(View.VISIBLE);
				}
				levelBar.setVisibility(View.INVISIBLE);
			} else {
				// Uses the same lookup key as firstDownload: clazz 1 and type "level_unit".
				downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(
						1, level + "_" + unit);

				if (downloadDBModel != null) {
					int intState = downloadDBModel.getLocalstate();
					long downloadProgress = downloadDBModel.getDownloadProgress();
					long filesize = downloadDBModel.getFileLength();
					Debug.printlili(downloadProgress + "/" + filesize);
					// A positive length with a progress of 0 matches neither branch below, so only
					// the storage check afterwards changes the look.
					if (filesize > 0) {
						// Partial download: 300 of 1200 bytes shows "25%" and a 90-degree arc.
						// Without a live handler the record is saved as localstate 4, which
						// stopOrResumeDownload treats as resumable.
						if (downloadProgress > 0 && downloadProgress < filesize) {
							// 可进入继续下载。
							progress.setVisibility(View.VISIBLE);
							float percent = (float) downloadDBModel.getDownloadProgress()
									/ (downloadDBModel.getFileLength());
							String percentText = String.format("%.0f%%", (percent * 100));
							progress.setText(percentText);
							float mprogress = percent * 360;
							progress.setProgress((int) mprogress);
							mask.setVisibility(View.VISIBLE);
							mask.setImageResource(R.drawable.vip_level_resume);
							levelBar.setVisibility(View.GONE);
							unZipText.setVisibility(View.GONE);
							if (downloadDBModel.getHandler() == null) {
								downloadDBModel.setLocalstate(4);
								AppService.getDownloadManager().getDownloadDBControl().saveOrUpdata(downloadDBModel);
							}

						} else if (downloadProgress == filesize) {
							// 准备解压
							if (intState == 8) {
								// Downloaded and unpacked: the level bar replaces the mask, and
								// its segments are filled from the completion count.
								progress.setVisibility(View.GONE);
								mask.setVisibility(View.GONE);
								lock.setVisibility(View.GONE);
								levelBar.setVisibility(View.VISIBLE);
								updateProgress();
							} else {
								// Downloaded but not unpacked: localstate 5 is stored, and hiding
								// the wheel makes the next mask tap go straight to resumeUnZip.
								progress.setVisibility(View.GONE);
								mask.setVisibility(View.VISIBLE);
								lock.setVisibility(View.GONE);
								levelBar.setVisibility(View.GONE);
								unZipText.setVisibility(View.VISIBLE);
								unZipText.setTextColor(Color.WHITE);
								unZipText.setText("点击继续");
								downloadDBModel.setLocalstate(5);
								AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
							}

						}
					} else {
						// A non-positive length marks the record localstate -1. refresh draws that
						// state with the level bar hidden, and stopOrResumeDownload resumes it.
						progress.setVisibility(View.VISIBLE);
						mask.setVisibility(View.VISIBLE);
						lock.setVisibility(View.GONE);
						levelBar.setVisibility(View.GONE);
						downloadDBModel.setLocalstate(-1);
						AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);

					}
					// Runs after every branch above. When the download manager reports the item
					// absent from storage, this check replaces their look with the red "removed
					// locally" text.
					if (!AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel)) {
						mask.setVisibility(View.VISIBLE);
						levelBar.setVisibility(View.GONE);
						progress.setVisibility(View.VISIBLE);
						unZipText.setVisibility(View.VISIBLE);
						unZipText.setTextColor(Color.RED);
						unZipText.setText("本地已移除");
					}
				} else {
					// No record yet: an empty wheel and the mask show, so a mask tap goes through
					// firstDownload.
					levelBar.setVisibility(View.GONE);
					mask.setVisibility(View.VISIBLE);
					progress.setProgress(0);
					progress.setText("");
					progress.setVisibility(View.VISIBLE);
				}
			}

		}

		/**
		 * Called when a view is recycled for another unit. Dropping the record makes the next
		 * checkIntState look up the new unit's record. If none is found, or the unit is 6, it
		 * stays null and refresh() draws nothing.
		 */
		public void updateDBModel(UnitUIModel unitDBModel) {
			this.unitDBModel = unitDBModel;
			downloadDBModel = null;

		}

		/**
		 * The context must be an Activity because of the cast; the dialog's single button only
		 * dismisses it.
		 */
		public void showTitiDialog(String title) {
			AlertDialog dialog = new AlertDialog.Builder((Activity) MyGridViewAdapter101.this.context)
					.setTitle("课程提示").setMessage(title)
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}).create();

			dialog.show();

		}

		/**
		 * Lights bar segments from the completed count in childUnitDBControl, using thresholds 1,
		 * 3, 5, 7 and 9. For example, 6 completed items light the first three segments and darken
		 * the last two.
		 */
		public void updateProgress() {

			int unit = unitDBModel.getUnit();
			int level = unitDBModel.getLevel();
			int progress = MyGridViewAdapter101.this.childUnitDBControl.getCompleteNumByLevelAndUnit(level, unit);

			if (progress >= 1) {
				baritem1.setImageResource(R.drawable.vip_level_bar_item_light);
			} else {
				baritem1.setImageResource(R.drawable.vip_level_bar_item_black);
			}
			if (progress >= 3) {
				baritem2.setImageResource(R.drawable.vip_level_bar_item_light);
			} else {
				baritem2.setImageResource(R.drawable.vip_level_bar_item_black);
			}
			if (progress >= 5) {
				baritem3.setImageResource(R.drawable.vip_level_bar_item_light);
			} else {
				baritem3.setImageResource(R.drawable.vip_level_bar_item_black);
			}
			if (progress >= 7) {
				baritem4.setImageResource(R.drawable.vip_level_bar_item_light);
			} else {
				baritem4.setImageResource(R.drawable.vip_level_bar_item_black);
			}
			if (progress >= 9) {
				baritem5.setImageResource(R.drawable.vip_level_bar_item_light);
			} else {
				baritem5.setImageResource(R.drawable.vip_level_bar_item_black);
			}

		}

		/**
		 * Handles taps on the background, mask and lock. Every tap first needs a signed-in AVUser;
		 * otherwise a login prompt is shown.
		 */
		@OnClick({ R.id.level_bg_0, R.id.level_mask, R.id.level_item_lock })
		public void gridItemOnClick(View view) {
			AVUser user = AVUser.getCurrentUser();
			if (user == null) {
				showloginDialog("还没有登录，登录后进行课程 ^-^!");
			} else {

				// A background tap opens the unit with no download or lock check here. The color
				// comes from FRAGMENT_COLOR by 1-based level, so level 1 uses element 0.
				if (view.getId() == R.id.level_bg_0) {
					// 跳转页面
					Debug.printlili("进入游戏");
					int unit = unitDBModel.getUnit();
					int level = unitDBModel.getLevel();
					Intent intent = new Intent(context, UnitItemAcitvity.class);
					intent.putExtra("level", level);
					intent.putExtra("unit", unit);
					intent.putExtra("titleen", unitDBModel.getUnitNameEN());
					intent.putExtra("titlech", unitDBModel.getUnitNameCH());
					intent.putExtra("color", CourseRes.FRAGMENT_COLOR[level-1]);
					context.startActivity(intent);

				} else if (view.getId() == R.id.level_mask) {
					// 检查下载等问题,
					if (AppService.getDownloadManager().hasDownBaseZipDown()) {
						openDownBaseZipDialog();
						Debug.printlili();
					} else if (progress.getVisibility() == View.VISIBLE) {
						int unit = unitDBModel.getUnit();
						int level = unitDBModel.getLevel();
						Debug.printlili(unit + ":" + level);
						if (unit == 6) {
							// Unit 6 opens only when cheackAllUnitComplety returns false;
							// otherwise a notice dialog shows. When it opens, the mask, lock and
							// wheel are hidden first.
							if (AppService.getUnitManager().cheackAllUnitComplety(unitDBModel.getLevel())) {
								showTitiDialog("学习完本单元前5个课程才能进入复习课程");
							} else {
								mask.setVisibility(View.INVISIBLE);
								lock.setVisibility(View.GONE);
								progress.setVisibility(View.GONE);
								Intent intent = new Intent(context, UnitItemAcitvity.class);
								intent.putExtra("level", level);
								intent.putExtra("unit", unit);
								intent.putExtra("titleen", unitDBModel.getUnitNameEN());
								intent.putExtra("titlech", unitDBModel.getUnitNameCH());
								intent.putExtra("color", bgoutlinecolors[bgid]);
								context.startActivity(intent);
							}
						} else {
							Debug.printlili("下载");
							// No record, or a record with no live handler, restarts through
							// firstDownload; a running handler is paused or resumed according to
							// its localstate.
							if (this.downloadDBModel == null) {
								firstDownload();
							} else if (downloadDBModel.getHandler() == null) {// 上次下载停止 ，重新开始下载流程
								firstDownload();
							} else {
								stopOrResumeDownload();
							}
						}

					} else {
						// 直接进行解压
						AppService.getDownloadManager().resumeUnZip(downloadDBModel,
								new UnitDownloadRequestCallBack(), new WeakReference<Object>(this), true);
						Debug.printlili("解压");
					}
				} else if (view.getId() == R.id.level_item_lock) {
					goDuihuan();

				}
			}

		}

		/**
		 * Tells the user the unit is not owned; confirming opens TaskActivity's earning screen.
		 * The context must be an Activity.
		 */
		private void goDuihuan() {
			AlertDialog dialog = new AlertDialog.Builder((Activity) MyGridViewAdapter101.this.context)
					.setTitle("课程提示").setMessage("还没有拥有本单元，请前往兑换本单元^-^.")
					.setPositiveButton("前往", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							TaskActivity.toTaskEarn((Activity) MyGridViewAdapter101.this.context);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			dialog.show();
		}

		/**
		 * Confirming opens EntryLoginActivity; declining only closes the dialog.
		 */
		public void showloginDialog(String contexts) {
			AlertDialog dialog = new AlertDialog.Builder(context).setTitle("登录提示").setMessage(contexts)
					.setPositiveButton("去登录", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Utils.goActivity(context, EntryLoginActivity.class);

						}
					}).setNegativeButton("下次吧", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();

			dialog.show();
		}

		/**
		 * The base package dialog opens only when AppUtils reports a network; otherwise the tap
		 * does nothing.
		 */
		private void openDownBaseZipDialog() {
			if (AppUtils.checkNetWork()) {
				BaseZipDownDialog baseZipDownDialog = new BaseZipDownDialog(context, null);
				baseZipDownDialog.show();
				Debug.printlili();
			}

		}

		/**
		 * Registers the record built by the server lookup in firstDownload as a new download with
		 * clazz 1, then keeps and updates the record the manager returns. A null return leaves the
		 * old record in place, and any exception is printed and swallowed.
		 */
		private void todoAddNewDownload() {
			DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);
			try {
				String url = downloadDBModel.getDownloadUrl();
				String fileName = downloadDBModel.getFileName();
				String target = downloadDBModel.getFileSavePath();
				String type = downloadDBModel.getType();
				DownloadDBModel downloadDBModelTemp = downloadManager.addNewDownload(url, fileName, target,
						1, type, new UnitDownloadRequestCallBack(), new WeakReference(this));
				if (downloadDBModelTemp != null) {
					downloadDBModel = downloadDBModelTemp;
					downloadManager.getDownloadDBControl().update(downloadDBModel);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

		/**
		 * States -1, 3 and 4 resume and states 0 to 2 stop, so repeated mask taps toggle the
		 * download; states 5 to 8 do nothing here.
		 */
		private void stopOrResumeDownload() {

			int localStae = downloadDBModel.getLocalstate();
			switch (localStae) {
			case -1:
			case 3:
			case 4:
				AppService.getDownloadManager().resumeDownload(downloadDBModel, new UnitDownloadRequestCallBack(),
						new WeakReference(this), true);
				break;
			case 0:
			case 1:
			case 2:
				AppService.getDownloadManager().stopDownload(downloadDBModel);
				break;
			default:
				break;
			}
		}

		/**
		 * Network types 1 to 3 ask for confirmation first, as the dialog warns of carrier charges
		 * without Wi-Fi. Type 4 starts directly and type 0 shows a failure alert. After type 0 or
		 * any other value, downloadlock stays set until the next server lookup's done() clears it.
		 */
		private void addNewDownload() {

			if (!downloadlock) {
				downloadlock = true;
				int networktype = NetWorkUtils.getNetWorkType(context);

				if (networktype == 1
						|| networktype == 2
						|| networktype == 3) {
					AlertDialog dialog = new AlertDialog.Builder(context).setTitle("网络提示")
							.setMessage("当前网络无Wi-Fi,继续使用可能会被运营商收取流量费用")
							.setPositiveButton("继续", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									todoAddNewDownload();

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									downloadlock = false;
								}
							}).create();

					dialog.show();
				} else if (networktype == 0) {
					Utils.alertDialog((Activity) context, "网络访问失败，设置好后在试一次。");
				} else if (networktype == 4) {
					todoAddNewDownload();
				}

			}
		}

	}

	/**
	 * 状态变更ViewHolder数据刷新
	 */
	private class UnitDownloadRequestCallBack extends RequestCallBack<File> {

		/**
		 * userTag must be a WeakReference to a holder, because of the cast. A holder that has
		 * already been collected is skipped.
		 */
		private void refreshGridViewItem() {
			if (userTag != null) {
				WeakReference<GridItemViewHolder101> tag = (WeakReference<GridItemViewHolder101> ) userTag;
				GridItemViewHolder101 holder = tag.get();
				if (holder != null) {
					holder.refresh();
				}
			}
		}

		/**
		 * Every download and unzip event triggers the same redraw. The holder takes its look from
		 * its record's localstate, not from the event arguments.
		 */
		@Override
		public void onStart() {
			refreshGridViewItem();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			refreshGridViewItem();
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			refreshGridViewItem();
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			refreshGridViewItem();
		}

		@Override
		public void onCancelled() {
			refreshGridViewItem();
		}

		@Override
		public void onZipLoading(String name) {
			refreshGridViewItem();
		}

		@Override
		public void onZipStart() {
			refreshGridViewItem();
		}

		@Override
		public void onZipSuccessed() {
			refreshGridViewItem();
		}
	}

	/**
	 * Re-reads state for every view inflated so far, including views now showing other units,
	 * since each holder carries its current unit model.
	 */
	public void refresh() {
		for (int i = 0; i < viewList.size(); i++) {
			View convertView = (View) viewList.get(i);
			if (convertView != null) {
				GridItemViewHolder101 holder = (GridItemViewHolder101) convertView.getTag();
				if (holder != null) {
					holder.checkIntState();
				}
			}
		}
	}

}
