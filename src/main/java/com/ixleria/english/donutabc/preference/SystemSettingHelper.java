/*
 * Persists app-wide flags, counters, timestamps and identifiers as key-value pairs in two
 * SharedPreferences stores, the app's default preferences and a private named file, and each
 * getter supplies a default when its key is absent. Every setter opens an editor, writes one key
 * and calls commit(), so the value is written to disk before the call returns. A separate path
 * stores a user name and an optional password, encrypted with AES, in a '#'-separated keystore
 * file. That file is prefixed with an MD5 signature built from a native key, the device model and
 * the server year, and reads decrypt the values only when the stored signature matches the current
 * one. The native key comes from a library loaded when the class is initialised.
 */
package com.ixleria.english.donutabc.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.util.AES;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.MD5;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class SystemSettingHelper {

    public static final String SP_CHILD_LIMIT_TIME = "child_limit_time";
    public static final String SP_NUM_OF_DOWNLOAD = "num_of_download";
    /**
     * Name of the private file used by the first-in, sid, child id and theme-looked methods. All
     * other methods use the default preferences store, so a key written through one store is never
     * seen through the other.
     */
    private static final String ALLSYSTEMSETTING_PREFERENCES = "donut_systemsetting";
    public static final String SP_LEARN_MODE = "learn_mode";

    public static final String SP_HAS_SHOW_PERSONAL_SETTING = "SP_HAS_SHOW_PERSONAL_SETTING";
    public static final String SP_HAS_SHOW_ACHIEVEMENT = "SP_HAS_SHOW_ACHIEVEMENT";
    /**
     * The achievement keys are prefixes: an index or a user id is appended to them, giving each
     * achievement or user its own entry.
     */
    public static final String SP_ACHIEVEMENT_PROGRESS = "SP_ACHIEVEMENT_PROGRESS";

    public static boolean getHasShowPersonalSetting(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(SP_HAS_SHOW_PERSONAL_SETTING, false);
    }

    public static void setHasShowPersonalSetting(
            Context context, boolean hasShowPersonalSetting) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(SP_HAS_SHOW_PERSONAL_SETTING, hasShowPersonalSetting);
        e.commit();
    }

    public static boolean getHasShowAchievementGift(Context context, int achievementIndex) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Index 2 reads the key "SP_HAS_SHOW_ACHIEVEMENT2". Until setHasShowAchievementGift writes
        // that exact key, the result is false.
        return sp.getBoolean(SP_HAS_SHOW_ACHIEVEMENT + achievementIndex, false);
    }

    public static void setHasShowAchievementGift(
            Context context, int achievementIndex, boolean hasShowAchievementGift) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(SP_HAS_SHOW_ACHIEVEMENT + achievementIndex, hasShowAchievementGift);
        e.commit();
    }

    /**
     * 设置是否已经跳过
     *
     * @param context
     * @param b
     */
    public static void setFirstIn(Context context, boolean b) {
        // Stored under "user_skip" in the named file rather than in the default preferences;
        // getFirstIn reads the same key and gives false until this has run.
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemsp.edit();
        editor.putBoolean("user_skip", b);
        editor.commit();
    }

    /**
     * 得到是否已经跳过
     *
     * @param context
     * @return
     */
    public static boolean getFirstIn(Context context) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        boolean b = systemsp.getBoolean("user_skip", false);
        return b;
    }

    /**
     * 当前用户的SID修改
     */
    public static void setIxleriaUserSid(Context context, String sid) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemsp.edit();
        editor.putString("user_sid", sid);
        editor.commit();
    }

    /**
     * 得到当前用户的SID
     */
    public static String getIxleriaUserSid(Context context) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Returns the empty string when no sid has been saved, never null.
        String sid = systemsp.getString("user_sid", "");
        return sid;
    }

    /**
     * 保存当前学员信息
     */
    public static void setLeanCloudChildID(Context context, String sid) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemsp.edit();
        editor.putString("child_sid", sid);
        editor.commit();
    }

    /**
     * 得到当前学员信息
     */
    public static String getLeanCloudChildID(Context context) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Empty string until setLeanCloudChildID has stored a value under "child_sid".
        String sid = systemsp.getString("child_sid", "");
        return sid;
    }

    /**
     * 得到时间限制信息
     */
    public static String getLimitTime(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The limit is kept as a string and defaults to "0" when unset, so callers must parse it
        // themselves.
        String time = sp.getString(SP_CHILD_LIMIT_TIME, "0");
        return time;
    }

    /**
     * 设置用户监控限制时间
     */
    public static void setLimitTime(Context context, String lTime) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString(SP_CHILD_LIMIT_TIME, lTime);
        e.commit();
    }

    public static int getLearnMode(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Gives 0 when no mode has been stored.
        return sp.getInt(SP_LEARN_MODE, 0);
    }

    public static void setLearnMode(Context context, int mode) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(SP_LEARN_MODE, mode);
        e.commit();
    }

    public static int getNumOfDownload(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getInt(SP_NUM_OF_DOWNLOAD, 0);
    }

    public static void setNumOfDownload(Context context, int numOfDownload) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(SP_NUM_OF_DOWNLOAD, numOfDownload);
        e.commit();
    }

    public static long getTimeOfSync(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // A value of 0 means no sync time has ever been stored.
        return sp.getLong("sync_time", 0);
    }

    public static void setTimeOfSync(Context context, long syncTime) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putLong("sync_time", syncTime);

        e.commit();
    }

    // 上次更新金币的时间
    public static String getTimeOfUserUpdate(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Empty string until setTimeOfUserUpdate has stored a value.
        return sp.getString("update_coin_time", "");
    }

    public static void setTimeOfUserUpdate(Context context, String updateTime) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putString("update_coin_time", updateTime);

        e.commit();
    }

    /**
     * 是否做过从服务器获取金币的操作
     */
    public static boolean getHaveSyncDonutCoin(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Although the key name contains "time", it holds a boolean flag that defaults to false.
        return sp.getBoolean("sync_donutcoin_time", false);
    }

    public static void setHaveOfSyncDonutCoin(Context context, boolean isSync) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putBoolean("sync_donutcoin_time", isSync);

        e.commit();
    }

    /**
     * 更新内购数据
     */
    public static boolean getHaveSyncPurchaseData(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("have_sync_purchase_data", false);
    }

    public static void setHaveSyncPurchaseData(Context context, boolean haveSync) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putBoolean("have_sync_purchase_data", haveSync);

        e.commit();
    }

    public static int getNumOfCoin(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Locally cached count that defaults to 0; setNumOfCoin overwrites it outright rather than
        // adding to it.
        return sp.getInt("num_of_coin", 0);
    }

    public static void setNumOfCoin(Context context, int numOfCoin) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putInt("num_of_coin", numOfCoin);


        e.commit();


    }

    // 设置特定的皮肤被查看了
    public static void setThemeLooked(Context context, int theme, int lookItem) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = systemsp.edit();
        // The key is the prefix followed by both numbers, so theme 2 and item 5 give
        // "themelooked25". This method only ever writes true.
        editor.putBoolean("themelooked" + theme + lookItem, true);
        editor.commit();
    }

    // 用户是否查看过特定的皮肤
    public static boolean isThemeItemLooked(Context context, int theme, int lookItem) {
        SharedPreferences systemsp = context.getSharedPreferences(
                ALLSYSTEMSETTING_PREFERENCES, Context.MODE_PRIVATE);
        // Stays false until setThemeLooked has run for the same theme and item pair.
        boolean b = systemsp.getBoolean("themelooked" + theme + lookItem, false);
        return b;

    }

    // ================================================================新手引导================================================================================
    // 用户是否显示过新手引导
    public static void setHaveShowWelcome(Context context, boolean have) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("have_show_welcome", have);
        e.commit();
    }

    public static boolean getHaveShowWelcome(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("have_show_welcome", false);
    }

    public static void setHaveShowAppraisal(Context context, boolean have) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("have_show_appraisal", have);
        e.commit();
    }

    public static boolean getHaveShowAppraisal(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("have_show_appraisal", false);
    }

    // =================================================================监控开关============================================================================
    public static long getTimeOfLock(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Gives 0 when no lock time is stored; the unlock time below is a separate key with the
        // same default.
        return sp.getLong("lock_time", 0);
    }

    public static void setTimeOfLock(Context context, long syncTime) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putLong("lock_time", syncTime);

        e.commit();
    }

    public static long getTimeOfUnLock(Context context) {
        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getLong("unlock_time", 0);
    }

    public static void setTimeOfUnLock(Context context, long syncTime) {

        // 得到首选项
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putLong("unlock_time", syncTime);

        e.commit();
    }

    public static void setUnitTest(Context context, boolean testOrnot) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("test_unit", testOrnot);
        e.commit();
    }

    public static boolean getUnitTest(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to false when the flag has never been set.
        return sp.getBoolean("test_unit", false);
    }
    // ===============================开机公告编号===============================

    public static void setAnnounecNumber(Context context, int number) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("announce_number", number);
        e.commit();
    }

    public static int getAnnounecNo(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to 1 rather than 0 when no announcement number has been stored.
        return sp.getInt("announce_number", 1);
    }

    // ===============================开关机公告===============================

    public static void setNeedShowNotice(Context context, boolean testOrnot) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("need_show_notice", testOrnot);
        e.commit();
    }

    public static boolean getNeedShowNotice(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to true, so the notice counts as needed until it is explicitly switched off.
        return sp.getBoolean("need_show_notice", true);
    }


    // ===============================是否在黑名单版本===============================
    public static void setIsInBlacklist(Context context, boolean testOrnot) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("is_in_blacklist", testOrnot);
        e.commit();
    }

    public static boolean getIsInBlacklist(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getBoolean("is_in_blacklist", false);
    }

    // ===============================公告显示次数===============================
    public static void setNoticeNum(Context context, int num) {

        // Wraps the counter so that any value above 3 is stored as 1. A caller that increments the
        // result of getNoticeNum therefore cycles 1, 2, 3, 1, and passing 4 stores 1. Values of 3
        // or less, including 0 and negative numbers, are stored unchanged.
        if(num > 3){
            num = 1;
        }

        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();

        e.putInt("noticeNum", num);
        e.commit();
    }

    public static int getNoticeNum(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to 1, which is the same starting point the wrap in setNoticeNum returns to.
        return sp.getInt("noticeNum", 1);
    }

    public static void setMessageBoxMaxOrder(Context context, int order) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putInt("messageBoxOrder", order);
        e.commit();
    }

    public static int getMessageBoxMaxOrder(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // -1 means that no order has been stored yet.
        return sp.getInt("messageBoxOrder", -1);
    }

    //==========================保存下载大小
    public static void setDownLoadingSize(Context context, String type, Long order) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // Each type gets its own key, so type "video" is stored as "down_video". The boxed Long is
        // unboxed here, so passing null throws a NullPointerException.
        e.putLong("down_" + type, order);
        e.commit();
    }

    public static Long getDownLoadingSize(Context context, String type) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Returns 0 for a type whose size was never stored.
        return sp.getLong("down_" + type, 0);
    }

    //=======================保存微信充值订单=============================
    public static void setWXPayObjectId(Context context, String objectid, String orderpos) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // The id and the position are joined by '#', so "abc" and "3" are stored as "abc#3".
        e.putString("wxpayid", objectid+"#"+orderpos);
        e.commit();
    }

    public static String getWXPayObjectId(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The default "#" has the same shape as a stored value whose two parts are both empty.
        return sp.getString("wxpayid", "#");
    }

    //=======================保存支付宝充值订单=============================

    public static void setZFBPayObjectId(Context context, String objectid, String orderpos) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        e.putString("zfbpayid", objectid+"#"+orderpos);
        e.commit();
    }

    public static String getZFBPayObjectId(Context context) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sp.getString("zfbpayid", "#");
    }

    public static void setAchievementProgress(Context context, String progress, String user_object_id) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = sp.edit();
        // A null user id is mapped to "", so the key becomes just the prefix, and every call
        // without a user shares that one entry.
        e.putString(SP_ACHIEVEMENT_PROGRESS + ((user_object_id==null)?"":user_object_id), progress);
        e.commit();
    }

    public static String getAchievementProgress(Context context, String user_object_id) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(context);
        return  sp.getString(SP_ACHIEVEMENT_PROGRESS + ((user_object_id==null)?"":user_object_id), "");
    }

    /**
     * Implemented in the native library loaded by the static block at the end of the class.
     */
    public static native String getNativeKey();

    /**
     * Rewrites the keystore with the given user name and without a password field.
     */
    public static void deletepwd(String user) {
        setUserNameAndPwd(user, "");
    }

    public static String[] getUserNameAndPWD() {

        // The signature is recomputed on every call. Because it includes the year taken from
        // server time, a file written under a different year or a different device model fails to
        // match, and both results stay empty.
        String signe = getSigne();
        String[] nameandpwd = new String[]{"", ""};
        StringBuffer context = new StringBuffer();
        // Same path that setUserNameAndPwd writes to.
        String path = PathUtils.getDBPathTest() + "signe.keystore";
        File file = new File(path);
        if (file.exists()) {
            try {
                BufferedReader bf = new BufferedReader(new FileReader(file));
                String temstring = null;
                // readLine drops line breaks, so any lines are joined into one string before
                // splitting; the writer emits no line breaks anyway.
                while ((temstring = bf.readLine()) != null) {
                    context.append(temstring);
                }
                bf.close();
                // The layout is signature#encryptedUser#encryptedPassword. When no password was
                // saved, the text ends with '#', split drops the trailing empty piece, and arr has
                // length 2.
                String[] arr = context.toString().split("#");
                Debug.printline(SystemSettingHelper.class, signe + "---" + arr[0] + "---" + signe.compareTo(arr[0]) + "");
                // The fields are decrypted only when the signature matches exactly; otherwise both
                // entries remain "".
                if (signe.compareTo(arr[0]) == 0) {
                    nameandpwd[0] = AES.decrypt(getkey(), arr[1]);
                    // The password field is optional and is decrypted only when a third, non-empty
                    // piece exists.
                    if (arr.length > 2 && arr[2].compareTo("") != 0) {
                        nameandpwd[1] = AES.decrypt(getkey(), arr[2]);
                    }

                }
                Debug.printline(SystemSettingHelper.class, nameandpwd[0]);
                return nameandpwd;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // Any other failure lands here, such as a decryption error or a file with too few
                // '#' pieces, which makes arr[1] out of range. The method then falls through to
                // return whatever was filled before the failure.
                e.printStackTrace();
            }

        }

        // Reached when the file does not exist or reading failed, and returns both entries as ""
        // or as far as they had been filled.
        return nameandpwd;
    }

    public static void setUserNameAndPwd(String user, String pwd) {

        try {
            String signe = getSigne();
            Debug.printline(SystemSettingHelper.class, signe);
            String userdec = AES.encrypt(getkey(), user);
            String pwddec = "";
            // An empty password is not encrypted, which leaves the third field out of the file.
            if (pwd.compareTo("") != 0)
                pwddec = AES.encrypt(getkey(), pwd);
            Debug.printline(SystemSettingHelper.class, userdec + "-------" + pwddec);
            String path = PathUtils.getDBPathTest() + "signe.keystore";
            File file = new File(path);
            // The old file is deleted and a new one created, so the written content fully replaces
            // the previous keystore.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            // The user field is always followed by '#', even when no password follows it. This
            // produces exactly the two-piece shape that getUserNameAndPWD accepts.
            bw.write(signe + "#");
            bw.write(userdec + "#");
            if (pwddec.compareTo("") != 0) {
                bw.write(pwddec);
            }
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getSigne() {
        String defaultkey = getNativeKey();
        // MD5 of the native key, Build.MODEL and the year from the app's server time, concatenated
        // as strings. The signature changes whenever the model or that year changes.
        String signe = MD5.getMD5(defaultkey + Build.MODEL + App.getInstance().getServerTime().getYear());
        return signe;
    }

    public static String getkey() {
        String defaultkey = getNativeKey();
        // Unlike getSigne, this key does not include the model or the year, so data encrypted with
        // it can still be decrypted after either of them changes.
        String signe = MD5.getMD5(defaultkey);
        return signe;
    }

    static {
        // Runs once when the class is initialised, before any static method is used, so
        // getNativeKey is linked before it is called. If the library cannot be loaded, class
        // initialisation fails with an UnsatisfiedLinkError.
        System.loadLibrary("cocos2dcpp");
    }
}
