/*
 * Maps the AndroidHomePage cloud class to an AVObject subclass and names the columns of the home
 * page settings row. These include the announcement text and menu, the store wall and forum
 * switches, the ad icon and its link, theme push data and the app share image.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Description: 公告信息对应内容
 */
@AVClassName(AndroidHomePage.CLASS)
public class AndroidHomePage extends AVObject {

    public final static String CLASS = "AndroidHomePage";

    public final static String ANNOUNCEDATA = "AnnounceData";//公告内容
    public static final String INVITECOIN = "inviteCoin";//邀请好友获取的妙币个数

    public static final String SHOWDONUTSTORE = "ShowDonutStore";//是否展示甜甜圈展示墙

    /**
     * showBBSFlag and its numbered variants 1 to 4 are five separate columns.
     */
    public final static String SHOWBBSFLAG = "showBBSFlag";
    public final static String SHOWBBSFLAG1 = "showBBSFlag1";//绘本
    public final static String SHOWBBSFLAG2 = "showBBSFlag2";
    public final static String SHOWBBSFLAG3 = "showBBSFlag3";
    public final static String SHOWBBSFLAG4 = "showBBSFlag4";

    public static final String FANSGIFT = "FansGiftIcon";//粉丝礼包

    public static final String ADSICON = "AdsIcon";//广告图片
    public static final String ADSICONNAME = "AdsIconName";//广告名称
    /**
     * This key carries a _Phone suffix, AdsUrl_Phone, unlike the ad icon keys.
     */
    public static final String ADSURL = "AdsUrl_Phone";//点击图片跳转url

    public static final String MENUTITLE = "MenuTitle";//公告信息标题
    public static final String MENUINFO = "MenuInfo";//公告信息内容
    public static final String MENUBTNTEXT = "MenuBtnText";//公告跳转按钮文字

    public static final String SHUTDOWN = "ShutDown";//公告是否关闭 true为关闭
    /**
     * bbsShutDown is a separate column from ShutDown.
     */
    public static final String BBS_SHUTDOWN = "bbsShutDown";

    // 主题推送内容
    public static final String PUSH_THEME_STR = "pushThemeStr";

    public static final String THEMENEW = "themeNew";

    public static final String PUSHWEEK = "pushWeek";
    public static final String VIDEO_CLASS_STR = "videoClassStr";

    public static final String APPSHAREIMAGE = "appShareImage";
}
