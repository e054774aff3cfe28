/*
 * Stores one user's profile and purchase state as a table row, mapped by xUtils' @Table and @Id
 * annotations. Coin count, book purchase and share flags, and the six per-level unit flag strings
 * are kept in their fields as AES ciphertext under SystemSettingHelper.getkey(). The plain get/set
 * pairs move that ciphertext unchanged, while the UI pairs encrypt on write and decrypt on read.
 * isBuyLevel, isUnLockLevel, isBuyUnit and buyUnit decrypt the matching isBuyUnitN string and read
 * or change single characters, and buyUnit encrypts the result again. When decryption fails the
 * code uses a default value instead of throwing: "0" coins, "100001" unit flags, or empty text.
 */
package com.ixleria.english.donutabc.db.model;

import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.util.AES;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "UserDBModel")
public class UserDBModel {

    /**
     * Row key; equals and hashCode compare only this value, so two models that both still hold 0
     * count as equal.
     */
    @Id
    private long id;
    //用户姓名
    private String userName;
    //性别
    private int gender;
    //手机号
    private String mobilePhoneNumber;
    //昵称
    private String nickName;
    //是否已经购买过练习册（加密保存）
    private String hasBuyBookOrder;
    //是否分享了图书（加密保存）
    private String hasShareBookOrder;
    //修改头像本地保存路径
    private String headsavePath;
    //城市
    private String city;
    //省
    private String province;

    //主题标签
    private String themeTypeTag;
    //儿童年龄
    private String childAgeTag;

    //金币数量（加密保存）
    private String coinNumber;
    //是否可以免费读某一个级
    private int isBuyLevel1;
    /**
     * The int level flags below are plain columns and are never encrypted; the isBuyLevel(int)
     * query reads the isBuyUnitN strings, not these fields.
     */
    private int isBuyLevel2;
    private int isBuyLevel3;
    private int isBuyLevel4;
    private int isBuyLevel5;
    private int isBuyLevel6;

    //购买的Unit的标签 1 是购买
    private String isBuyUnit1;
    /**
     * Like isBuyUnit1, each of these holds ciphertext of a flag string in which every character
     * stands for one unit of the level, '1' meaning bought; when absent or unreadable it decrypts
     * to the default "100001".
     */
    private String isBuyUnit2;
    private String isBuyUnit3;
    private String isBuyUnit4;
    private String isBuyUnit5;
    private String isBuyUnit6;

    /**
     * Leaves every field null or zero; the UI getters then return their defaults ("0" coins,
     * "100001" unit flags, empty text).
     */
    public UserDBModel() {

    }

    /**
     * Form of the older model.UserDBModel (coins and level flags), used by MainActivity1.
     */
    public UserDBModel(int coinNumber, int isBuyLevel1, int isBuyLevel2, int isBuyLevel3,
                       int isBuyLevel4, int isBuyLevel5, int isBuyLevel6) {
        // Goes through the encrypting setter, so the coin field holds ciphertext from the start,
        // not the raw number.
        setCoinNumberUI(coinNumber);
        this.isBuyLevel1 = isBuyLevel1;
        this.isBuyLevel2 = isBuyLevel2;
        this.isBuyLevel3 = isBuyLevel3;
        this.isBuyLevel4 = isBuyLevel4;
        this.isBuyLevel5 = isBuyLevel5;
        this.isBuyLevel6 = isBuyLevel6;
    }

    public UserDBModel(String userName, int gender) {
        // The same argument fills both nickName and userName; they only diverge through their
        // setters.
        this.nickName = userName;
        this.userName = userName;
        this.gender = gender;

    }

    /**
     * Decrypts the stored purchase marker; returns empty text when the field is null, empty or
     * fails to decrypt, so callers cannot tell "never set" from "unreadable".
     */
    public String getHasBuyBookOrderUI() {
        String hasBuyBookOrderUI = "";
        if (hasBuyBookOrder != null && hasBuyBookOrder != "") {
            try {
                hasBuyBookOrderUI = AES.decrypt(SystemSettingHelper.getkey(), hasBuyBookOrder);
            } catch (Exception e) {
                e.printStackTrace();
                hasBuyBookOrderUI = "";
            }
        }
        return hasBuyBookOrderUI;
    }

