/*
 * Adds nothing to TaskViewPagerAdapter: the list of views goes straight to the parent, so all
 * paging behaviour comes from that class.
 */
package com.ixleria.english.donutabc.collection;

import android.content.Context;
import android.view.View;

import com.ixleria.english.donutabc.task.TaskViewPagerAdapter;

import java.util.List;

/**
 * Pages of MyCollectionActivity: one ready-made view per page, as the coin centre's tabs.
 */
public class CollectionViewPagerAdapter extends TaskViewPagerAdapter {

	public CollectionViewPagerAdapter(Context context, List<View> views) {
		super(context, views);
	}
}
