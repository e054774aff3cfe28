/*
 * Binds each AVAudioTest in a list to a row showing title, name, three images and a collect heart.
 * The list is the one passed in, so the activity appends to it and calls notifyDataSetChanged
 * rather than handing over a new list. Rows are recycled through a ViewHolder stored as the view's
 * tag. Each bind starts an asynchronous collect lookup and sets fresh click handlers, and
 * boundItem on the holder lets late callbacks tell that the row now shows another item.
 */
package com.ixleria.english.donutabc.audiotest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class AudioTestIssueAdapter extends BaseAdapter {
	private Context context;
	// 测试接口的内容
	private List<AVAudioTest> adsList;
	// 图片库的Bitmap
	private BitmapUtils bitmapUtils;

	/**
	 * Keeps the caller's list itself, so getCount follows items added later.
	 */
	public AudioTestIssueAdapter(Context context, List<AVAudioTest> adsList) {
		this.context = context;
		this.adsList = adsList;
		int size = adsList.size();
		LogUtil.log.e("adsList.size()" + size);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return adsList.size();
	}

	/**
	 * Returns the position itself, not the list element.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder1;

		// Inflates and looks up the row's views only for a new row; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.test_issue_item, null);
			holder1 = new ViewHolder();
			holder1.title = (TextView) convertView
					.findViewById(R.id.test_issue_item_index_tv);
			holder1.name = (TextView) convertView
					.findViewById(R.id.test_issue_item_title);
			holder1.icon1 = (ImageView) convertView
					.findViewById(R.id.test_issue_item_icon1);
			holder1.icon2 = (ImageView) convertView
					.findViewById(R.id.test_issue_item_icon2);
			holder1.icon3 = (ImageView) convertView
					.findViewById(R.id.test_issue_item_icon3);
			holder1.collectIv = (ImageView) convertView
					.findViewById(R.id.test_issue_item_collect_iv);
			holder1.test_issue_item_download_iv = (ImageView) convertView
					.findViewById(R.id.test_issue_item_download_iv);
			holder1.test_issue_item_mask = (ImageView) convertView
					.findViewById(R.id.test_issue_item_mask);
			holder1.test_issue_item_pb = (ProgressWheel) convertView
					.findViewById(R.id.test_issue_item_pb);
			convertView.setTag(holder1);
		} else {
			holder1 = (ViewHolder) convertView.getTag();
		}
		holder1.title.setText(adsList.get(position).getString("title"));
		holder1.name.setText(adsList.get(position).getString("name"));
		bitmapUtils.display(holder1.icon1, adsList.get(position)
				.getAVFile("image1").getUrl());
		bitmapUtils.display(holder1.icon2, adsList.get(position)
				.getAVFile("image2").getUrl());
		bitmapUtils.display(holder1.icon3, adsList.get(position)
				.getAVFile("image3").getUrl());
		// The collect lookup is asynchronous. If the row view is recycled before it returns, the
		// result is dropped because the row now shows another item.
		final AVAudioTest boundItem = adsList.get(position);
		holder1.boundItem = boundItem;
		UserService.isCollectThisAudioTest(boundItem,
				new CountCallback() {

					@Override
					public void done(int count, AVException e) {
						if (holder1.boundItem != boundItem) {
							return;
						}
						if (e == null) {
							if (count > 0) {
								holder1.collectIv
										.setBackgroundResource(R.drawable.icon_like_pressed);
								holder1.collectIv.setTag(true);
							} else {
								holder1.collectIv
										.setBackgroundResource(R.drawable.icon_like_normal);
								holder1.collectIv.setTag(false);
							}
							// Marks the heart clickable once its state is known.
							holder1.collectIv.setClickable(true);
						}

					}
				});

		holder1.test_issue_item_download_iv
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		// Reads the tag set by the lookup above: null means no answer yet and the tap is ignored,
		// true removes the collect and false adds it. The icon changes only after the save
		// succeeds and the row still shows the same item.
		holder1.collectIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (holder1.collectIv.getTag() != null
						&& (Boolean) holder1.collectIv.getTag()) {
					UserService.setCollectOrDiscollectThisAudioTest(
							adsList.get(position), false, new SaveCallback() {

								@Override
								public void done(AVException e) {
									if (e == null && holder1.boundItem == boundItem) {
										holder1.collectIv.setTag(false);
										holder1.collectIv
												.setBackgroundResource(R.drawable.icon_like_normal);
									}
								}
							});
				} else if (holder1.collectIv.getTag() != null
						&& !(Boolean) holder1.collectIv.getTag()) {
					UserService.setCollectOrDiscollectThisAudioTest(
							adsList.get(position), true, new SaveCallback() {

								@Override
								public void done(AVException e) {
									if (e == null && holder1.boundItem == boundItem) {
										holder1.collectIv.setTag(true);
										holder1.collectIv
												.setBackgroundResource(R.drawable.icon_like_pressed);
									}
								}
							});
				}

			}
		});

		return convertView;
	}

	/**
	 * Per-row view cache; boundItem is the item last bound to the row, compared by reference in
	 * the callbacks.
	 */
	static class ViewHolder {
		TextView title;
		ImageView icon1;
		ImageView icon2;
		ImageView icon3;
		ImageView collectIv;
		TextView name;
		ImageView test_issue_item_download_iv;
		ProgressWheel test_issue_item_pb;
		ImageView test_issue_item_mask;
		AVAudioTest boundItem;
	}
}
