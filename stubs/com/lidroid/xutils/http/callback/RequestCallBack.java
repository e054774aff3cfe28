// Stand-in for the maker's modified xUtils 2 RequestCallBack (not served by any registry): request
// events on the main thread, plus the maker's unzip hooks that follow a finished .donut/.zip
// download, and a user tag kept in a protected field.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    protected Object userTag;

    public Object getUserTag() {
        return userTag;
    }

    public void setUserTag(Object userTag) {
        this.userTag = userTag;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** A downloaded archive starts being unpacked. */
    public void onZipStart() {
    }

    /** Unpacking reached the named entry. */
    public void onZipLoading(String name) {
    }

    public void onZipSuccessed() {
    }

    public void onZipFailer(Exception e) {
    }
}
