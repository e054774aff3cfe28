// Stand-in for the app maker's TextPagerAdapter of its ViewPagerIndicator fork (not served by any
// registry): a name under each tab title and the tab's sizes ("titleTextSize", "namtTextSize",
// "tabViewWidth", "tabViewHeight", all in px).
package com.viewpagerindicator;

import android.os.Bundle;

public interface TextPagerAdapter {

    String getName(int index);

    Bundle getAttris(int index);
}
