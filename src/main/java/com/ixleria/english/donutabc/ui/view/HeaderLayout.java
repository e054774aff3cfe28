/*
 * Builds the whole bar in code as a vertical LinearLayout holding one RelativeLayout. It has a
 * centred title, a left ImageButton, and a right slot shared by an ImageButton and a text button.
 * All buttons start GONE, so a screen shows only the ones it turns on. The two right-hand controls
 * share one position, and each right-side show method hides the other one.
 */
package com.ixleria.english.donutabc.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;

/**
 * The app's title bar: a centred title, a left image or back button and a right image or text
 * button. Each part stays hidden until its show* method is called.
 */
public class HeaderLayout extends LinearLayout {

    private RelativeLayout header;
    private TextView title;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView rightText;

    public HeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public HeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private int dp(float v) {
        // Rounds to the nearest pixel: 7dp at density 1.5 is 10.5px, which the +0.5 turns into 11
        // instead of truncating to 10.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        header = new RelativeLayout(context);
        // This is only a minimum, so the bar can grow taller than 48dp for bigger content.
        header.setMinimumHeight(dp(48));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title is centred on the bar itself, whichever buttons are shown.
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(title, tlp);

        leftButton = newImageButton(context);
        RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llp.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(leftButton, llp);

        rightButton = newImageButton(context);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        header.addView(rightButton, rlp);

        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setPadding(dp(12), dp(8), dp(12), dp(8));
        rightText.setVisibility(GONE);
        // Copying rlp gives the text button the same right-edge, vertically centred rules as the
        // right image button.
        header.addView(rightText, new RelativeLayout.LayoutParams(rlp));
    }

    private ImageButton newImageButton(Context context) {
        ImageButton b = new ImageButton(context);
        // The transparent background leaves only the icon visible over the bar's colour.
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setPadding(dp(10), dp(6), dp(10), dp(6));
        b.setVisibility(GONE);
        return b;
    }

    /** The bar itself (callers change its background). */
    public View getHeader() {
        return header;
    }

    public void showTitle(String text) {
        title.setText(text);
        title.setVisibility(VISIBLE);
    }

    public void showLeftImageButton(int drawableRes, View.OnClickListener listener) {
        leftButton.setImageResource(drawableRes);
        leftButton.setOnClickListener(listener);
        // With a null listener the button is made non-clickable and acts as a plain icon.
        leftButton.setClickable(listener != null);
        leftButton.setVisibility(VISIBLE);
    }

    /** A back arrow on the left. */
    public void showLeftBackButton(View.OnClickListener listener) {
        // The icon is fixed; the listener given here replaces any earlier one.
        leftButton.setImageResource(R.drawable.icon_back1);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    public void showRightImageButton(int drawableRes, View.OnClickListener listener) {
        // The text button is hidden first so the shared right slot shows only one control.
        rightText.setVisibility(GONE);
        rightButton.setImageResource(drawableRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
    }

    public void showRightTextButton(int textRes, View.OnClickListener listener) {
        rightButton.setVisibility(GONE);
        // textRes is a string resource id, not the text itself.
        rightText.setText(textRes);
        rightText.setOnClickListener(listener);
        rightText.setVisibility(VISIBLE);
    }
}
