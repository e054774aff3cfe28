// Stand-in for Android-PullToRefresh's PullToRefreshListView (not served by any registry): a ListView
// that can be pulled at its top or bottom, with its pull indicator as the list's first (header) row;
// list calls are forwarded to the inner ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The XML's list attributes (divider, selector...) go to the inner list; id, padding and
        // background stay with this wrapper.
        ListView list = attrs == null ? new ListView(context) : new ListView(context, attrs);
        list.setId(View.NO_ID);
        list.setPadding(0, 0, 0, 0);
        list.setBackground(null);
        list.setVisibility(VISIBLE);
        // The list's first row is the pull indicator, so item positions start at 1 (callers
        // subtract 1 from the clicked position).
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = mRefreshableView;
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = mRefreshableView;
        int count = list.getChildCount();
        if (count == 0) {
            return true;
        }
        return list.getLastVisiblePosition() == list.getCount() - 1
                && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }
}
