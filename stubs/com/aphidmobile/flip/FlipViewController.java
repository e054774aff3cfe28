// Stand-in for aphidmobile's FlipViewController as forked by the app's maker (not served by any
// registry): shows one adapter page and turns to the next/previous page by a horizontal drag, made
// by touch or by code (setValue = press at x, toNextPage = drag to x, filpEnded = release). The
// handler gets 101 (turned to the next page), 100 (to the previous one), 103 (no next page) or 102
// (no previous page).
package com.aphidmobile.flip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class FlipViewController extends AdapterView<Adapter> {

    public static final int MSG_FLIPPED_PREVIOUS = 100;
    public static final int MSG_FLIPPED_NEXT = 101;
    public static final int MSG_IS_FIRST = 102;
    public static final int MSG_IS_LAST = 103;

    private Adapter adapter;
    private Handler handler;
    private Bitmap.Config animationBitmapFormat = Bitmap.Config.ARGB_8888;
    private boolean flipByTouchEnabled = true;
    private int selection;
    private View current;
    private View other;           // the page being turned to
    private int direction;        // +1 next, -1 previous, 0 none
    private boolean pressed;
    private float downX;
    private float progress;
    private ValueAnimator settle;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPage(Math.min(selection, Math.max(0, adapter.getCount() - 1)));
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public FlipViewController(Context context) {
        this(context, null);
    }

    public FlipViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Kept for the callers; pages are turned as views, not bitmaps. */
    public void setAnimationBitmapFormat(Bitmap.Config format) {
        animationBitmapFormat = format;
    }

    public void setFlipByTouchEnabled(boolean enabled) {
        flipByTouchEnabled = enabled;
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPage(0);
    }

    @Override
    public View getSelectedView() {
        return current;
    }

    @Override
    public int getSelectedItemPosition() {
        return selection;
    }

    @Override
    public void setSelection(int position) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            showPage(position);
        }
    }

    private void showPage(int position) {
        endSettle();
        removeAllViewsInLayout();
        current = null;
        other = null;
        direction = 0;
        selection = position;
        if (adapter != null && position < adapter.getCount()) {
            current = adapter.getView(position, null, this);
            addPage(current, 0);
        }
        requestLayout();
        invalidate();
    }

    private void addPage(View page, int index) {
        LayoutParams lp = page.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        page.setCameraDistance(8000 * getResources().getDisplayMetrics().density);
        addViewInLayout(page, index, lp, true);
        if (getWidth() > 0) {
            page.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            page.layout(0, 0, getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    /** Presses at (x, y): the start of a turn made by code. */
    public void setValue(int x, int y) {
        press(x);
    }

    /** Drags the pressed page to x. */
    public void toNextPage(int x) {
        if (!pressed) {
            press(x);
        }
        drag(x);
    }

    /** Releases the page: the turn completes or springs back. */
    public void filpEnded() {
        if (pressed) {
            release();
        }
    }

    private void press(float x) {
        endSettle();
        pressed = true;
        downX = x;
        progress = 0;
    }

    private void drag(float x) {
        float dx = downX - x;
        int dir = dx > 0 ? 1 : dx < 0 ? -1 : 0;
        if (dir != direction) {
            dropOther();
            direction = dir;
            int target = selection + dir;
            if (dir != 0 && adapter != null && target >= 0 && target < adapter.getCount()) {
                other = adapter.getView(target, null, this);
                // The next page lies under the current one; the previous one comes down on top.
                addPage(other, dir > 0 ? 0 : getChildCount());
            }
        }
        progress = getWidth() > 0 ? Math.min(1f, Math.abs(dx) / getWidth()) : (dx == 0 ? 0 : 1);
        render();
    }

    private void release() {
        pressed = false;
        if (direction == 0) {
            return;
        }
        if (other == null) {
            final int what = direction > 0 ? MSG_IS_LAST : MSG_IS_FIRST;
            direction = 0;
            send(what);
            return;
        }
        final boolean complete = progress * Math.max(1, getWidth()) > touchSlop;
        settle = ValueAnimator.ofFloat(progress, complete ? 1f : 0f);
        settle.setDuration(250);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                render();
            }
        });
        settle.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle = null;
                if (complete) {
                    int dir = direction;
                    View old = current;
                    current = other;
                    other = null;
                    selection += dir;
                    direction = 0;
                    removeViewInLayout(old);
                    resetPage(current);
                    invalidate();
                    send(dir > 0 ? MSG_FLIPPED_NEXT : MSG_FLIPPED_PREVIOUS);
                } else {
                    dropOther();
                    direction = 0;
                }
            }
        });
        settle.start();
    }

    /** Turns the page about its left edge: the current page away (next), or the previous one in. */
    private void render() {
        if (current == null) {
            return;
        }
        // The turn is made by rotating the page views about their left edge, where the aphidmobile
        // library draws the flip with OpenGL from bitmaps of the pages.
        current.setPivotX(0);
        if (direction > 0 && other != null) {
            current.setRotationY(-90f * progress);
        } else if (direction < 0 && other != null) {
            resetPage(current);
            other.setPivotX(0);
            other.setRotationY(-90f * (1 - progress));
        } else {
            current.setRotationY(0);
        }
        invalidate();
    }

    private void resetPage(View page) {
        page.setRotationY(0);
        page.setPivotX(page.getWidth() / 2f);
    }

    private void dropOther() {
        if (other != null) {
            removeViewInLayout(other);
            other = null;
        }
        if (current != null) {
            resetPage(current);
        }
        invalidate();
    }

    private void endSettle() {
        if (settle != null) {
            settle.end();
            settle = null;
        }
    }

    private void send(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!flipByTouchEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                press(ev.getX());
                return false;
            case MotionEvent.ACTION_MOVE:
                return pressed && Math.abs(ev.getX() - downX) > touchSlop;
            default:
                pressed = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!flipByTouchEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                press(ev.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    drag(ev.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    drag(ev.getX());
                    release();
                }
                return true;
            default:
                if (pressed) {
                    pressed = false;
                    progress = 0;
                    dropOther();
                    direction = 0;
                }
                return true;
        }
    }
}
