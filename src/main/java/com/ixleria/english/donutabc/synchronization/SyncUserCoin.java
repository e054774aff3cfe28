/*
 * Runs in the background as a NetAsyncTask. It fetches the current user's server record and hands
 * it to UserService.saveToLocal, then posts UpdateCoinEvent when it finishes. Subclasses supply
 * onPost.
 */
package com.ixleria.english.donutabc.synchronization;

import android.content.Context;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.UpdateCoinEvent;
import com.ixleria.english.donutabc.util.NetAsyncTask;

import de.greenrobot.event.EventBus;

/**
 * Reads the logged-in user's coin balance (and the units and books it has unlocked) from the
 * server into the local user row, which the coin screens and purchase checks read. Anonymous or no
 * user: nothing to do. onPost(e) runs on the main thread, e null on success.
 */
public abstract class SyncUserCoin extends NetAsyncTask {

    public SyncUserCoin(Context ctx, boolean showDialog) {
        super(ctx, showDialog);
    }

    @Override
    protected void doInBack() throws Exception {
        AVUser user = AVUser.getCurrentUser();
        // Same guard as the sync steps: an anonymous user, or one without an id, makes no network
        // call.
        if (user != null && !user.isAnonymous() && user.getObjectId() != null) {
            AVObject stored = AVObject.createWithoutData(User.CLASS, user.getObjectId());
            stored.fetch();
            UserService.saveToLocal(stored, null);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The balance and coin log may have changed: the coin screens and badges refresh.
        EventBus.getDefault().post(new UpdateCoinEvent());
        super.onPostExecute(aVoid);
    }
}
