// Stand-in for LeanCloud's AVUser (not served by any registry): users of the "_User" class in the
// local store. Sign-up checks that name, phone and e-mail are free; log-in checks the password (kept
// as a SHA-256 hash, never handed out); the current user's id is kept in the store so it outlives
// a restart.
package com.avos.avoscloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

@AVClassName("_User")
public class AVUser extends AVObject {
    private static final String PASSWORD_KEY = "__password";
    private static AVUser currentUser;
    private static boolean currentLoaded;
    private String password;

    public AVUser() {
    }

    // ---- current user ----

    static synchronized void resetCurrentUser() {
        currentUser = null;
        currentLoaded = false;
    }

    /** The logged-in user, or null. */
    public static synchronized AVUser getCurrentUser() {
        if (!currentLoaded) {
            currentLoaded = true;
            String id = AVStore.pref("currentUser");
            JSONObject row = id == null ? null : AVStore.get("_User", id.trim());
            if (row != null) currentUser = (AVUser) AVStore.toObject("_User", row, null, null);
        }
        return currentUser;
    }

    public static synchronized void changeCurrentUser(AVUser user, boolean save) {
        currentUser = user;
        currentLoaded = true;
        // The save argument is ignored in this stub: the id is written to the store even when save
        // is false. In LeanCloud, save decides whether the new current user is kept in local
        // storage.
        AVStore.setPref("currentUser", user == null ? null : user.getObjectId());
    }

    public static void logOut() {
        changeCurrentUser(null, true);
    }

    // ---- fields ----

    public String getUsername() {
        return getString("username");
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return getString("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public String getMobilePhoneNumber() {
        return getString("mobilePhoneNumber");
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        put("mobilePhoneNumber", mobilePhoneNumber);
    }

    /** A user without a user name (a device user). */
    public boolean isAnonymous() {
        return getUsername() == null;
    }

    /** A stable id of this user (its objectId). */
    public String getUuid() {
        return getObjectId();
    }

    public boolean isAuthenticated() {
        AVUser current = getCurrentUser();
        return current != null && getObjectId() != null && getObjectId().equals(current.getObjectId());
    }

    public static AVQuery<AVUser> getQuery() {
        return AVQuery.getQuery(AVUser.class);
    }

    // ---- saving ----

    @Override
    synchronized void beforeSave(JSONObject row, boolean isNew) throws AVException, JSONException {
        if (password != null) row.put(PASSWORD_KEY, hash(password));
        checkFree(row, "username", AVException.USERNAME_TAKEN, "Username has already been taken.");
        checkFree(row, "email", AVException.EMAIL_TAKEN, "Email has already been taken.");
        checkFree(row, "mobilePhoneNumber", AVException.USER_MOBILE_PHONENUMBER_TAKEN, "Mobile phone number has already been taken.");
    }

    @Override
    synchronized void afterSave() {
        password = null;
    }

    private static void checkFree(JSONObject row, String key, int code, String message) throws AVException {
        String value = row.optString(key, null);
        if (value == null || value.length() == 0) return;
        JSONObject other = findRow(key, value);
        if (other != null && !other.optString("objectId").equals(row.optString("objectId", null))) throw new AVException(code, message);
    }

    private static JSONObject findRow(String key, String value) {
        for (JSONObject row : AVStore.all("_User")) if (value.equals(row.optString(key, null))) return row;
        return null;
    }

    static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- sign-up and log-in ----

    /** Creates the user (name and password needed) and makes it the current user. */
    public void signUp() throws AVException {
        String name = getUsername();
        if (name == null || name.length() == 0) throw new AVException(AVException.USERNAME_MISSING, "Username is missing or empty");
        synchronized (this) {
            if (password == null || password.length() == 0) throw new AVException(AVException.PASSWORD_MISSING, "Password is missing or empty");
        }
        save();
        changeCurrentUser(this, true);
    }

    public void signUpInBackground(final SignUpCallback callback) {
        new AVTask<Void>() {
            @Override
            Void run() throws AVException {
                signUp();
                return null;
            }

            @Override
            void deliver(Void result, AVException e) {
                if (callback != null) callback.done(e);
            }
        }.start();
    }

    private static AVUser logInBy(String key, String value, String password) throws AVException {
        AVUser user;
        synchronized (AVStore.LOCK) {
            JSONObject row = value == null ? null : findRow(key, value);
            if (row == null) throw new AVException(AVException.USER_DOESNOT_EXIST, "Could not find user");
            if (password == null || !hash(password).equals(row.optString(PASSWORD_KEY, null))) {
                throw new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            user = (AVUser) AVStore.toObject("_User", row, null, null);
        }
        changeCurrentUser(user, true);
        return user;
    }

    public static AVUser logIn(String username, String password) throws AVException {
        return logInBy("username", username, password);
    }

    public static AVUser loginByMobilePhoneNumber(String phone, String password) throws AVException {
        return logInBy("mobilePhoneNumber", phone, password);
    }

    private static void logInInBackground(final String key, final String value, final String password, final LogInCallback<AVUser> callback) {
        new AVTask<AVUser>() {
            @Override
            AVUser run() throws AVException {
                return logInBy(key, value, password);
            }

            @Override
            void deliver(AVUser result, AVException e) {
                if (callback != null) callback.done(result, e);
            }
        }.start();
    }

    public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
        logInInBackground("username", username, password, callback);
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, LogInCallback<AVUser> callback) {
        logInInBackground("mobilePhoneNumber", phone, password, callback);
    }
}
