/*
 * Maps the cloud class "PictureBookList" to an AVObject subclass and names its field keys. Two
 * constant names point at other keys than they suggest: TITLE_EN holds "name" and TITLE_CH holds
 * "title". Keys are case-sensitive, for example "isTuiJian".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("PictureBookList")
public class AVPictureBookList extends AVObject {
    public final static String CLASS = "PictureBookList";
    public final static String OBJECT_ID = "objectId";
    public final static String ISSHARE = "isShare";
    public final static String ISLOCK = "isLock";
    public final static String TITLE_EN = "name";
    public final static String IS_TUIJIAN = "isTuiJian";
    public final static String PRICE = "price";
    public final static String AUDIO_ZIP = "audioZip";
    public final static String DESCRIBE = "describe";
    public static final String IMAGE = "image";
    public static final String TITLE_CH = "title";
    public static final String ORDER_NUMBER = "orderNumber";
    public static final String AGE_TAG = "ageTag";
    public static final String TYPE_TAG = "typeTag";
    public static final String IMG_ZIP = "imgZip";
    public static final String IS_SHOW = "isShow";
}
