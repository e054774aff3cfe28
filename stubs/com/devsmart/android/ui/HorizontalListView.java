// Stand-in for devsmart's HorizontalListView (not served by any registry): an AdapterView that lays its
// items out side by side, keeps only the visible ones attached (recycling the others), scrolls and
// flings sideways and reports taps as item clicks.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures every item once per data set, storing cumulative left edges in itemLefts, then on each
 * layout clamps scrollPos to 0..maxScroll, moves items that left the window into per-view-type
 * scrap lists, and attaches and positions the items now inside it. Drags add the finger delta to
 * scrollPos, and flings run the OverScroller, whose position computeScroll copies back each frame;
 * both end in requestLayout. A data change or a new adapter drops all views and the measurements.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private int[] itemLefts;           // left edge of each item; last entry = total width
    private final SparseArray<View> shown = new SparseArray<View>();
    private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();
    private int scrollPos;
    private final OverScroller scroller;
    private final GestureDetector gestures;
    private boolean dragging;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestures = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            // Long presses do nothing in this stub, so an OnItemLongClickListener is never called,
            // unlike the devsmart view, which passes a long press on an item to it.
            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollPos += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                scroller.fling(scrollPos, 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < shown.size(); i++) {
                    View child = shown.valueAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = shown.keyAt(i);
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public HorizontalListView(Context context) {
        this(context, null);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollPos = 0;
        reset();
    }

    private void reset() {
        for (int i = 0; i < shown.size(); i++) {
            recycle(shown.keyAt(i), shown.valueAt(i));
        }
        shown.clear();
        removeAllViewsInLayout();
        itemLefts = null;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (itemLefts != null && position >= 0 && position < itemLefts.length - 1) {
            scrollPos = itemLefts[position];
            requestLayout();
        }
    }

    private View obtain(int position) {
        List<View> list = scrap.get(adapter.getItemViewType(position));
        View convert = list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
        View view = adapter.getView(position, convert, this);
        LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        int hSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(), lp.height == LayoutParams.MATCH_PARENT
                ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int wSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.setLayoutParams(lp);
        view.measure(wSpec, hSpec);
        return view;
    }

    private void recycle(int position, View view) {
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        List<View> list = scrap.get(type);
        if (list == null) {
            list = new ArrayList<View>();
            scrap.put(type, list);
        }
        list.add(view);
    }

    private int maxScroll() {
        return itemLefts == null ? 0 : Math.max(0, itemLefts[itemLefts.length - 1] - getWidth());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter == null || getHeight() == 0) {
            return;
        }
        int count = adapter.getCount();
        if (itemLefts == null) {
            // Widths are measured once per data set.
            itemLefts = new int[count + 1];
            for (int i = 0; i < count; i++) {
                View v = obtain(i);
                itemLefts[i + 1] = itemLefts[i] + v.getMeasuredWidth();
                recycle(i, v);
            }
        }
        scrollPos = Math.max(0, Math.min(scrollPos, maxScroll()));
        int width = getWidth();
        for (int i = shown.size() - 1; i >= 0; i--) {
            int position = shown.keyAt(i);
            if (itemLefts[position + 1] <= scrollPos || itemLefts[position] >= scrollPos + width) {
                View v = shown.valueAt(i);
                removeViewInLayout(v);
                shown.removeAt(i);
                recycle(position, v);
            }
        }
        for (int position = 0; position < count; position++) {
            if (itemLefts[position + 1] <= scrollPos || itemLefts[position] >= scrollPos + width) {
                continue;
            }
            View v = shown.get(position);
            if (v == null) {
                v = obtain(position);
                addViewInLayout(v, -1, v.getLayoutParams(), true);
                shown.put(position, v);
            }
            int left = itemLefts[position] - scrollPos;
            v.layout(left, 0, left + v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollPos = scroller.getCurrX();
            requestLayout();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children see taps; a drag is taken over by the list.
        gestures.onTouchEvent(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestures.onTouchEvent(ev);
    }
}
