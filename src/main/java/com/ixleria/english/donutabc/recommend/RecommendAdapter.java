/*
 * Draws each recommendation map as a button, coloured by its "type" and labelled with its "name".
 * A click opens a video screen with the item's "sourceid", or for audio hands the whole list and
 * the clicked index to RadioBaseActivity.
 */
package com.ixleria.english.donutabc.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.radio.xmly.RadioBaseActivity;
import com.ixleria.english.donutabc.video.VideoActivity;

import java.util.HashMap;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, String>> recommends;

	/**
	 * Keeps the caller's list by reference, so changes to it show after notifyDataSetChanged.
	 */
	public RecommendAdapter(Context context,
			List<HashMap<String, String>> recommends) {
		this.context = context;
		this.recommends = recommends;
	}

	@Override
	public int getCount() {
		return recommends.size();
	}

	/**
	 * Returns the position itself, not the map.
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
		// Inflates a new view on every call rather than reusing convertView. The layout's root
		// must be a Button for the cast below.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.recommend_item, null);

		Button recommend_item = (Button) convertView;

		if (recommends.get(position).get("type").equals("video")) {
			recommend_item.setBackgroundResource(R.drawable.recommend_orange_bg);
		} else if (recommends.get(position).get("type").equals("audio")) {
			recommend_item.setBackgroundResource(R.drawable.recommend_green_bg);
		}

		recommend_item.setText(recommends.get(position).get("name"));

		recommend_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommends.get(position).get("type").equals("video")) {
					VideoActivity
							.goCurrentVideoActivity(
									context,
									recommends.get(position).get("sourceid"));
				} else if (recommends.get(position).get("type").equals("audio")) {
					// The static list is set before starting, so the index passed next points into
					// this same list.
					RadioBaseActivity.recommends = recommends;
					RadioBaseActivity.startRadioActivityByRecommendIndex(
							context, position);
				}
			}
		});
		return convertView;
	}

}
