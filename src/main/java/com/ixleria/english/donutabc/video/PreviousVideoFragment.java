/*
 * Shows past videos in a pull-to-refresh list backed by mData, which is shared with
 * DownloadListAdapter, and fills it from VideoPageEvent callbacks delivered through EventBus.
 * Normal mode asks VideoService for batches of ten and lists every video with a downloaded or
 * not-downloaded label. The manage button switches to management mode, which clears mData,
 * requests the whole table and keeps only files already fully present in the download folder. The
 * clean and delete buttons remove files under external storage. onActivityCreated must run before
 * any click, because it sets the static context and creates mData.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PreviousVideoFragment extends BaseFragment {

	@ViewInject(R.id.previous_video_list_layout)
	private PullToRefreshListView mPullRefreshListView;
	@ViewInject(R.id.previous_video_bottomlayout)
	private View previouVideoBottomLayout;
	@ViewInject(R.id.previous_video_memory)
	private TextView previousMemory;
	@ViewInject(R.id.previous_video_clean_btn)
	private Button cleanBtn;
	@ViewInject(R.id.previous_video_delete_btn)
	private Button deleteBtn;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so VideoPageEvents reach this fragment
	 * only between those two calls.
	 */
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Shown in onActivityCreated and dismissed on the first type 2 event; setting it to null keeps
	 * later events from dismissing it again.
	 */
	private ProgressDialog loadDlg = null;
	List<AVVideo> mVidolist = new LinkedList<AVVideo>();
	/**
	 * Null until initPreviousVideoList runs; the same list is handed to the adapter, so edits show
	 * up after notifyDataSetChanged.
	 */
	private List<DownloadItemData> mData = null;
	/**
	 * When true, row clicks toggle a delete selection instead of opening a video, and a pull does
	 * not load more rows.
	 */
	public boolean mbDisplayDelete = false;
	DownloadListAdapter mAdapter;
	private Button backBtn,manageBtn;
	/**
	 * These statics are assigned in onActivityCreated and stay null before it; mContext is App.ctx
	 * and is used by the memory helpers and the toasts.
	 */
	public static PreviousVideoFragment mSelf;
	public static Context mContext;
	public static Activity parentActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_previous_video,
				container, false);
		// Fills the @ViewInject fields from rootView; cleanBtn and deleteBtn are null until this
		// runs.
		ViewUtils.inject(this, rootView);
		backBtn = (Button) rootView.findViewById(R.id.previous_btn_back);
		manageBtn = (Button) rootView.findViewById(R.id.previous_btn_management);
		// Every button shares the same listener logic, and ClickEvent tells them apart by
		// comparing the view reference.
		backBtn.setOnClickListener(new ClickEvent());
		manageBtn.setOnClickListener(new ClickEvent());
		cleanBtn.setOnClickListener(new ClickEvent());
		deleteBtn.setOnClickListener(new ClickEvent());

		return rootView;
	}

	/**
	 * 获取可用空间
	 * 
	 * @return
	 */
	private String getAvailMemory() {
		// Reads availMem from ActivityManager.MemoryInfo (available RAM, not storage) and formats
		// it into a size string, for example 1.2 GB.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(mContext, mi.availMem);
	}

	/**
	 * 获取总内存
	 * 
	 * @return
	 */
	private String getTotalMemory() {
		String str1 = "/proc/meminfo";// 系统内存信息文件
		String str2;
		String[] arrayOfString;
		long initial_memory = 0;

		try {
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(
					localFileReader, 8192);
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			arrayOfString = str2.split("\\s+");
			for (String num : arrayOfString) {
				Debug.print(num + "\t");
			}
			// The first meminfo line, e.g. "MemTotal: 2048000 kB", splits into ["MemTotal:",
			// "2048000", "kB"]; index 1 times 1024L gives 2097152000 bytes, and the long literal
			// keeps the product from overflowing int.
			initial_memory = Integer.valueOf(arrayOfString[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			localBufferedReader.close();

		} catch (IOException e) {
		}
		// If reading fails, initial_memory stays 0 and the formatted result is a zero size.
		return Formatter.formatFileSize(mContext, initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		parentActivity = getActivity();
		mContext =  App.ctx;
		mSelf = this;
		mbDisplayDelete = false;
		loadDlg = showSpinnerDialog("正在加载视频数据。。。");
		// Must come before getListData, which reads mData.size() and would throw while mData is
		// still null.
		initPreviousVideoList();
		getListData();
		previouVideoBottomLayout.setVisibility(View.GONE);
		manageBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_manage_close));
	}

	public void getListData(){
		// Passes 10 and the current row count, so after two batches the second argument is 20.
		VideoService.getVideoTableWithLimit(10, mData.size());
	}
	
	public void getDonwloadListData()
	{
		// Used on entering management mode, after mData has been cleared, with no limit arguments.
		VideoService.getVideoTableList();
	}
	
	private void initPreviousVideoList() {
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if(!mbDisplayDelete)
						{
							VideoService.getVideoTableWithLimit(10, mData.size());
						}
					}
				});
		// Only pulling at the bottom of the list triggers onRefresh, which loads more rows.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mData = new ArrayList<DownloadItemData>();
		mAdapter = new DownloadListAdapter(parentActivity, mData,
				actualListView);
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Debug.printlili("position" + position);
						Debug.print("position" + position);
						if(mbDisplayDelete)
						{
							// Click positions are one higher than mData indexes, so position 1
							// maps to mData.get(0).
							DownloadItemData downloadItemData = mData.get(position-1);
							downloadItemData.setDeleteSelect(!downloadItemData.getDeleteSelect());
							mAdapter.notifyDataSetChanged();
						}
						else
						{	
							String videoid = mData.get(position-1).getObjId();
							// The cast requires the host activity to be a VideoActivity.
							VideoActivity activity = (VideoActivity) PreviousVideoFragment.this.getActivity();
							activity.goCurrentVideoFragment(videoid);
						}
					}
					
				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		eventBus.register(this);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		eventBus.unregister(this);
	}

	private void initHeader() {
		headerLayout.showTitle("往期video");
		headerLayout.showLeftBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoActivity activity = (VideoActivity) PreviousVideoFragment.this.getActivity();
				activity.goCurrentVideoFragment(activity.videoId);
			}
		});
		headerLayout.showRightTextButton(R.string.previous_head_manage,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mbDisplayDelete = !mbDisplayDelete;
							mAdapter.notifyDataSetChanged();
					}
				});
	}

	/**
	 * EventBus delivers onEventMainThread on the UI thread, so views can be updated here; event
	 * types other than 2 and 7 are ignored.
	 */
	public void onEventMainThread(VideoPageEvent event) {
		int type = event.getType();
		List<AVVideo> list;
		switch (type) {
		case 2:
			list = event.getList();
			onVideoPreviousEvent(list);
			if (loadDlg != null) {
				loadDlg.dismiss();
				loadDlg = null;
			}
			break;
		// Unlike type 2, this branch leaves the loading dialog alone.
		case 7:
			list = event.getList();
			onVideoListPreviousEvent(list);
			break;
		}
	}
	
	/**
	 * Adds a row only when the local file in the download path exists and its length equals the
	 * AVFile size, so files that don't match in size are left out.
	 */
	private void onVideoListPreviousEvent(List<AVVideo> videoList)
	{
		if (videoList.size() > 0) {
			for (int i = 0; i < videoList.size(); i++) {
				AVVideo av = videoList.get(i);
				AVFile videoFile = av.getAVFile("videoPath");
				String fName = av.getString("name");
				String fDescribe = av.getString("describe");
				String fImageUrl = av.getAVFile("andImagePath").getUrl();
				Debug.print("fName is: " + fName + "fDescribe is: "
						+ fDescribe);
				int fChapter = av.getInt("order");
				int fSize = videoFile.getSize();
				Debug.printlili("fSize:" + fSize);
				// Turns any "HTTP" in the URL into lowercase; the same normalised URL is stored as
				// the row URL and later rebuilt into a path by the clean button.
				String fUrl = videoFile.getUrl().replace("HTTP", "http");

				String fObjId = av.getObjectId();
				String url = videoFile.getUrl();
				url = url.replace("HTTP", "http");
				// Keeps only the last path segment: ".../abc.mp4" becomes "abc.mp4".
				url = url.substring(url.lastIndexOf("/") + 1);
				String path = PathUtils.getDownLoadPath();
				path += url;
				File f = new File(path);
				if (f.exists()&&f.length()==fSize) {
					Debug.print("已下载");
					if (mData != null) {
						Debug.print("add data image url is: " + fImageUrl);
						mData.add(new DownloadItemData(fChapter, fName,
								fDescribe, fSize/1024/1024 + "M", "已下载", fUrl, fObjId,fImageUrl,false));
					}

				} else {
					Debug.print("未下载");
				}
			}
			mAdapter.notifyDataSetChanged();
			// Called in both branches so the pull indicator stops even when no rows came back.
			mPullRefreshListView.onRefreshComplete();
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
		Debug.printlili("videoList size:" + videoList.size());
	}

	/**
	 * Lists every video. Downloaded status checks only that a file exists in
	 * PathUtils.getVideoPath(), with no size comparison, and the image uses a 200x100 thumbnail
	 * URL.
	 */
	private void onVideoPreviousEvent(List<AVVideo> videoList) {

		if (videoList.size() > 0) {
			for (int i = 0; i < videoList.size(); i++) {
				AVVideo av = videoList.get(i);
				AVFile videoFile = av.getAVFile("videoPath");
				String fName = av.getString("name");
				String fDescribe = av.getString("describe");
				String fImageUrl = av.getAVFile("andImagePath")
						.getThumbnailUrl(true, 200, 100);
				Debug.print("fName is: " + fName + "fDescribe is: "
						+ fDescribe);
				int fChapter = av.getInt("order");
				int fSize = videoFile.getSize();
				Debug.printlili("fSize:" + fSize);
				String url = videoFile.getUrl();

				String path = PathUtils.getVideoPath();
				path += url.substring(url.lastIndexOf("/") + 1);
				File f = new File(path);
				String fUrl = videoFile.getUrl();
				String fObjId = av.getObjectId();
				if (f.exists()) {
					Debug.print("已下载");
				} else {
					Debug.print("未下载");
				}
				if (mData != null) {
					Debug.print("add data image url is: " + fImageUrl);
					mData.add(new DownloadItemData(fChapter, fName,
							fDescribe, fSize/1024/1024 + "M", f.exists() ? "已下载" : "未下载",fUrl,fObjId,fImageUrl,false));
				}
			}
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
		Debug.printlili("videoList size:" + videoList.size());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageStart("往期视频"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("往期视频");
	}

	
	class ClickEvent implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			if(v==backBtn)
			{
				VideoActivity activity = (VideoActivity) PreviousVideoFragment.this.getActivity();
				activity.goCurrentVideoFragment(activity.videoId);
			}
			else if(v==manageBtn)
			{
				// Both branches clear mData and reload it, swapping between the downloaded-only
				// list and the batched full list.
				mbDisplayDelete = !mbDisplayDelete;
				mAdapter.notifyDataSetChanged();
				if(mbDisplayDelete)
				{
					previouVideoBottomLayout.setVisibility(View.VISIBLE);
					// Shows device RAM from /proc/meminfo and ActivityManager, not storage space.
					previousMemory.setText("总内存:"+getTotalMemory()+" 可用内存:"+getAvailMemory());
					manageBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_manage_open));
					mData.clear();
					mAdapter.notifyDataSetChanged();
					getDonwloadListData();
				}
				else
				{
					previouVideoBottomLayout.setVisibility(View.GONE);
					manageBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.previous_manage_close));
					mData.clear();
					mAdapter.notifyDataSetChanged();
					getListData();
				}
			}
			else if(v==cleanBtn)
			{
				// Deletes, for each listed row, the file at external storage /donut/download/ plus
				// the URL's last segment; mData itself is not changed, so the rows stay listed.
				for(int i=0;i<mData.size();i++)
				{
					String url = mData.get(i).getUrl();
					url = url.replace("HTTP", "http");
					url = url.substring(url.lastIndexOf("/") + 1);
					String path = Environment.getExternalStorageDirectory()
							.getPath();
					path += "/donut/download/";
					path += url;
					File f = new File(path);
					Debug.print("删除路径:"+path);
					if (f.exists()) {
						Debug.print("文件存在！");
						f.delete();
					}
				}
				// The toast appears even if no file existed to delete.
				Toast.makeText(mContext, "已经成功删除所有视频文件！", Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			}
			else if(v==deleteBtn)
			{
				// Takes the static URL last set by CurrentVideoFragment and builds the same
				// download path from it as the clean button does.
				String url = CurrentVideoFragment.mSourceUrl;
				url = url.replace("HTTP", "http");
				url = url.substring(url.lastIndexOf("/") + 1);
				String path = Environment.getExternalStorageDirectory()
						.getPath();
				path += "/donut/download/";
				path += url;
				File f = new File(path);
				if (f.exists()) {
					f.delete();
				}
				Toast.makeText(mContext, "已经成功删除当前播放中的视频文件！", Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			}
		}
		
	}
}