    /**
     * Returns the raw ciphertext, for storage; use getHasBuyBookOrderUI for the readable value.
     */
    public String getHasBuyBookOrder() {
        return hasBuyBookOrder;
    }

    /**
     * Encrypts the given text before storing it; null, empty input or an encryption error stores
     * empty text, which the UI getter later reads back as empty.
     */
    public void setHasBuyBookOrderUI(String hasBuyBookOrder) {
        String hasBuyBookOrderen = "";
        if (hasBuyBookOrder != null && hasBuyBookOrder != "") {
            try {
                hasBuyBookOrderen = AES.encrypt(SystemSettingHelper.getkey(), hasBuyBookOrder);
            } catch (Exception e) {
                e.printStackTrace();
                hasBuyBookOrderen = "";
            }
        }
        this.hasBuyBookOrder = hasBuyBookOrderen;
    }

    /**
     * Stores the value as given, so it must already be ciphertext under the same key or the UI
     * getter falls back to empty text.
     */
    public void setHasBuyBookOrder(String hasBuyBookOrder) {
        this.hasBuyBookOrder = hasBuyBookOrder;
    }

    public String getThemeTypeTag() {
        return themeTypeTag;
    }

    public void setThemeTypeTag(String themeTypeTag) {
        this.themeTypeTag = themeTypeTag;
    }

    public String getChildAgeTag() {
        return childAgeTag;
    }

    public void setChildAgeTag(String childAgeTag) {
        this.childAgeTag = childAgeTag;
    }

    public String getHeadsavePath() {
        return headsavePath;
    }

    public void setHeadsavePath(String headsavePath) {
        this.headsavePath = headsavePath;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Decrypts the level 1 unit flags; stays at "100001" when the field is null or empty, and goes
     * back to it when decryption throws.
     */
    public String getIsBuyUnit1UI() {
        String buyunit = "100001";

        if (isBuyUnit1 != null && isBuyUnit1 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit1);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
            Debug.printline("isBuyUnit1:" + isBuyUnit1 + "----buyunit:" + buyunit);
        }

        return buyunit;
    }

    /**
     * Raw ciphertext for storage; the level queries all read through the UI getter instead.
     */
    public String getIsBuyUnit1() {
        return isBuyUnit1;
    }

    /**
     * Encrypts the flag string; null or empty input, or an encryption error, stores empty text,
     * which the UI getter then reads as "100001".
     */
    public void setIsBuyUnit1UI(String isBuyUnit1) {
        String buyunit = "";
        if (isBuyUnit1 != null && isBuyUnit1 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit1);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit1 = buyunit;
    }

    public void setIsBuyUnit1(String isBuyUnit1) {

        this.isBuyUnit1 = isBuyUnit1;
    }

