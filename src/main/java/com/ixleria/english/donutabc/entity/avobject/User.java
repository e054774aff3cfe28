/*
 * Names the columns of the built-in _User cloud class and wraps a few reads and writes on an
 * AVUser. User is not an AVObject subclass, so its static helpers take the AVUser they work on.
 * Gender is stored as an int in the gender column and mapped to the Gender enum by position.
 * genderStrings turns that int into display text in the same order.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;

public class User {

    //	  原生字段
    public static final String ID = "objectId";
    public static final String CREATEDAT = "createdAt";
    public static final String UPDATEDAT = "updatedAt";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String EMAIL = "email";
    public static final String MOBILEPHONENUMBER = "mobilePhoneNumber";
    public static final String CLASS = "_User";
    //	  自定义字段
    //	  自定义字段：用户性别 0-Male；1-Female
    public static final String GENDER = "gender";
    public static final String RELATIONUSER = "relationUser";
    public static final String MYCHILDREN = "myChildren";
    public static String REJECT = "Reject";
    public static final String LASTLOGINTIME = "lastLoginTime";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String LOCATION = "location";
    public static final String LANDINGDAYS = "landingDays";
    public static final String TOTALLOGINDAYS = "totalLoginDays";
    public static final String FROM = "from";
    //	  登陆平台
    public static final String PLAFORM = "plaform";
    public static final String NICKNAME = "nickname";
    /**
     * Built when the User class is first initialised, reading string resources through App.ctx, so
     * App.ctx must be set before anything touches User. Index 0 holds the male text and index 1
     * the female text, matching the Gender values.
     */
    public static String[] genderStrings = {
            App.ctx.getString(R.string.contact_male), App.ctx.getString(R.string.contact_female)
    };
    public static final String HEAD = "head";
    public static final String HASSHAREBOOKORDER = "hasShareBookOrder";//是否分享
    public static final String HASBUYBOOKORDER = "hasBuyBookOrder";//是否购买了绘本
    public static final String IS_BUY_LEVEL1 = "isBuyLevel1";
    public static final String IS_BUY_LEVEL2 = "isBuyLevel2";
    public static final String IS_BUY_LEVEL3 = "isBuyLevel3";
    public static final String IS_BUY_LEVEL4 = "isBuyLevel4";
    public static final String IS_BUY_LEVEL5 = "isBuyLevel5";
    public static final String IS_BUY_LEVEL6 = "isBuyLevel6";

    /**
     * IS_BUY_UNIT1 to IS_BUY_UNIT6 hold the keys unlockLevel1 to unlockLevel6, which are separate
     * columns from the isBuyLevel keys above.
     */
    public static final String IS_BUY_UNIT1 = "unlockLevel1";
    public static final String IS_BUY_UNIT2 = "unlockLevel2";
    public static final String IS_BUY_UNIT3 = "unlockLevel3";
    public static final String IS_BUY_UNIT4 = "unlockLevel4";
    public static final String IS_BUY_UNIT5 = "unlockLevel5";
    public static final String IS_BUY_UNIT6 = "unlockLevel6";

    public static final String FRIENDS = "friends";

    public static final String INSTALLATION = "installation";

    public static final String ACHIEVEMENTRELATION = "AchievementRelation";
    public static final String READINGRELATION = "ReadingRelation";
    /**
     * These hold the same keys as HASSHAREBOOKORDER and HASBUYBOOKORDER, so either pair reaches
     * the same columns.
     */
    public static final String HAS_SHARE_BOOK_ORDER = "hasShareBookOrder";
    public static final String HAS_BUY_BOOK_ORDER = "hasBuyBookOrder";


    // 根据年龄展示绘本。
    public static final String CHILD_AGE_TAG = "childAgeTag";

    public static final String THEME_TYPE_TAG = "themeTypeTag";

    public static final String DEVICES = "Devices";

    public static final String INVITELEVEL = "inviteLevel";

    public static final String COIN_NUMBER = "coinnumber";

    public static final String MY_DONUT_COIN = "myDonutCoin";

    public static final String LIKEVIDEOS = "likeVideos";

    public static final String LIKEVIDEOPOSTS = "likeVideoPosts";

    public static final String COLLECTVIDEO = "collectVideo";

    public static final String COLLECTAUDIO = "collectAudio";

    public static final String COLLECTAUDIOXMLY = "collectAudioXMLY";

    public static final String COLLECTAUDIOTEST = "collectAudioTest";

    /**
     * Returns null when AVUser.getCurrentUser gives no user, otherwise that user's objectId.
     */
    public static String getCurrentUserId() {
        final AVUser currentUser = AVUser.getCurrentUser();
        return currentUser != null ? currentUser.getObjectId() : null;
    }

    /**
     * Reads the stored int and maps it through Gender.fromInt, so a stored 1 gives Female.
     */
    public static Gender getGender(AVUser user) {
        int genderInt = user.getInt(GENDER);
        return Gender.fromInt(genderInt);
    }

    /**
     * Stores the enum's int, 0 for Male or 1 for Female, not its name.
     */
    public static void setGender(AVUser user, Gender gender) {
        user.put(GENDER, gender.getValue());
    }

    /**
     * Uses the gender int as an index into genderStrings; for example, Female gives 1 and so the
     * contact_female text.
     */
    public static String getGenderDesc(AVUser user) {
        Gender gender = getGender(user);
        return genderStrings[gender.getValue()];
    }

    /**
     * Any exception while reading the installation pointer is printed and swallowed, so callers
     * get null on failure and must check for it.
     */
    public static AVInstallation getInstallation(AVUser user) {
        AVInstallation installation = null;
        try {
            installation = user.getAVObject(User.INSTALLATION, AVInstallation.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return installation;
    }


    /**
     * Each constant's value equals its ordinal, and fromInt relies on that when it indexes
     * values().
     */
    public static enum Gender {
        Male(0), Female(1);
        int value;

        private Gender(int value) {
            this.value = value;
        }

        /**
         * Picks the constant by position: 0 is Male, 1 is Female, and any other int throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Gender fromInt(int genderInt) {
            return values()[genderInt];
        }

        public int getValue() {
            return value;
        }
    }
}
