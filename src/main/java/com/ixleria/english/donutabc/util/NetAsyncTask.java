package com.ixleria.english.donutabc.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * A background job: doInBack() runs off the main thread, then onPost(e) runs on it with the
 * exception doInBack threw, or null on success. With showDialog (the default) and an Activity
 * context a spinner is shown meanwhile.
 */
public abstract class NetAsyncTask extends AsyncTask<Void, Void, Void> {

    protected Context ctx;
    private final boolean showDialog;
    private ProgressDialog dialog;
    protected Exception exception;

    public NetAsyncTask(Context ctx) {
        this(ctx, true);
    }

    public NetAsyncTask(Context ctx, boolean showDialog) {
        this.ctx = ctx;
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showDialog && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
            dialog = Utils.showSpinnerDialog((Activity) ctx);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            doInBack();
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        onPost(exception);
    }

    protected abstract void doInBack() throws Exception;

    protected abstract void onPost(Exception e);
}
