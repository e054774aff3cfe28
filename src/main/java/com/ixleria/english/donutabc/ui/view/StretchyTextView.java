/*
 * A LinearLayout row for one message that inflates two text views holding the same content plus a
 * date view, and swaps which text view is visible on each click of the row. setContent fills both
 * text views. setMessage supplies the message and context and must be called before the first
 * click. onClick reads the message's type, then either records the message's order in settings or
 * sets its read flag.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVMessage;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;

/**
 * 可展开文本框
 */
public class StretchyTextView extends LinearLayout implements View.OnClickListener {

    private boolean flag = false;
    private int maxLineCount = DEFAULT_MAX_LINE_COUNT;

    /**
     * Null until setMessage; used only as the Context for the settings lookups in onClick.
     */
    private Context ctx;
    private final static int DEFAULT_MAX_LINE_COUNT = 1;
    private TextView contentText, dateTextView;
    private TextView contentText1;
    private AVMessage message = null;

    public StretchyTextView(Context ctx) {
        this(ctx, null);
    }

    public StretchyTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        View contentView = inflate(ctx, R.layout.activity_message_box_child, this);
        contentView.setPadding(0, -1, 0, 0);
        // The row starts collapsed, so the first click calls showAll.
        isShow = false;
        contentText = (TextView) contentView.findViewById(R.id.content_textview);
        contentText1 = (TextView) contentView.findViewById(R.id.content_textview1);
        dateTextView = (TextView) contentView.findViewById(R.id.date_text_view);
        contentView.setOnClickListener(this);
    }

    private InnerRunnable runable;
    private static final int SPREADTEXT_STATE_NONE = 0;
    private static final int SPREADTEXT_STATE_RETRACT = 1;
    private static final int SPREADTEXT_STATE_SPREAD = 2;
    private int mState;


    /**
     * Flips contentText between maxLineCount lines and no limit according to mState: SPREAD
     * collapses to maxLineCount and becomes RETRACT, RETRACT expands and becomes SPREAD, NONE
     * changes nothing.
     */
    class InnerRunnable implements Runnable {

        @Override
        public void run() {
            if (mState == SPREADTEXT_STATE_SPREAD) {
                contentText.setMaxLines(maxLineCount);
                mState = SPREADTEXT_STATE_RETRACT;
            } else if (mState == SPREADTEXT_STATE_RETRACT) {
                contentText.setMaxLines(Integer.MAX_VALUE);
                mState = SPREADTEXT_STATE_SPREAD;
            }
        }
    }

    // 展开、收缩标识
    private boolean isShow;

    /**
     * Expanding swaps views rather than changing line limits, and both views turn grey
     * rgb(113,113,113); hideAll does not restore the colour, so the grey stays after collapsing
     * until setContentTextColor is called.
     */
    private void showAll() {
        contentText.setTextColor(Color.rgb(113, 113, 113));
        contentText1.setTextColor(Color.rgb(113, 113, 113));
        contentText.setVisibility(View.GONE);
        contentText1.setVisibility(View.VISIBLE);
    }

    private void hideAll() {
        contentText.setVisibility(View.VISIBLE);
        contentText1.setVisibility(View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        flag = false;
        // isShow records which view is showing; requestLayout afterwards remeasures the row for
        // the new height.
        if (isShow) {
            isShow = false;
            hideAll();
        } else {
            isShow = true;
            showAll();
        }
        requestLayout();
        // Types 1 and 2 keep a highest-seen order in settings: with order 7 and stored 5 the
        // stored value becomes 7, with order 3 it stays 5. Types 3 and 4 set haveRead once and
        // save in the background, so an already-read message causes no save; other types change
        // nothing.
        int type = message.getInt("type");
        if (type == 1 || type == 2) {
            int order = message.getInt("order");
            int localOrder = SystemSettingHelper.getMessageBoxMaxOrder(ctx);
            if (order > localOrder) {
                SystemSettingHelper.setMessageBoxMaxOrder(ctx, order);
            }

        } else if (type == 3 || type == 4) {
            if (!message.getBoolean("haveRead")) {
                message.put("haveRead", true);
                message.saveInBackground();
            }
        }
    }

    public final void setContent(CharSequence text) {
        Log.d("StretchyTextView", "charSequence"+text);
        // Both views get the same text, so expanding and collapsing only changes which view is
        // shown.
        contentText.setText(text, TextView.BufferType.NORMAL);
        contentText1.setText(text, TextView.BufferType.NORMAL);
        // Resets the line-limit state to SPREAD, so an InnerRunnable run would next collapse
        // contentText to maxLineCount.
        mState = SPREADTEXT_STATE_SPREAD;
        flag = false;
        requestLayout();
    }

    public void setMessage(Context ctx, AVMessage msg) {
        this.message = msg;
        this.ctx = ctx;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setMaxLineCount(int lineCount) {
        maxLineCount = lineCount;
    }

    public void setContentTextColor(int color) {
        contentText.setTextColor(color);
        contentText1.setTextColor(color);
    }

    /**
     * Only contentText changes size here and weight below; contentText1 keeps its layout values.
     */
    public void setContentTextSize(float size) {
        contentText.setTextSize(size);
    }

    public void setDateText(String dataStr) {
        if (null != dateTextView) {
            dateTextView.setText(dataStr);
        }

    }

    public void setContentTextBold() {
        contentText.getPaint().setFakeBoldText(true);
    }

    public void setBottomTextGravity(int gravity) {
    }
}
