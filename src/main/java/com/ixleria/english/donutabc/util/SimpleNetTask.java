package com.ixleria.english.donutabc.util;

import android.content.Context;

/**
 * A NetAsyncTask that calls onSucceed() when doInBack finished; on an exception it toasts the
 * failure and calls onCancelled().
 */
public abstract class SimpleNetTask extends NetAsyncTask {

    public SimpleNetTask(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onPost(Exception e) {
        if (e == null) {
            onSucceed();
        } else {
            Utils.toast("网络异常：" + e.getMessage());
            onCancelled();
        }
    }

    protected abstract void onSucceed();
}
