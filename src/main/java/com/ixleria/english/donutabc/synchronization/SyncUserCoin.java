package com.ixleria.english.donutabc.synchronization;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Reads the logged-in user's coin balance (and the units and books it has unlocked) from the
 * server into the local user row, which the coin screens and purchase checks read. Anonymous or no
 * user: nothing to do. onPost(e) runs on the main thread, e null on success.
 */
public abstract class SyncUserCoin extends AsyncTask<Void, Void, Void> {

    protected Context ctx;
    protected Exception exception;
    private final boolean showDialog;
    private ProgressDialog dialog;

    public SyncUserCoin(Context ctx, boolean showDialog) {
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
    protected Void doInBackground(Void... voids) {
        try {
            AVUser user = AVUser.getCurrentUser();
            if (user != null && !user.isAnonymous() && user.getObjectId() != null) {
                AVObject stored = AVObject.createWithoutData(User.CLASS, user.getObjectId());
                stored.fetch();
                UserService.saveToLocal(stored, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // The balance and coin log may have changed: the coin screens and badges refresh.
        EventBus.getDefault().post(new UpdateCoinEvent());
        onPost(exception);
    }

    protected abstract void onPost(Exception e);
}
