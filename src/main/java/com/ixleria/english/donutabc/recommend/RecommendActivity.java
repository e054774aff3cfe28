/*
 * Shows recommended items in two lists, one audio and one video, filled from a single fetch.
 * onCreate injects the views, asks RecommendService for recommendations with this activity's
 * handler, then builds both lists, adapters and list views. When the handler receives
 * MSG_RECOMMENDS_GOT, it splits the delivered list by each item's "type" value and refreshes both
 * adapters. The adapters share the activity's list objects, so refilling those lists and notifying
 * is enough to redraw.
 */
package com.ixleria.english.donutabc.recommend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.RecommendService;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendActivity extends EntryBaseActivity {

	@ViewInject(R.id.recommend_audio_lv)
	private PullToRefreshListView recommend_audio_lv;

	@ViewInject(R.id.recommend_video_lv)
	private PullToRefreshListView recommend_video_lv;

	private RecommendAdapter audio_adapter;
	private RecommendAdapter video_adapter;

	private List<HashMap<String, String>> audio_recommends;
	private List<HashMap<String, String>> video_recommends;

	/**
	 * The what value the handler acts on; any other value is ignored.
	 */
	public static final int MSG_RECOMMENDS_GOT = 1;

	@ViewInject(R.id.recommend_back_btn)
	private Button recommend_back_btn;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECOMMENDS_GOT:
				// Clearing first means a repeated delivery replaces the lists rather than
				// appending duplicates.
				audio_recommends.clear();
				video_recommends.clear();
				@SuppressWarnings("unchecked")
				List<HashMap<String, String>> recommends = (ArrayList<HashMap<String, String>>) msg.obj;
				for (int i = 0; i < recommends.size(); i++) {
					// Each map needs a "type" entry; items typed anything other than "audio" or
					// "video" are left out of both lists.
					if (recommends.get(i).get("type").equals("audio")) {
						audio_recommends.add(recommends.get(i));
					} else if (recommends.get(i).get("type").equals("video")) {
						video_recommends.add(recommends.get(i));
					}
				}
				// The adapters hold these same list objects, so notifying them is what redraws the
				// rows.
				audio_adapter.notifyDataSetChanged();
				video_adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommend);

		ViewUtils.inject(this);

		RecommendService.findRecommend(handler);

		// handleMessage clears and fills these lists, so they must exist before the handler's
		// message is processed.
		audio_recommends = new ArrayList<HashMap<String, String>>();
		video_recommends = new ArrayList<HashMap<String, String>>();

		audio_adapter = new RecommendAdapter(RecommendActivity.this,
				audio_recommends);
		video_adapter = new RecommendAdapter(RecommendActivity.this,
				video_recommends);

		recommend_video_lv.setAdapter(video_adapter);
		recommend_audio_lv.setAdapter(audio_adapter);

		// Pull-to-refresh is turned off; the lists change only when the handler delivers data.
		recommend_audio_lv.setMode(PullToRefreshBase.Mode.DISABLED);
		recommend_video_lv.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * The back button closes this screen.
	 */
	@OnClick({ R.id.recommend_back_btn })
	public void testOnClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_back_btn:
			this.finish();
			break;
		default:
			break;
		}
	}
}
