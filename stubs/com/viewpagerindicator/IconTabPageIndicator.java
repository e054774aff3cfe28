// Stand-in for the app maker's IconTabPageIndicator of its ViewPagerIndicator fork (not served by any
// registry): one icon tab a page, icon and layout from the IconPagerAdapter; the selected tab is
// marked selected so state-list icons show it.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class IconTabPageIndicator extends TabPageIndicatorBase {

    public IconTabPageIndicator(Context context) {
        super(context);
    }

    public IconTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createTab(PagerAdapter adapter, int index) {
        ImageView icon = new ImageView(getContext());
        if (adapter instanceof IconPagerAdapter) {
            IconPagerAdapter iconAdapter = (IconPagerAdapter) adapter;
            icon.setImageResource(iconAdapter.getIconResId(index));
            if (iconAdapter.getLayoutParam(index) != null) {
                icon.setLayoutParams(iconAdapter.getLayoutParam(index));
            }
        }
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return icon;
    }
}
