// Stand-in for the app maker's TextTabPageIndicator of its ViewPagerIndicator fork (not served by any
// registry): one text tab a page showing the adapter's page title.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextTabPageIndicator extends TabPageIndicatorBase {

    public TextTabPageIndicator(Context context) {
        super(context);
    }

    public TextTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int index) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(adapter.getPageTitle(index));
        if (adapter instanceof IconPagerAdapter && ((IconPagerAdapter) adapter).getLayoutParam(index) != null) {
            // Same width as the icon tab above it.
            LinearLayout.LayoutParams lp = ((IconPagerAdapter) adapter).getLayoutParam(index);
            text.setLayoutParams(new LinearLayout.LayoutParams(lp.width, LayoutParams.WRAP_CONTENT, lp.weight));
        }
        return text;
    }
}
