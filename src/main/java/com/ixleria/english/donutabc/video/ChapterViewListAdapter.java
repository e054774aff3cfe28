/*
 * Wraps a list of ChapterItemData in an ArrayAdapter and keeps the ListView it serves in
 * mListView.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class ChapterViewListAdapter extends ArrayAdapter<ChapterItemData>{

	private ListView mListView;
	
	public ChapterViewListAdapter(Activity activity, List<ChapterItemData> chapterItemDatas, ListView listView) {
		// The 0 resource id gives the superclass no row layout, so row views come from this
		// class's getView override.
		super(activity, 0, chapterItemDatas);
		mListView = listView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Activity context = (Activity) getContext();
		View rowView=convertView;
		
		return rowView;
	}

}
