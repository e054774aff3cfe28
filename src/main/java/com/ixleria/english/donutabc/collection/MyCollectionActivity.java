/*
 * Shows the user's saved videos, radio items and listening tests on three swipeable pages. Each
 * page holds a pull-up list backed by its own CollectionListViewAdapter and an AVObject list this
 * activity owns. UserService queries post their results to the shared handler, keyed by message
 * type. The handler appends each batch to the matching list, then redraws and ends that list's
 * refresh. Tab images switch pages, and onPageSelected brings the selected tab's image to the
 * front of the tab bar.
 */
package com.ixleria.english.donutabc.collection;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVAudio;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.radio.xmly.RadioBaseActivity;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends EntryBaseActivity implements ViewPager.OnPageChangeListener{
	@ViewInject(R.id.collect_back_btn)
	private ImageButton collect_back_btn;
	@ViewInject(R.id.collect_vp)
	private ViewPager collect_vp;

	@ViewInject(R.id.collect_tab_rl)
	private RelativeLayout collect_tab_rl;

	@ViewInject(R.id.collect_tab_video_iv)
	private ImageView collect_tab_video_iv;
	@ViewInject(R.id.collect_tab_audio_iv)
	private ImageView collect_tab_audio_iv;
	@ViewInject(R.id.collect_tab_audiotest_iv)
	private ImageView collect_tab_audiotest_iv;

	private TextView collect_tab_video_tv;
	private TextView collect_tab_audio_tv;
	private TextView collect_tab_audiotest_tv;

	private PullToRefreshListView collect_video_lv;
	private PullToRefreshListView collect_audio_lv;
	private PullToRefreshListView collect_audiotest_lv;

	private CollectionListViewAdapter collect_video_adapter;
	private CollectionListViewAdapter collect_audio_adapter;
	private CollectionListViewAdapter collect_audiotest_adapter;

	/**
	 * Each list is shared with its adapter, which removes items when they are unsaved; the handler
	 * only appends to it.
	 */
	private ArrayList<AVObject> videos;
	private ArrayList<AVObject> audios;
	private ArrayList<AVObject> audiotests;

	public final static int MSG_COLLECT_VIDEO = 1;
	public final static int MSG_COLLECT_AUDIO = 2;
	public final static int MSG_COLLECT_AUDIOTEST = 3;
	public final static int MSG_COLLECT_AUDIOXMLY = 4;

	/**
	 * Runs on the main thread, which allows the list and adapter changes below. Every branch ends
	 * the matching list's refresh, also when the batch is null or empty, so the loading footer
	 * never stays open.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// MSG_COLLECT_AUDIO and MSG_COLLECT_AUDIOXMLY both fill the audio page; only the XMLY
			// query is started in this activity.
			case MSG_COLLECT_AUDIO:
				List<AVAudio> audios_new = (List<AVAudio>) msg.obj;
				if (audios_new == null || audios_new.size() < 1) {
					Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_LONG).show();
					collect_audio_lv.onRefreshComplete();
				} else {
					// The cast to List<AVAudio> is unchecked; addAll into the AVObject list still
					// works because the elements are AVObject instances.
					audios.addAll(audios_new);
					collect_audio_adapter.notifyDataSetChanged();
					collect_audio_lv.onRefreshComplete();
				}
				break;
			case MSG_COLLECT_AUDIOTEST:
				List<AVAudioTest> audiotests_new = (List<AVAudioTest>) msg.obj;
				if (audiotests_new == null || audiotests_new.size() < 1) {
					Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_LONG).show();
					collect_audiotest_lv.onRefreshComplete();
				} else {
					audiotests.addAll(audiotests_new);
					collect_audiotest_adapter.notifyDataSetChanged();
					collect_audiotest_lv.onRefreshComplete();
				}
				break;
			case MSG_COLLECT_VIDEO:
				List<AVVideo> videos_new = (List<AVVideo>) msg.obj;
				if (videos_new == null || videos_new.size() < 1) {
					Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_LONG).show();
					collect_video_lv.onRefreshComplete();
				} else {
					videos.addAll(videos_new);
					collect_video_adapter.notifyDataSetChanged();
					collect_video_lv.onRefreshComplete();
				}
				break;
			case MSG_COLLECT_AUDIOXMLY:
				List<AVRadioXMLY> audiosxmly_new = (List<AVRadioXMLY>) msg.obj;
				if (audiosxmly_new == null || audiosxmly_new.size() < 1) {
					Toast.makeText(getApplicationContext(), "没有更多内容了", Toast.LENGTH_LONG).show();
					collect_audio_lv.onRefreshComplete();
				} else {
					audios.addAll(audiosxmly_new);
					collect_audio_adapter.notifyDataSetChanged();
					collect_audio_lv.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One background color per page, picked by the page index 0, 1 or 2 in onCreate.
	 */
	private int[] colors = {Color.parseColor("#FB5A3C"),Color.parseColor("#7FC325"),Color.parseColor("#21C4C6") };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		// Must follow setContentView, because injection finds the @ViewInject views and binds the
		// @OnClick method in the layout just set.
		ViewUtils.inject(MyCollectionActivity.this);;
		List<View> views = new ArrayList<View>();
		// All pages come from one layout; each page shows only its own tab label, and index 0, 1
		// and 2 mean video, audio and listening test. testOnClick and onPageSelected follow the
		// same order.
		for (int i = 0; i < 3; i++) {
			View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.collect_viewpager_item, null);
			view.setBackgroundColor(colors[i]);
			if(i==0){
				collect_tab_video_tv = (TextView) view.findViewById(R.id.collect_tab_video_tv);
				collect_tab_video_tv.setVisibility(View.VISIBLE);
				collect_video_lv = (PullToRefreshListView) view.findViewById(R.id.collect_lv);
				views.add(view);
			}else if(i==1){
				collect_tab_audio_tv = (TextView) view.findViewById(R.id.collect_tab_audio_tv);
				collect_tab_audio_tv.setVisibility(View.VISIBLE);
				collect_audio_lv = (PullToRefreshListView) view.findViewById(R.id.collect_lv);
				views.add(view);
			}else if(i==2){
				collect_tab_audiotest_tv = (TextView) view.findViewById(R.id.collect_tab_audiotest_tv);
				collect_tab_audiotest_tv.setVisibility(View.VISIBLE);
				collect_audiotest_lv = (PullToRefreshListView) view.findViewById(R.id.collect_lv);
				views.add(view);
			}
		}
		collect_vp.setAdapter(new CollectionViewPagerAdapter(getApplicationContext(), views));
		collect_vp.setOnPageChangeListener(this);

		videos = new ArrayList<AVObject>();
		audios = new ArrayList<AVObject>();
		audiotests = new ArrayList<AVObject>();
		// Each adapter gets the very list the handler appends to, so a notifyDataSetChanged after
		// addAll is enough to show new rows.
		collect_video_adapter = new CollectionListViewAdapter(getApplicationContext(), videos, CollectionListViewAdapter.TYPE_VIDEO);
		collect_audio_adapter = new CollectionListViewAdapter(getApplicationContext(), audios, CollectionListViewAdapter.TYPE_AUDIO);
		collect_audiotest_adapter = new CollectionListViewAdapter(getApplicationContext(), audiotests, CollectionListViewAdapter.TYPE_AUDIOTEST);

		collect_audio_lv.setAdapter(collect_audio_adapter);
		collect_audiotest_lv.setAdapter(collect_audiotest_adapter);
		collect_video_lv.setAdapter(collect_video_adapter);

		// Pull-up only: a gesture loads more items at the end and never reloads from the start.
		collect_audio_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		collect_audiotest_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		collect_video_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		collect_audio_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 上拉刷新
		collect_audio_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 正在加载
		collect_audio_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// 放开刷新

		collect_audiotest_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 上拉刷新
		collect_audiotest_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 正在加载
		collect_audiotest_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// 放开刷新

		collect_video_lv.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 上拉刷新
		collect_video_lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入...");// 正在加载
		collect_video_lv.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");// 放开刷新

		collect_audio_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Passes the count already loaded and a batch size of 10, so each pull asks for
				// items after the ones shown; results come back through handler as
				// MSG_COLLECT_AUDIOXMLY.
				UserService.findCollectAudioXMLY(handler,audios.size(), 10, 1, 0, 0, 0);
			}
		});
		collect_audiotest_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				UserService.findCollectAudioTest(handler,audiotests.size(), 10);
			}
		});
		collect_video_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				UserService.findCollectVideo(handler,videos.size(),10);
			}
		});
		// Opens the clicked video by its object id.
		collect_video_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtil.log.e("collect_video_lv==="+position);
				// The click position is one higher than the list index here, so the row at
				// position 1 maps to videos.get(0).
				VideoActivity.goCurrentVideoActivity(MyCollectionActivity.this, videos.get(position-1).getObjectId());
			}
		});

		collect_audio_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The object id uses the shifted index, but the raw, unshifted position is passed
				// as the last argument.
				RadioBaseActivity.startRadioActivityByURI(MyCollectionActivity.this, audios.get(position-1).getObjectId(),position);
			}
		});

		collect_audiotest_lv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// First loads start with an offset of 0, since the lists were just created empty; they run
		// after the listeners are set, so the replies find adapters ready.
		UserService.findCollectVideo(handler, videos.size(),10);
		UserService.findCollectAudioXMLY(handler, audios.size(), 10, 1, 0, 0, 0);
		UserService.findCollectAudioTest(handler, audiotests.size(),10);
	}

	/**
	 * Handles the back button and the three tab images; tab indices match the page order built in
	 * onCreate.
	 */
	@OnClick(value = {R.id.collect_back_btn, R.id.collect_tab_video_iv,
			R.id.collect_tab_audio_iv ,R.id.collect_tab_audiotest_iv})
	public void testOnClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back_btn:
			finish();
			break;
		case R.id.collect_tab_video_iv:
			collect_vp.setCurrentItem(0,true);
			break;
		case R.id.collect_tab_audio_iv:
			collect_vp.setCurrentItem(1,true);
			break;
		case R.id.collect_tab_audiotest_iv:
			collect_vp.setCurrentItem(2,true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Removing the selected tab image and adding it back makes it the last child of
	 * collect_tab_rl, so it draws above the other tab images. Its layout params stay attached to
	 * the view, so its place in the bar does not change.
	 */
	@Override
	public void onPageSelected(int arg0) {
		RelativeLayout.LayoutParams layoutParams;
		switch (arg0) {
		case 0:
			layoutParams = (android.widget.RelativeLayout.LayoutParams) collect_tab_video_iv.getLayoutParams();
			collect_tab_rl.removeView(collect_tab_video_iv);
			collect_tab_rl.addView(collect_tab_video_iv);
			break;
		case 1:
			layoutParams = (android.widget.RelativeLayout.LayoutParams) collect_tab_audio_iv.getLayoutParams();
			collect_tab_rl.removeView(collect_tab_audio_iv);
			collect_tab_rl.addView(collect_tab_audio_iv);
			break;
		case 2:
			layoutParams = (android.widget.RelativeLayout.LayoutParams) collect_tab_audiotest_iv.getLayoutParams();
			collect_tab_rl.removeView(collect_tab_audiotest_iv);
			collect_tab_rl.addView(collect_tab_audiotest_iv);
			break;
		default:
			break;
		}
	}
}
