/*
 * Serves a fixed list of pre-built page views to a ViewPager. Pages are never created or recycled,
 * only attached to and detached from the container, and each page's key object is the view itself.
 */
package com.ixleria.english.donutabc.task;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The coin centre's tab pages (earn / buy / unlock): one ready-made view per page.
 */
public class TaskViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> views;

    public TaskViewPagerAdapter(Context context, List<View> views) {
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        // A view that still has a parent is returned as it is, because adding a view that already
        // has a parent throws.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
