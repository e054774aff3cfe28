// Stand-in for the app maker's TitleTabPageIndicator of its ViewPagerIndicator fork (not served by
// any registry): one tab a page with the page title above the TextPagerAdapter's name, sized by its
// getAttris bundle.
package com.viewpagerindicator;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleTabPageIndicator extends TabPageIndicatorBase {

    public TitleTabPageIndicator(Context context) {
        super(context);
    }

    public TitleTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int index) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(LinearLayout.VERTICAL);
        tab.setGravity(Gravity.CENTER);
        TextView title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setText(adapter.getPageTitle(index));
        tab.addView(title);
        if (adapter instanceof TextPagerAdapter) {
            TextPagerAdapter textAdapter = (TextPagerAdapter) adapter;
            TextView name = new TextView(getContext());
            name.setGravity(Gravity.CENTER);
            name.setText(textAdapter.getName(index));
            tab.addView(name);
            Bundle b = textAdapter.getAttris(index);
            if (b != null) {
                if (b.containsKey("titleTextSize")) {
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getFloat("titleTextSize"));
                }
                if (b.containsKey("namtTextSize")) {
                    name.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.getFloat("namtTextSize"));
                }
                tab.setLayoutParams(new LinearLayout.LayoutParams(
                        b.getInt("tabViewWidth", LayoutParams.WRAP_CONTENT),
                        b.getInt("tabViewHeight", LayoutParams.MATCH_PARENT)));
            }
        }
        return tab;
    }
}
