/*
 * Shows learning themes as pages of a pull-to-refresh ViewPager, with a tab indicator, and loads
 * them ten at a time. getData asks ThemeService for the next batch, and the answer comes back as a
 * ThemeEvent in onEventMainThread, which appends it to groupList; groupList is shared by the pager
 * adapter, the indicator titles and the skip count. Each page's ThemeListHolder fills a grid by
 * chaining video, radio and audio-test queries, then adds the theme itself as a game cell.
 * Clicking a cell opens the matching screen and in most cases marks the cell as looked in
 * SystemSettingHelper, which getView reads back to show the tick.
 */
package com.ixleria.english.donutabc.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.FindCallback;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.download.BaseZipDownDialog;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.game.DonutHtml5Activity;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.radio.xmly.RadioBaseActivity;
import com.ixleria.english.donutabc.service.AudioTestService;
import com.ixleria.english.donutabc.service.RadioXMLYService;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;
import com.ixleria.english.donutabc.ui.vip.MyGridView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.viewpagerindicator.TextPagerAdapter;
import com.viewpagerindicator.TitleTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MoreThemeActivity2 extends BaseActivity {
	@ViewInject(R.id.pull_refresh_viewpager)
	PullToRefreshViewPager pullToRefreshViewPager;
	@ViewInject(R.id.indicator)
	TitleTabPageIndicator indicator;

	/**
	 * All themes loaded so far, in page order. Its size is the skip offset for the next query, so
	 * items must only ever be appended.
	 */
	private List<AVTheme> groupList;
	private LayoutInflater inflater;
	private Dialog loadingDialog;
	ThemeListAdapter mListAdapter;
	protected HeaderLayout headerLayout;
	private int[] myColors = { Color.parseColor("#fe5933"), Color.parseColor("#ff9600"), Color.parseColor("#ffd800"),
			Color.parseColor("#cddb00"), Color.parseColor("#69b84f"), Color.parseColor("#01babc"),
			Color.parseColor("#569cf6") };

	/**
	 * Launcher for callers; starts the activity with no extras.
	 */
	public static void goMoreThemeActivity(Context mContext) {
		Intent intent = new Intent(mContext, MoreThemeActivity2.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moretheme2);
		ViewUtils.inject(this);
		inflater = LayoutInflater.from(this);
		headerLayout = (HeaderLayout) this.findViewById(R.id.headerLayout);
		initHeader("更多主题");

		// initPullToRefresh must run before getData, because it creates groupList and the adapter
		// that onThemeEvent appends to and notifies when the first ThemeEvent arrives.
		initPullToRefresh();
		getData();
	}

	private void initPullToRefresh() {
		groupList = new ArrayList<AVTheme>();

		// A pull loads the next batch. With no network no ThemeEvent will arrive, so the spinner
		// is stopped here instead.
		pullToRefreshViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ViewPager>() {

			@Override
			public void onRefresh(PullToRefreshBase<ViewPager> refreshView) {
				if (NetWorkUtils.theNetIsOK(App.ctx)) {
					getData();
				} else {
					Utils.toast("拉取评论失败！确保网络连接正常再试一次");
					pullToRefreshViewPager.onRefreshComplete();
				}
			}

		});

		mListAdapter = new ThemeListAdapter();

		// Only pulling past the last page triggers a load, which fits the append-only paging.
		pullToRefreshViewPager.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ViewPager actualListView = pullToRefreshViewPager.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(mListAdapter);
		// The indicator is bound to the same ViewPager, so its tabs come from this adapter's page
		// titles and getAttris.
		indicator.setViewPager(actualListView);

	}

	private void initHeader(String title) {
		headerLayout.showTitle(title);
		headerLayout.showLeftImageButton(R.drawable.icon_back1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The load is asynchronous and only sends the request. For example, with 20 themes already
	 * shown, skip is 20 and the query asks for themes 21 to 30.
	 */
	public void getData() {
		int skip = 0;
		if (groupList != null) {
			skip = groupList.size();
		}
		// 每次拉取10条，跳过已经拉取的数据
		ThemeService.getTheme(10, skip);

	}

	/**
	 * 仅在本页面处于前台时处理主题数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(ThemeEvent event) {
		// The check compares against this class's full name as a literal string, so renaming or
		// moving the class makes every event be ignored.
		if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.home.MoreThemeActivity2")) {
			int type = event.getType();
			switch (type) {
			// Only event type 1 carries theme lists for this page; type 2 is a failed query.
			case 1:
				// Appends and refreshes the pager; the list is used without a null check.
				List<AVTheme> adsList = event.getList();
				onThemeEvent(adsList);
				break;
			// Nothing is appended, so the spinner is only stopped.
			case 2:
				pullToRefreshViewPager.onRefreshComplete();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * A non-empty page is appended and both the pager and the tab indicator are notified; the
	 * indicator builds its tabs from the adapter's titles. The refresh spinner is stopped in
	 * both cases.
	 */
	private void onThemeEvent(List<AVTheme> list) {
		// An empty batch means nothing new was returned; the pages stay as they are.
		if (list.size() > 0) {
			groupList.addAll(list);
			mListAdapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			pullToRefreshViewPager.onRefreshComplete();
		} else {
			pullToRefreshViewPager.onRefreshComplete();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 添加新的选项（zip包下载）
	 * 
	 * @param audioTest
	 */
	private void addNewDownload(AVAudioTest audioTest) {
		// The zip name comes from the test's order, e.g. order 3 gives "ti_3.zip" in the download
		// directory. The download manager returns a record for this url. When its local state is 8
		// the game opens at once; in every other state the download dialog opens, and the game
		// starts from the dialog's refresh callback.
		AVFile zipfile = audioTest.getAVFile("zipfile");
		String url = zipfile.getUrl();
		String fileName = "ti_" + audioTest.getInt("order") + ".zip";
		String target = PathUtils.getDownLoadPath() + fileName;
		DownloadManager downloadManager = AppService.getDownloadManager(getApplicationContext());
		DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 3, "" + audioTest.getInt("order"),
				fileName, target, zipfile.getSize());
		if (dbModel.getLocalstate() == 8) {
			Intent intent = new Intent(MoreThemeActivity2.this, AudioTestGameActivity.class);
			intent.putExtra("level", audioTest.getInt("order"));
			intent.putExtra("title", audioTest.getString("name"));
			startActivity(intent);
		} else {
			AudioTestZipDownDialog audioTestZipDownDialog = new AudioTestZipDownDialog(this, dbModel,
					new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

						@Override
						public void refresh(Object object) {
							Intent intent = new Intent(MoreThemeActivity2.this, AudioTestGameActivity.class);
							intent.putExtra("level", audioTest.getInt("order"));
							intent.putExtra("title", audioTest.getString("name"));
							startActivity(intent);
						}

						@Override
						public void cancle() {
						}
					});
			audioTestZipDownDialog.show();
		}

	}

	/**
	 * Opens the base zip dialog first, and continues to the test's own download only from its
	 * refresh callback. If the network check fails, the click does nothing and shows no message.
	 */
	private void openDownBaseZipDialog(final AVAudioTest avAudioTest) {

		boolean isTheNetOk = AppUtils.checkNetWork();
		if (isTheNetOk) {// 前提是网络正常
			BaseZipDownDialog baseZipDownDialog = new BaseZipDownDialog(MoreThemeActivity2.this,
					new BaseZipDownDialog.BaseZipDialogListener() {

						@Override
						public void refresh(Object object) {
							addNewDownload(avAudioTest);
						}

					});

			baseZipDownDialog.show();
		}
	}

	/**
	 * One holder per grid cell view, reused when the view is recycled. getView rebinds avObject,
	 * avTheme and index on each bind, and the click handler reads them.
	 */
	class ThemeGridViewHolder {
		public AVObject avObject;
		public AVTheme avTheme;
		@ViewInject(R.id.moretheme_child_gridview_item_bg)
		ImageView bg;
		@ViewInject(R.id.moretheme_child_gridview_item_fg)
		ImageView fg;
		@ViewInject(R.id.moretheme_child_gridview_item_duigou)
		ImageView duigou;
		@ViewInject(R.id.morethme_chiid_gridview_item)
		ClickImageView clickView;

		public int index;

		@OnClick(R.id.morethme_chiid_gridview_item)
		public void onClick(View view) {
			// The page's theme is stored app-wide before any screen is launched.
			App.getInstance().setCurrentAVTheme(avTheme);
			if (avObject instanceof AVTheme) {
				AVTheme theme = (AVTheme) avObject;
				// The theme's themeGame value is passed to the HTML5 activity as its url extra.
				String id = "-1";
				if (theme != null) {
					id = theme.getString("themeGame");
				}

				Debug.print("oneday ..html5 game");
				Intent intent = new Intent(MoreThemeActivity2.this, DonutHtml5Activity.class);
				intent.putExtra("url", id);
				startActivity(intent);

			} else if (avObject instanceof AVVideo) {
				AVVideo video = (AVVideo) avObject;
				String id = video.getObjectId();
				VideoActivity.goCurrentVideoActivity(MoreThemeActivity2.this, id);

			} else if (avObject instanceof AVRadioXMLY) {

				AVRadioXMLY radio = (AVRadioXMLY) avObject;
				// Online, the radio screen opens for this theme and item. Offline, it plays a
				// bundled raw audio resource instead.
				if (AppUtils.checkNetWork()) {
					String audioId = radio.getObjectId();
					RadioBaseActivity.startRadioActivityByTheme(ctx, avTheme, radio);
				} else {
					int id=R.raw.audio_introduce;
					RadioBaseActivity.startRadioActivityById(ctx,id);
				}

				
			} else if (avObject instanceof AVAudioTest) {

				// When this returns true, the base zip dialog is shown and the early return skips
				// setLooked, so the cell is not ticked.
				if (AppService.getDownloadManager().hasDownBaseZipDown()) {
					openDownBaseZipDialog((AVAudioTest) avObject);
					Debug.printlili();
					return;
				} else {
					addNewDownload((AVAudioTest) avObject);

				}

			}
			// Reached by every branch except the early return above; the tick is set whether or
			// not the launched screen succeeds.
			setLooked();
		}

		/**
		 * 标记为已看过，显示对勾
		 */
		private void setLooked() {

			duigou.setVisibility(View.VISIBLE);
			// The looked key is the theme's order string, parsed as an int, plus the cell
			// position. For example, order "5" and the third cell store (5, 2). A non-numeric
			// order throws NumberFormatException.
			int theme = Integer.parseInt(avTheme.getString("order"));
			SystemSettingHelper.setThemeLooked(App.ctx, theme, index);
		}
	}

	/**
	 * Grid adapter for one theme page. The raw list is the same object ThemeListHolder fills in
	 * its query callbacks, and it mixes four AVObject subclasses.
	 */
	class ThemeGridViewAdapter extends BaseAdapter {
		AVTheme avTheme;
		private List list;
		BitmapUtils bitmapUtils;

		public ThemeGridViewAdapter(AVTheme avTheme, List<Integer> childdata) {
			this.avTheme = avTheme;
			this.list = childdata;
			// Each page's adapter has its own BitmapUtils for loading thumbnails.
			bitmapUtils = new BitmapUtils(MoreThemeActivity2.this);
		}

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

		/**
		 * Views are recycled through the holder tag. The tick is shown or hidden here for every
		 * bound item, so a recycled view does not keep a tick from an earlier item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (list != null && list.size() > 0) {
				ThemeGridViewHolder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.moretheme_child_gridview_item, null);
					holder = new ThemeGridViewHolder();
					ViewUtils.inject(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ThemeGridViewHolder) convertView.getTag();
				}
				// Rebound on every call, so a recycled cell records clicks under the current
				// page's theme.
				holder.avTheme = avTheme;
				if (list.get(position) instanceof AVTheme) {

					AVTheme theme = (AVTheme) list.get(position);
					holder.bg.setBackgroundColor(Color.parseColor("#ffdf00"));
					// Asks for a 300x175 thumbnail of the theme image. The callback sets the
					// bitmap and flags the ClickImageView as loaded; a failed load leaves the view
					// unchanged.
					String imageUrl = theme.getAVFile("themeImage").getThumbnailUrl(true, 300, 175);
					bitmapUtils.display(holder.clickView, imageUrl, new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(bitmap);
							((ClickImageView) container).setLoadCompleted(true);
						}

						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {

						}
					});
					holder.fg.setImageResource(R.drawable.moretheme_item_game);

				} else if (list.get(position) instanceof AVVideo) {
					AVVideo av = (AVVideo) list.get(position);
					// Videos take their thumbnail from the andImagePath file, with the same size
					// and callback as the game cell.
					String imageUrl = av.getAVFile("andImagePath").getThumbnailUrl(true, 300, 175);
					bitmapUtils.display(holder.clickView, imageUrl, new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(bitmap);
							((ClickImageView) container).setLoadCompleted(true);
						}

						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {
						}
					});
					holder.fg.setImageResource(R.drawable.moretheme_item_video);

				} else if (list.get(position) instanceof AVRadioXMLY) {
					AVRadioXMLY xmly = ((AVRadioXMLY) list.get(position));
					// Radio cells use a fixed drawable, with no network image.
					holder.clickView.setImageResource(R.drawable.moretheme_audio_image);
					holder.fg.setImageResource(R.drawable.moretheme_item_audio);

				} else if (list.get(position) instanceof AVAudioTest) {

					// Audio-test cells get a teal background and a thumbnail of their themeImage
					// file.
					holder.bg.setBackgroundColor(Color.parseColor("#1598a9"));
					String imageUrl = ((AVAudioTest) list.get(position)).getAVFile("themeImage").getThumbnailUrl(true,
							300, 175);
					bitmapUtils.display(holder.clickView, imageUrl, new BitmapLoadCallBack<View>() {

						@Override
						public void onLoadCompleted(View container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							((ImageView) container).setImageBitmap(bitmap);
							((ClickImageView) container).setLoadCompleted(true);
						}

						@Override
						public void onLoadFailed(View container, String uri, Drawable drawable) {

						}
					});
					holder.fg.setImageResource(R.drawable.moretheme_item_audiotest);

				}

				// Every item appended by ThemeListHolder is an AVObject subclass, so this cast
				// holds for the list as built.
				holder.avObject = (AVObject) list.get(position);
				holder.index = position;
				// The tick is read back from settings for each position, using the same key scheme
				// as setLooked.
				if (isLooked(position)) {
					holder.duigou.setVisibility(View.VISIBLE);
				} else {
					holder.duigou.setVisibility(View.INVISIBLE);
				}

			}
			return convertView;
		}

		/**
		 * theme 第几期，index 第几个
		 * 
		 * @param item
		 * @return
		 */
		private boolean isLooked(int item) {
			// The same (order, position) key as setLooked, so position order must stay stable
			// between runs for ticks to match.
			int theme = Integer.parseInt(avTheme.getString("order"));
			return SystemSettingHelper.isThemeItemLooked(App.ctx, theme, item);
		}

	}

	/**
	 * One holder per pager page. It owns the page's item list and grid adapter, and fills them
	 * from three chained queries.
	 */
	class ThemeListHolder {
		AVTheme avTheme;
		List list;
		ThemeGridViewAdapter gridViewAdapter;
		@ViewInject(R.id.moretheme_gridview_layout)
		MyGridView groupItemGridView;

		public void setData(final AVTheme avTheme) {
			this.avTheme = avTheme;
			// A fresh list and adapter on every setData, so the grid starts empty until the query
			// chain finishes.
			list = new ArrayList();
			gridViewAdapter = new ThemeGridViewAdapter(avTheme, list);
			groupItemGridView.setAdapter(gridViewAdapter);
			// Each query runs inside the previous callback, so the items end up as videos, then
			// radios, then audio tests, then the theme's game. A failed or null result adds
			// nothing and the chain goes on. For example, 2 videos, 1 radio and no tests give 4
			// cells: video, video, radio, game.
			VideoService.getVadioByTheme(avTheme, new FindCallback<AVVideo>() {

				@Override
				public void done(List<AVVideo> videoList, AVException e) {
					if (e == null && videoList != null) {
						list.addAll(videoList);
					}

					RadioXMLYService.getRadioByTheme(avTheme, new FindCallback<AVRadioXMLY>() {

						@Override
						public void done(List<AVRadioXMLY> radioList, AVException e1) {
							if (e1 == null && radioList != null) {
								list.addAll(radioList);
							}

							AudioTestService.getRadioTestByTheme(avTheme, new FindCallback<AVAudioTest>() {

								@Override
								public void done(List<AVAudioTest> radioList, AVException e1) {
									if (e1 == null && radioList != null) {
										list.addAll(radioList);
									}
									// The game cell is always last, and the grid is notified only
									// once, after every query has answered.
									list.add(avTheme);
									gridViewAdapter.notifyDataSetChanged();
								}
							});

						}
					});
				}
			});

		}

	}

	/**
	 * ViewPager适配器
	 */
	class ThemeListAdapter extends PagerAdapter implements TextPagerAdapter {

		@Override
		public int getCount() {
			return groupList != null ? groupList.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View v, Object obj) {
			// instantiateItem returns the page view itself as its key, so identity comparison is
			// enough.
			return v == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			AVTheme avTheme = groupList.get(position);
			// Pages are not recycled. Each instantiation inflates a new view and starts a new
			// query chain, so a page destroyed and shown again queries once more.
			View convertView = inflater.inflate(R.layout.moretheme_expandablelistview_child_item, null);
			ThemeListHolder holder = new ThemeListHolder();
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
			holder.setData(avTheme);
			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key is the view, so removing it undoes instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public String getName(int index) {

			String name = null;

			// An out-of-range index yields null instead of throwing.
			if (index < groupList.size()) {
				name = groupList.get(index).getString("title");
			}

			return name;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;

			if (position < groupList.size()) {
				// The tab title is the issue number from the theme's order, e.g. order "12" gives
				// "第 12 期".
				String order = groupList.get(position).getString("order");
				String titletemple = "第 %1$s 期";
				title = String.format(titletemple, order);
			}

			return title;
		}

		@Override
		public Bundle getAttris(int i) {

			// Tab styling for the indicator. getDimension returns pixels; width and height are cut
			// to int. The key strings are used as they stand.
			Bundle b = new Bundle();
			b.putFloat("titleTextSize", MoreThemeActivity2.this.getResources()
					.getDimension(R.dimen.moretheme_titleTextSize));
			b.putFloat("namtTextSize", MoreThemeActivity2.this.getResources().getDimension(R.dimen.moretheme_nameTextSize));
			b.putInt("tabViewWidth",
					(int) MoreThemeActivity2.this.getResources().getDimension(R.dimen.moretheme_tabViewWidth));
			b.putInt("tabViewHeight",
					(int) MoreThemeActivity2.this.getResources().getDimension(R.dimen.moretheme_tabViewHeight));
			return b;
		}

	}
}