    /**
     * Same decrypt-or-default rule as level 1, applied to isBuyUnit2.
     */
    public String getIsBuyUnit2UI() {
        String buyunit = "100001";
        if (isBuyUnit2 != null && isBuyUnit2 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit2);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
        }
        return buyunit;
    }

    public String getIsBuyUnit2() {
        return isBuyUnit2;
    }

    /**
     * Same encrypt-or-empty rule as level 1, applied to isBuyUnit2.
     */
    public void setIsBuyUnit2UI(String isBuyUnit2) {
        String buyunit = "";
        if (isBuyUnit2 != null && isBuyUnit2 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit2);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit2 = buyunit;
    }

    public void setIsBuyUnit2(String isBuyUnit2) {
        this.isBuyUnit2 = isBuyUnit2;
    }

    /**
     * Same decrypt-or-default rule as level 1, applied to isBuyUnit3.
     */
    public String getIsBuyUnit3UI() {
        String buyunit = "100001";
        if (isBuyUnit3 != null && isBuyUnit3 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit3);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
        }
        return buyunit;
    }

    public String getIsBuyUnit3() {
        return isBuyUnit3;
    }

    /**
     * Same encrypt-or-empty rule as level 1, applied to isBuyUnit3.
     */
    public void setIsBuyUnit3UI(String isBuyUnit3) {
        String buyunit = "";
        if (isBuyUnit3 != null && isBuyUnit3 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit3);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit3 = buyunit;
    }

    public void setIsBuyUnit3(String isBuyUnit3) {
        this.isBuyUnit3 = isBuyUnit3;
    }

    /**
     * Same decrypt-or-default rule as level 1, applied to isBuyUnit4.
     */
    public String getIsBuyUnit4UI() {
        String buyunit = "100001";
        if (isBuyUnit4 != null && isBuyUnit4 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit4);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
        }
        return buyunit;
    }

    public String getIsBuyUnit4() {
        return isBuyUnit4;
    }

    /**
     * Same encrypt-or-empty rule as level 1, applied to isBuyUnit4.
     */
    public void setIsBuyUnit4UI(String isBuyUnit4) {
        String buyunit = "";
        if (isBuyUnit4 != null && isBuyUnit4 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit4);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit4 = buyunit;
    }

    public void setIsBuyUnit4(String isBuyUnit4) {
        this.isBuyUnit4 = isBuyUnit4;
    }

    /**
     * Same decrypt-or-default rule as level 1, applied to isBuyUnit5.
     */
    public String getIsBuyUnit5UI() {
        String buyunit = "100001";
        if (isBuyUnit5 != null && isBuyUnit5 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit5);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
        }
        return buyunit;
    }

    public String getIsBuyUnit5() {
        return isBuyUnit5;
    }

    /**
     * Same encrypt-or-empty rule as level 1, applied to isBuyUnit5.
     */
    public void setIsBuyUnit5UI(String isBuyUnit5) {
        String buyunit = "";
        if (isBuyUnit5 != null && isBuyUnit5 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit5);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit5 = buyunit;
    }

    public void setIsBuyUnit5(String isBuyUnit5) {
        this.isBuyUnit5 = isBuyUnit5;
    }

    /**
     * Same decrypt-or-default rule as level 1, applied to isBuyUnit6.
     */
    public String getIsBuyUnit6UI() {
        String buyunit = "100001";
        if (isBuyUnit6 != null && isBuyUnit6 != "") {
            try {
                buyunit = AES.decrypt(SystemSettingHelper.getkey(), isBuyUnit6);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "100001";
            }
        }
        return buyunit;
    }

    public String getIsBuyUnit6() {
        return isBuyUnit6;
    }

    /**
     * Same encrypt-or-empty rule as level 1, applied to isBuyUnit6.
     */
    public void setIsBuyUnit6UI(String isBuyUnit6) {
        String buyunit = "";
        if (isBuyUnit6 != null && isBuyUnit6 != "") {
            try {
                buyunit = AES.encrypt(SystemSettingHelper.getkey(), isBuyUnit6);
            } catch (Exception e) {
                e.printStackTrace();
                buyunit = "";
            }
        }
        this.isBuyUnit6 = buyunit;
    }

    public void setIsBuyUnit6(String isBuyUnit6) {
        this.isBuyUnit6 = isBuyUnit6;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Parses the decrypted coin text; it is "0" when nothing is stored, but text that is not a
     * decimal integer makes Integer.parseInt throw NumberFormatException.
     */
    public int getIntCoinNumber() {
        return Integer.parseInt(getCoinNumberUI());

    }

    /**
     * Decrypts the coin count; the result stays "0" for a missing field, a decryption error or a
     * null plaintext.
     */
    public String getCoinNumberUI() {
        String coinNumberen = "0";
        if (coinNumber != null && coinNumber != "") {
            try {
                coinNumberen = AES.decrypt(SystemSettingHelper.getkey(), coinNumber);
            } catch (Exception e) {
                e.printStackTrace();
                coinNumberen = "0";
            }
            // A null plaintext from decrypt is turned into "0" as well, so callers such as
            // getIntCoinNumber never receive null.
            if (coinNumberen == null) {
                coinNumberen = "0";
            }
            Debug.printline("coinNumberen:" + coinNumberen + "---en:" + coinNumber);
        }

        return coinNumberen;
    }

    /**
     * Stores the decimal text of the count encrypted; for example 25 is encrypted as "25". If
     * encryption throws, empty text is stored and later reads as "0".
     */
    public void setCoinNumberUI(int coinNumber) {
        String coinNumberen = "";
        try {
            coinNumberen = AES.encrypt(SystemSettingHelper.getkey(), coinNumber + "");
        } catch (Exception e) {
            e.printStackTrace();
            coinNumberen = "";
        }

        Debug.printline("coinNumberset--en:" + coinNumberen);
        this.coinNumber = coinNumberen;
    }

    /**
     * Stores ciphertext as given, without encrypting it.
     */
    public void setCoinNumber(String coinNumber) {
        this.coinNumber = coinNumber;
    }


    public int getIsBuyLevel1() {
        return isBuyLevel1;
    }

    public void setIsBuyLevel1(int isBuyLevel1) {
        this.isBuyLevel1 = isBuyLevel1;
    }

    public int getIsBuyLevel2() {
        return isBuyLevel2;
    }

    public void setIsBuyLevel2(int isBuyLevel2) {
        this.isBuyLevel2 = isBuyLevel2;
    }

    public int getIsBuyLevel3() {
        return isBuyLevel3;
    }

    public void setIsBuyLevel3(int isBuyLevel3) {
        this.isBuyLevel3 = isBuyLevel3;
    }

    public int getIsBuyLevel4() {
        return isBuyLevel4;
    }

    public void setIsBuyLevel4(int isBuyLevel4) {
        this.isBuyLevel4 = isBuyLevel4;
    }

    public int getIsBuyLevel5() {
        return isBuyLevel5;
    }

    public void setIsBuyLevel5(int isBuyLevel5) {
        this.isBuyLevel5 = isBuyLevel5;
    }

    public int getIsBuyLevel6() {
        return isBuyLevel6;
    }

    public void setIsBuyLevel6(int isBuyLevel6) {
        this.isBuyLevel6 = isBuyLevel6;
    }


    /**
     * True only when the level's decrypted flag string is exactly "111111". An unknown level keeps
     * the default "100001" and so is false, as is any level whose field is empty or cannot be
     * decrypted.
     */
    public boolean isBuyLevel(int level) {

        String isbuy = "100001";
        switch (level) {
            case 1:
                isbuy = getIsBuyUnit1UI();
                break;
            case 2:
                isbuy = getIsBuyUnit2UI();
                break;
            case 3:
                isbuy = getIsBuyUnit3UI();
                break;
            case 4:
                isbuy = getIsBuyUnit4UI();
                break;
            case 5:
                isbuy = getIsBuyUnit5UI();
                break;
            case 6:
                isbuy = getIsBuyUnit6UI();
                break;
            default:
                break;
        }
        return isbuy.equals("111111");
    }


    /**
     * Looks only at characters 2 to 5 (indexes 1 to 4); the first and last characters do not
     * count. For example "111110" unlocks, while the default "100001" does not, because index 1 is
     * '0'.
     */
    public boolean isUnLockLevel(int level) {
        String isbuy = "100001";
        switch (level) {
            case 1:
                isbuy = getIsBuyUnit1UI();
                break;
            case 2:
                isbuy = getIsBuyUnit2UI();
                break;
            case 3:
                isbuy = getIsBuyUnit3UI();
                break;
            case 4:
                isbuy = getIsBuyUnit4UI();
                break;
            case 5:
                isbuy = getIsBuyUnit5UI();
                break;
            case 6:
                isbuy = getIsBuyUnit6UI();
                break;
            default:
                break;
        }
        // Any flag string shorter than five characters makes charAt throw
        // StringIndexOutOfBoundsException here.
        boolean isok = true;
        for (int i = 1; i < 5; i++) {
            if (isbuy.charAt(i) == '0') {
                isok = false;
                break;
            }
        }
        return isok;//第2到第5个标签都是1才算解锁
    }


    /**
     * Marks every unit of all six levels as bought by encrypting "111111" into each isBuyUnitN
     * field; the int isBuyLevelN fields are left as they are.
     */
    public void buyAll() {
        setIsBuyUnit1UI("111111");
        setIsBuyUnit2UI("111111");
        setIsBuyUnit3UI("111111");
        setIsBuyUnit4UI("111111");
        setIsBuyUnit5UI("111111");
        setIsBuyUnit6UI("111111");
    }

    /**
     * Reads the level's flags, writes "1" at index unit - 1 through Utils.replace, and stores the
     * result encrypted again. Units count from 1, so unit 1 changes the first character.
     */
    public void buyUnit(int level, int unit) {//默认从第一个购买

        String isbuy = "100001";//标签从1开始
        switch (level) {
            case 1:
                isbuy = getIsBuyUnit1UI();
                break;
            case 2:
                isbuy = getIsBuyUnit2UI();
                break;
            case 3:
                isbuy = getIsBuyUnit3UI();
                break;
            case 4:
                isbuy = getIsBuyUnit4UI();
                break;
            case 5:
                isbuy = getIsBuyUnit5UI();
                break;
            case 6:
                isbuy = getIsBuyUnit6UI();
                break;
            default:
                break;
        }
        // The unit number is 1-based and the string index is 0-based, so unit 3 maps to index 2.
        int i = unit - 1;
        try {
            // If Utils.replace throws, the error is only printed and the unchanged flags are
            // written back below.
            isbuy = Utils.replace(isbuy, i, "1");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A level outside 1 to 6 matches no case, so nothing is stored.
        switch (level) {
            case 1:
                setIsBuyUnit1UI(isbuy);
                break;
            case 2:
                setIsBuyUnit2UI(isbuy);
                break;
            case 3:
                setIsBuyUnit3UI(isbuy);
                break;
            case 4:
                setIsBuyUnit4UI(isbuy);
                break;
            case 5:
                setIsBuyUnit5UI(isbuy);
                break;
            case 6:
                setIsBuyUnit6UI(isbuy);
                break;
            default:
                break;
        }


    }


    /**
     * Reports whether the character at index unit - 1 is '1'. For example, with flags "100001",
     * unit 1 is bought and unit 2 is not.
     */
    public boolean isBuyUnit(int level, int unit) {//默认从第一個開始計算

        String isbuy = "100001";//标签从1开始
        switch (level) {
            case 1:
                isbuy = getIsBuyUnit1UI();
                break;
            case 2:
                isbuy = getIsBuyUnit2UI();
                break;
            case 3:
                isbuy = getIsBuyUnit3UI();
                break;
            case 4:
                isbuy = getIsBuyUnit4UI();
                break;
            case 5:
                isbuy = getIsBuyUnit5UI();
                break;
            case 6:
                isbuy = getIsBuyUnit6UI();
                break;
            default:
                break;
        }


        // A null result from decryption falls back to the default flags. Otherwise the first
        // character is forced to '1', so unit 1 always reads as bought.
        if (isbuy == null) {
            isbuy = "100001";
        } else {
            isbuy = Utils.replace(isbuy, 0, "1");
        }

        // A unit below 1 or beyond the string length makes charAt throw
        // StringIndexOutOfBoundsException.
        char c = isbuy.charAt(unit - 1);
        return c == '1';
    }


    /**
     * Identity is the id alone; profile fields, coins and flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserDBModel)) {
            return false;
        }

        final UserDBModel study = (UserDBModel) o;

        if (id != study.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id together; for example id 1 hashes to 1. Kept in
        // line with equals, which also uses only id.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Decrypts the stored share marker; gives empty text when the field is null, empty or cannot
     * be decrypted.
     */
    public String getHasShareBookOrderUI() {
        String hasShareBookOrderUI = "";
        if (hasShareBookOrder != null && hasShareBookOrder != "") {
            try {
                hasShareBookOrderUI = AES.decrypt(SystemSettingHelper.getkey(), hasShareBookOrder);
            } catch (Exception e) {
                e.printStackTrace();
                hasShareBookOrderUI = "";
            }
        }
        return hasShareBookOrderUI;
    }

    /**
     * Raw ciphertext, for storage.
     */
    public String getHasShareBookOrder() {
        return hasShareBookOrder;
    }

    /**
     * Encrypts the share marker before storing it; null, empty input or an encryption error stores
     * empty text.
     */
    public void setHasShareBookOrderUI(String hasShareBookOrder) {
        String hasShareBookOrderUIen = "";
        if (hasShareBookOrder != null && hasShareBookOrder != "") {
            try {
                hasShareBookOrderUIen = AES.encrypt(SystemSettingHelper.getkey(), hasShareBookOrder);
            } catch (Exception e) {
                e.printStackTrace();
                hasShareBookOrderUIen = "";
            }
        }
        this.hasShareBookOrder = hasShareBookOrderUIen;
    }

    /**
     * Stores the value as given; it must already be ciphertext under the same key for the UI
     * getter to read it.
     */
    public void setHasShareBookOrder(String hasShareBookOrder) {
        this.hasShareBookOrder = hasShareBookOrder;
    }
}
