// Stand-in for ViewPagerIndicator's IconPagerAdapter as forked by the app's maker (not served by any
// registry): icon and tab layout of each page.
package com.viewpagerindicator;

import android.widget.LinearLayout;

public interface IconPagerAdapter {

    int getIconResId(int index);

    LinearLayout.LayoutParams getLayoutParam(int index);

    int getCount();
}
