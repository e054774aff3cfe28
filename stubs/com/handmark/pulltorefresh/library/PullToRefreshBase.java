// Stand-in for Android-PullToRefresh's PullToRefreshBase (not served by any registry): a LinearLayout
// wrapping the refreshable view between a header and a footer; dragging past the threshold at the
// start/end (as the mode allows) shows the refreshing header/footer and calls the OnRefreshListener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, MANUAL_REFRESH_ONLY
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2f;

    T mRefreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private boolean pullFromStart;
    private float downPos;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(isHorizontal() ? HORIZONTAL : VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(header, edgeParams());
        LayoutParams lp = isHorizontal() ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        addView(mRefreshableView, lp);
        addView(footer, edgeParams());
        setEdge(header, 0);
        setEdge(footer, 0);
    }

    private LayoutParams edgeParams() {
        return isHorizontal() ? new LayoutParams(0, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Horizontal views (pagers) are pulled sideways. */
    protected boolean isHorizontal() {
        return false;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.setRefreshingLabel(label);
                if (includeEnd) footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }
        };
    }

    public final void onRefreshComplete() {
        refreshing = false;
        setEdge(header, 0);
        setEdge(footer, 0);
    }

    private void startRefreshing(boolean fromStart) {
        refreshing = true;
        LoadingLayout edge = fromStart ? header : footer;
        setEdge(fromStart ? footer : header, 0);
        edge.refreshing();
        setEdge(edge, threshold);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setEdge(LoadingLayout edge, int size) {
        LayoutParams lp = (LayoutParams) edge.getLayoutParams();
        if (isHorizontal()) {
            lp.width = size;
        } else {
            lp.height = size;
        }
        edge.setLayoutParams(lp);
        edge.setVisibility(size > 0 ? VISIBLE : GONE);
    }

    private boolean canPull() {
        return mode == Mode.PULL_FROM_START || mode == Mode.PULL_FROM_END;
    }

    private float pos(MotionEvent ev) {
        return isHorizontal() ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || !canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = pos(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float diff = pos(ev) - downPos;
                if (diff > touchSlop && mode == Mode.PULL_FROM_START && isReadyForPullStart()) {
                    dragging = true;
                    pullFromStart = true;
                } else if (diff < -touchSlop && mode == Mode.PULL_FROM_END && isReadyForPullEnd()) {
                    dragging = true;
                    pullFromStart = false;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            // Touches no child took (e.g. on an empty list) can start a pull too.
            onInterceptTouchEvent(ev);
            if (!dragging) {
                return ev.getActionMasked() == MotionEvent.ACTION_DOWN && !refreshing && canPull();
            }
        }
        float pulled = Math.max(0, (pullFromStart ? 1 : -1) * (pos(ev) - downPos)) / FRICTION;
        LoadingLayout edge = pullFromStart ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                edge.pull(pulled >= threshold);
                setEdge(edge, (int) pulled);
                return true;
            case MotionEvent.ACTION_UP:
                dragging = false;
                if (pulled >= threshold) {
                    startRefreshing(pullFromStart);
                } else {
                    setEdge(edge, 0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setEdge(edge, 0);
                return true;
            default:
                return true;
        }
    }
}
