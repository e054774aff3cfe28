/*
 * Shows a paged list of listening tests fetched from the backend. The first item of the first
 * batch goes into a top panel as the current issue, and the rest fill a pull-up-to-load list.
 * onCreate sets up the list and requests the first batch. AudioTestService answers through the
 * handler, which appends items to the list shared with AudioTestIssueAdapter and advances
 * current_num_of_issues, the offset for the next pull. Tapping the panel or a row checks the
 * download manager for that test's zip: an existing file opens AudioTestGameActivity with the
 * test's order as level, otherwise a download dialog is shown.
 */
package com.ixleria.english.donutabc.audiotest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.service.AudioTestService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 听力练习界面
 */
public class AudioTestActivity extends EntryBaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/** *********************ui************************************ */
	@ViewInject(R.id.test_back_btn)
	private Button test_back_btn;

	@ViewInject(R.id.test_header_tv)
	private TextView test_header_tv;

	@ViewInject(R.id.test_lv)
	private PullToRefreshListView test_lv;
	@ViewInject(R.id.test_current_issue_rl)
	private RelativeLayout test_current_issue_rl;
	@ViewInject(R.id.test_current_issue_download_iv)
	private ImageView test_current_issue_download_iv;
	@ViewInject(R.id.test_current_issue_item_pb)
	private ProgressWheel test_current_issue_item_pb;
	@ViewInject(R.id.test_current_issue_item_mask)
	private ImageView test_current_issue_item_mask;
	@ViewInject(R.id.test_current_issue_collect_iv)
	private ImageView test_current_issue_collect_iv;
	@ViewInject(R.id.test_current_issue_title)
	private TextView test_current_issue_title;
	@ViewInject(R.id.test_current_issue_icon1)
	private ImageView test_current_issue_icon1;
	@ViewInject(R.id.test_current_issue_icon2)
	private ImageView test_current_issue_icon2;
	@ViewInject(R.id.test_current_issue_icon3)
	private ImageView test_current_issue_icon3;

	/** *********************ui************************************ */

	/** *********************other************************************ */
	// 存储当前数据的列表
	List<AVAudioTest> adsList;
	// 适配器
	private AudioTestIssueAdapter adapter;
	// 图片库Bitmap
	private BitmapUtils bitmapUtils;

	/**
	 * Only a level equal to this value is launched by toAudioTestGameActivity.
	 */
	private int pendingLevel = 0;
	/** *********************other************************************ */

	// 消息机制
	public static final int MSG_NOTIFY = 1;
	/**
	 * what codes the handler handles; MSG_NOTIFY carries a List<AVAudioTest> in obj, while
	 * MSG_NOMORE_INFO carries nothing the handler reads.
	 */
	public static final int MSG_NOMORE_INFO = 2;

	// 已加载的期数，默认为0
	private int current_num_of_issues = 0;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper; the
	 * list, adapter and views below are changed only from messages delivered here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY:
				// This local list shadows the field, so the field is reached through
				// AudioTestActivity.this below.
				List<AVAudioTest> adsList = (List<AVAudioTest>) msg.obj;
				// Copies items 1 to size-1 and sets item 0 aside for the top panel; for a batch of
				// 10, indices 1 to 9 are copied.
				List<AVAudioTest> adsList_former = new ArrayList<AVAudioTest>();
				for (int i = 1; i <= adsList.size() - 1; i++) {
					adsList_former.add(adsList.get(i));
				}
				// Only the first batch, arriving while nothing is loaded yet, fills the top panel,
				// and it must hold at least one item since index 0 is read; later batches go into
				// the list whole.
				if (current_num_of_issues == 0) {
					current_video = adsList.get(0);
					AudioTestActivity.this.adsList.addAll(adsList_former);
					test_header_tv.setText(adsList.get(0).getString("title"));
					test_current_issue_title.setText(adsList.get(0).getString(
							"name"));
					bitmapUtils.display(test_current_issue_icon1, adsList.get(0)
							.getAVFile("image1").getUrl());
					bitmapUtils.display(test_current_issue_icon2, adsList.get(0)
							.getAVFile("image2").getUrl());
					bitmapUtils.display(test_current_issue_icon3, adsList.get(0)
							.getAVFile("image3").getUrl());

					// The collect state is looked up asynchronously; until it answers, the icon's
					// tag stays null and taps on the heart do nothing.
					UserService.isCollectThisAudioTest(adsList.get(0),
							new CountCallback() {

								@Override
								public void done(int count, AVException e) {
									if (e == null) {
										if (count > 0) {
											test_current_issue_collect_iv
													.setBackgroundResource(R.drawable.icon_like_pressed);
											test_current_issue_collect_iv
													.setTag(true);
										} else {
											test_current_issue_collect_iv
													.setBackgroundResource(R.drawable.icon_like_normal);
											test_current_issue_collect_iv
													.setTag(false);
										}
									}
								}
							});

				} else {
					AudioTestActivity.this.adsList.addAll(adsList);
				}
				// Counts the panel item too, so after a first batch of 10 (1 in the panel, 9 in
				// the list) the next request passes 10, not 9.
				current_num_of_issues += adsList.size();
				// The adapter holds this same list object, so notifying is enough for new rows to
				// appear; onRefreshComplete then ends the pull-to-load spinner.
				adapter.notifyDataSetChanged();
				test_lv.onRefreshComplete();
				break;
			case MSG_NOMORE_INFO:
				// Ends the spinner even though nothing was added.
				test_lv.onRefreshComplete();
				Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		// Fills the @ViewInject fields and binds the @OnClick method; every view field is null
		// before this call.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(getApplicationContext());
		// Rows live in the inner ListView; the adapter set on it shares adsList, which the handler
		// later appends to.
		ListView actualListView = test_lv.getRefreshableView();
		registerForContextMenu(actualListView);
		adsList = new ArrayList<AVAudioTest>();
		adapter = new AudioTestIssueAdapter(getApplicationContext(), adsList);
		actualListView.setAdapter(adapter);
		// Loading is started only by pulling up at the list's end, matching the labels set below.
		test_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		test_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		test_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在载入...");
		test_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
		test_lv.setOnItemClickListener(this);
		// onRefresh asks for each later page; the first page is requested next with
		// adsList.size(), which is still 0 here.
		test_lv.setOnRefreshListener(this);
		// 以上都是ui和数据初始化
		AudioTestService.findTestItems(handler, 10, adsList.size());
	}

	/**
	 * test_current_issue_item_pb is bound here but has no case below, so a tap on it falls to
	 * default.
	 */
	@OnClick({ R.id.test_back_btn, R.id.test_current_issue_item_pb,
			R.id.test_current_issue_rl, R.id.test_current_issue_collect_iv })
	public void testOnClick(View v) {
		switch (v.getId()) {
		case R.id.test_back_btn:
			finish();
			break;
		case R.id.test_current_issue_rl:
			// current_video is set only when the first batch arrives, so taps before then are
			// ignored.
			if (current_video == null) {
				break;
			}
			AVFile file = current_video.getAVFile("zipfile");
			String url = file.getUrl();
			// The zip is named from the test's order, e.g. order 5 gives ti_5.zip under the
			// download path; the same order is passed to the download manager as a string and
			// later becomes the game level.
			String fileName = "ti_" + current_video.getInt("order") + ".zip";
			String path = PathUtils.getDownLoadPath() + fileName;
			DownloadManager dManager = AppService
					.getDownloadManager(getApplicationContext());
			DownloadDBModel dModel = dManager.isCanDownThisDownloadInfo(url,
					3, ""
							+ current_video.getInt("order"), fileName, path,
					file.getSize());
			if (dModel.getLocalstate() == 8) {
				LogUtil.log.e("toLevel" + current_video.getString("order")
						+ "immediately");
				// 表示文件已经存在，那么直接进入游戏界面
				Intent intent = new Intent(this, AudioTestGameActivity.class);
				intent.putExtra("level", current_video.getInt("order"));
				startActivity(intent);
			} else {
				// The dialog's refresh opens the game at the same level as the immediate path
				// above.
				AudioTestZipDownDialog dialog = new AudioTestZipDownDialog(this,
						dModel,
						new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

							@Override
							public void refresh(Object object) {
								LogUtil.log.e("toLevel"
										+ current_video.getString("order")
										+ "immediately");
								// 下载完成后进入游戏界面
								Intent intent = new Intent(
										AudioTestActivity.this,
										AudioTestGameActivity.class);
								intent.putExtra("level",
										current_video.getInt("order"));
								startActivity(intent);
							}

							@Override
							public void cancle() {
							}
						});
				dialog.show();
			}
			break;
		case R.id.test_current_issue_collect_iv:
			// The tag is the last known collect state; a null tag matches neither branch, so the
			// tap is ignored. The tag and icon change only after the server save succeeds.
			if (test_current_issue_collect_iv.getTag() != null
					&& (Boolean) test_current_issue_collect_iv.getTag()) {
				UserService.setCollectOrDiscollectThisAudioTest(
						current_video, false, new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e == null) {
									test_current_issue_collect_iv.setTag(false);
									test_current_issue_collect_iv
											.setBackgroundResource(R.drawable.icon_like_normal);
								}
							}
						});
			} else if (test_current_issue_collect_iv.getTag() != null
					&& !(Boolean) test_current_issue_collect_iv.getTag()) {
				UserService.setCollectOrDiscollectThisAudioTest(
						current_video, true, new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e == null) {
									test_current_issue_collect_iv.setTag(true);
									test_current_issue_collect_iv
											.setBackgroundResource(R.drawable.icon_like_pressed);
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}

	// 存储一会儿要下载的数据
	private AVAudioTest current_video;

	/**
	 * Download callback that maps progress onto the panel's progress wheel and, once the zip is
	 * unpacked, hands the current test's order to toAudioTestGameActivity.
	 */
	private class AudioTestDownloadCallback extends RequestCallBack<File> {

		@Override
		public void onStart() {
			LogUtil.log.e("开始");
		}

		@Override
		public void onCancelled() {
			LogUtil.log.e("取消");
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogUtil.log.e("成功");
			// Hides the wheel and mask when the download finishes; the game is opened later, from
			// onZipSuccessed.
			test_current_issue_item_pb.setVisibility(View.INVISIBLE);
			test_current_issue_item_mask.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtil.log.e("失败");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			LogUtil.log.e("total==" + total + "current==" + current
					+ "isUploading==" + (isUploading ? "true" : "false"));
			// Progress is scaled to 360, e.g. 250 of 1000 bytes gives 0.25 and a wheel value of
			// 90.
			float _c = Float.valueOf(current) / Float.valueOf(total);
			test_current_issue_item_pb.setProgress((int) (360 * _c));
		}

		@Override
		public void onZipStart() {
			super.onZipStart();
			LogUtil.log.e("开始解压");
		}

		@Override
		public void onZipLoading(String size) {
			super.onZipLoading(size);
			LogUtil.log.e("正在解压");
		}

		@Override
		public void onZipSuccessed() {
			super.onZipSuccessed();
			LogUtil.log.e("成功解压");
			toAudioTestGameActivity(current_video.getInt("order"));
		}

	}

	public void toAudioTestGameActivity(int level) {
		// Other levels are dropped here without starting anything.
		if (level == pendingLevel) {
			LogUtil.log.e("pendingLevel=====" + pendingLevel);
			Intent intent = new Intent(this, AudioTestGameActivity.class);
			intent.putExtra("level", level);
			startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position runs one ahead of adsList, the first row being taken as the list's header:
		// tapping position 1 reads adsList index 0. The rest mirrors the top-panel tap, except
		// that this dialog's refresh does nothing, so a finished download does not open the game
		// from here.
		AVFile file = adsList.get(position - 1).getAVFile("zipfile");
		String url = file.getUrl();
		String fileName = "ti_" + adsList.get(position - 1).getInt("order")
				+ ".zip";
		String path = PathUtils.getDownLoadPath() + fileName;
		DownloadManager dManager = AppService
				.getDownloadManager(getApplicationContext());
		DownloadDBModel dModel = dManager.isCanDownThisDownloadInfo(url,
				3, ""
						+ adsList.get(position - 1).getInt("order"), fileName,
				path, file.getSize());
		if (dModel.getLocalstate() == 8) {
			LogUtil.log
					.e("toLevel" + adsList.get(position - 1).getInt("order")
							+ "immediately");
			// 表示文件已经存在，那么直接进入游戏界面
			Intent intent = new Intent(this, AudioTestGameActivity.class);
			intent.putExtra("level", adsList.get(position - 1).getInt("order"));
			startActivity(intent);
		} else {
			AudioTestZipDownDialog dialog = new AudioTestZipDownDialog(this,
					dModel,
					new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {

						@Override
						public void refresh(Object object) {

						}

						@Override
						public void cancle() {
						}
					});
			dialog.show();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The next page is requested only when the network check passes, from offset
		// current_num_of_issues; the answer comes back through the handler, whose messages end the
		// refresh state.
		if (NetWorkUtils.theNetIsOK(App.ctx)) {

			AudioTestService
					.findTestItems(handler, 10, current_num_of_issues);

		} else {
			Utils.toast("拉取评论失败！确保网络连接正常再试一次");
		}
	}

}
