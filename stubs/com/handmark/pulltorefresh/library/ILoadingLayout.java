// Stand-in for Android-PullToRefresh's ILoadingLayout (not served by any registry): the labels of a pull header/footer.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
