/*
 * Maps the Theme cloud class to an AVObject subclass and names the columns of a theme row,
 * including keys for its image, video, audio, game, reading, teacher and type fields. Callers pass
 * these constants to get and put instead of literal strings, so a renamed column needs a change
 * only here.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Description: 主题
 */
@AVClassName(AVTheme.CLASS)
public class AVTheme extends AVObject {

    public final static String CLASS = "Theme";

    /**
     * Built-in objectId column of the row.
     */
    public final static String ID = "objectId";
    public final static String TITLE = "title";
    public final static String NAME = "name";
    public final static String ORDER = "order";
    /**
     * ORDER and ORDER_NUMBER are two separate columns, order and orderNumber.
     */
    public final static String ORDER_NUMBER = "orderNumber";
    public static final String DESCRIBE = "describe";
    public static final String IS_SHOW = "isShow";
    public static final String GAME_INDEX = "gameIndex";

    public static final String AGE_TAG = "ageTag";

    public static final String TYPE_TAG = "typeTag";

    public static final String THEMEIMAGE = "themeImage";
    public static final String THEME_VIDEO = "themeVideo";
    public static final String THEME_AUDIO_XMLY = "themeAudioXMLY";
    public static final String THEME_AUDIO_TEST = "themeAudioTest";
    public static final String THEME_GAME = "themeGame";
    public static final String THEME_GAME_TEST = "themeGameTest";
    public static final String THEME_READING = "themeReading";
    public static final String TEACHER = "teacher";
    public static final String THEME_TYPE = "themeType";

    public static final String THEME_IMG = "img";

    public static final String PAGEDEC = "pageDec";
    public static final String BBSURL = "bbsUrl";

    /**
     * Holds the same key as PAGEDEC, so both constants read and write the one pageDec column.
     */
    public static final String PAGE_DEC = "pageDec";
    public static final String PAGE_IMG = "pageImgNew";
    public static final String PAGE_IMG_SHARE = "pageImgShare";

    /**
     * The key this constant holds is activityIsShow, and that is the column it reads.
     */
    public static final String ACTIVITY_IS_LOCK = "activityIsShow";
    public static final String ACTIVITY_IMG = "activityImg";
}
