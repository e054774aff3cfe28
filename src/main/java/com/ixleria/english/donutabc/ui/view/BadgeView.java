/*
 * Builds a TextView styled as a rounded red pill and inserts it into the target's parent so it
 * sits over the target. attach rewires the view tree once, at construction. applyPosition then
 * turns the POSITION_* value into FrameLayout gravity or RelativeLayout alignment rules, depending
 * on which kind of parent holds the badge.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small round label (count or "!") drawn over a corner of a target view. It starts hidden;
 * show() and hide() toggle it. Positions: 1 top left, 2 top right, 3 bottom left,
 * 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private View target;
    private int position = POSITION_TOP_RIGHT;
    /**
     * The drawable is kept as a field so setBadgeBackgroundColor recolours the same drawable the
     * view already uses.
     */
    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context) {
        // The cast picks the View constructor, because a bare null would be ambiguous with the
        // AttributeSet constructor. The result is a badge with no target.
        this(context, (View) null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeView(Context context, View target) {
        super(context);
        init();
        if (target != null) {
            attach(target);
        }
    }

    private void init() {
        float dp = getResources().getDisplayMetrics().density;
        background.setShape(GradientDrawable.RECTANGLE);
        // At the 16dp minimum size, an 8dp radius rounds a short badge into a circle; wider text
        // stretches it into a pill.
        background.setCornerRadius(8 * dp);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * dp));
        setMinHeight((int) (16 * dp));
        setPadding((int) (5 * dp), 0, (int) (5 * dp), 0);
        setVisibility(View.GONE);
    }

    /** Puts the badge beside the target: a sibling in a RelativeLayout, else both in a frame. */
    private void attach(View target) {
        this.target = target;
        ViewGroup parent = (ViewGroup) target.getParent();
        // If the target isn't in a layout yet, it is still stored but the badge isn't inserted
        // anywhere.
        if (parent == null) {
            return;
        }
        // RelativeLayout alignment rules need the target's id. A target without an id takes the
        // frame path even inside a RelativeLayout.
        if (parent instanceof RelativeLayout && target.getId() != View.NO_ID) {
            // The badge is inserted right after the target, so it comes later in child order and
            // draws over it.
            parent.addView(this, parent.indexOfChild(target) + 1,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            // The target's old LayoutParams and index are reused for the new frame, so the frame
            // takes the target's place. The target then fills the frame, and the badge is layered
            // on top of it.
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(getContext());
            frame.setClipChildren(false);
            parent.addView(frame, index, lp);
            frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        applyPosition();
    }

    private void applyPosition() {
        // Called only once the badge has layout params. A badge whose parent is neither kind keeps
        // its params unchanged.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp instanceof FrameLayout.LayoutParams) {
            int g;
            switch (position) {
                case POSITION_TOP_LEFT: g = Gravity.TOP | Gravity.LEFT; break;
                case POSITION_BOTTOM_LEFT: g = Gravity.BOTTOM | Gravity.LEFT; break;
                case POSITION_BOTTOM_RIGHT: g = Gravity.BOTTOM | Gravity.RIGHT; break;
                case POSITION_CENTER: g = Gravity.CENTER; break;
                // Unknown position values fall back to top right, the default.
                default: g = Gravity.TOP | Gravity.RIGHT;
            }
            ((FrameLayout.LayoutParams) lp).gravity = g;
        } else if (lp instanceof RelativeLayout.LayoutParams && target != null) {
            // Fresh params are built each time so rules from an earlier position don't linger. For
            // example, moving from top right to bottom left replaces ALIGN_TOP and ALIGN_RIGHT
            // with ALIGN_BOTTOM and ALIGN_LEFT.
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(lp.width, lp.height);
            int id = target.getId();
            boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
            boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
            if (position == POSITION_CENTER) {
                rl.addRule(RelativeLayout.ALIGN_TOP, id);
                rl.addRule(RelativeLayout.ALIGN_LEFT, id);
            } else {
                rl.addRule(top ? RelativeLayout.ALIGN_TOP : RelativeLayout.ALIGN_BOTTOM, id);
                rl.addRule(left ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT, id);
            }
            lp = rl;
        }
        setLayoutParams(lp);
    }

    public void setBadgePosition(int position) {
        this.position = position;
        // A badge with no target has no params, so only the value is stored.
        if (getLayoutParams() != null) {
            applyPosition();
        }
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // bringToFront moves the badge to the end of its siblings so it draws above the target.
        bringToFront();
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
