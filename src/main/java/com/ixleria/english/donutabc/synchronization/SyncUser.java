/*
 * Merges the logged-in user's server record with the local user row. doSync fetches the record,
 * ORs in the local unlocks, fills in a missing coin count, merges the book orders and tags, and
 * sets serverChanged whenever it puts a value. doSaveToDataBase copies the profile fields from the
 * fetched record into the local row. doSaveToServer saves the record only if something changed.
 * stored stays null for anonymous or missing users, which makes both save steps do nothing.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;

/**
 * The user record: units and books unlocked on this device (e.g. before the login) and the
 * personal tags are carried to the server; the server's coins, unlocks, books and profile are then
 * kept in the local user row. Also makes sure the account has its child.
 */
public class SyncUser extends SyncInterface {

    private AVObject stored;
    private UserDBModel local;
    private boolean serverChanged;

    @Override
    protected void doSync() throws Exception {
        // Reset on every run. local is not reset; it is only read while stored is set.
        stored = null;
        serverChanged = false;
        AVUser user = AVUser.getCurrentUser();
        // Anonymous or missing users skip the sync.
        if (user == null || user.isAnonymous() || user.getObjectId() == null) {
            return;
        }
        stored = AVObject.createWithoutData(User.CLASS, user.getObjectId());
        stored.fetch();
        local = UserDBControl.getInstanc().findUserDBModel();
        // Six levels, each kept under a key from unlockLevel1 to unlockLevel6. A level is written
        // only when OR-ing in the local unlocks changes the server string.
        for (int level = 1; level <= 6; level++) {
            String server = UserService.unlockOf(stored, level);
            String merged = UserService.orUnlock(server, UserService.localUnlock(local, level));
            if (!merged.equals(server)) {
                stored.put("unlockLevel" + level, merged);
                serverChanged = true;
            }
        }
        if (!stored.has(User.COIN_NUMBER)) {
            // coins earned on this device before the account had any
            stored.put(User.COIN_NUMBER, local.getIntCoinNumber());
            serverChanged = true;
        }
        mergeOrders(User.HAS_BUY_BOOK_ORDER, local.getHasBuyBookOrderUI());
        mergeOrders(User.HAS_SHARE_BOOK_ORDER, local.getHasShareBookOrderUI());
        uploadIfMissing(User.THEME_TYPE_TAG, local.getThemeTypeTag());
        uploadIfMissing(User.CHILD_AGE_TAG, local.getChildAgeTag());
        UserService.getUserChild(user);
    }

    private void mergeOrders(String key, String localOrders) {
        // The server value is also passed through joinOrders, with null, so both sides of the
        // comparison below come from joinOrders.
        String server = UserService.joinOrders(stored.getString(key), null);
        String merged = UserService.joinOrders(server, localOrders);
        if (!merged.equals(server)) {
            stored.put(key, merged);
            serverChanged = true;
        }
    }

    private void uploadIfMissing(String key, String localValue) {
        // A local tag is uploaded only when the server has none and the local one is non-empty; an
        // existing server value is never replaced.
        if (stored.getString(key) == null && localValue != null && localValue.length() > 0) {
            stored.put(key, localValue);
            serverChanged = true;
        }
    }

    @Override
    protected void doSaveToDataBase() throws Exception {
        if (stored == null) {
            return;
        }
        // Only fields present on the server overwrite the local row; a null string leaves the
        // local value as it is.
        if (stored.getString(User.USERNAME) != null) local.setUserName(stored.getString(User.USERNAME));
        if (stored.getString(User.NICKNAME) != null) local.setNickName(stored.getString(User.NICKNAME));
        if (stored.getString(User.MOBILEPHONENUMBER) != null) local.setMobilePhoneNumber(stored.getString(User.MOBILEPHONENUMBER));
        if (stored.has(User.GENDER)) local.setGender(stored.getInt(User.GENDER));
        if (stored.getString(User.PROVINCE) != null) local.setProvince(stored.getString(User.PROVINCE));
        if (stored.getString(User.CITY) != null) local.setCity(stored.getString(User.CITY));
        if (stored.getString(User.THEME_TYPE_TAG) != null) local.setThemeTypeTag(stored.getString(User.THEME_TYPE_TAG));
        if (stored.getString(User.CHILD_AGE_TAG) != null) local.setChildAgeTag(stored.getString(User.CHILD_AGE_TAG));
        UserDBControl.getInstanc().update(local);
        // coins, unlocked units and books
        UserService.saveToLocal(stored, null);
    }

    @Override
    protected void doSaveToServer() throws Exception {
        if (stored != null && serverChanged) {
            stored.save();
        }
    }
}
