// Stand-in for xUtils 2's ResponseInfo (not served by any registry): the result of a finished
// request (body text or downloaded file) and its status.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
