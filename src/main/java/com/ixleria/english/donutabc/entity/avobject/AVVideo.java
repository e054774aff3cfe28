/*
 * Maps the Video cloud class to an AVObject subclass and names its columns, from title, path and
 * cover image to like, dislike and view counts and its link to a theme.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVVideo.CLASS)
public class AVVideo extends AVObject {

    public final static String CLASS = "Video";

    /**
     * Built-in objectId column of the row.
     */
    public final static String ID = "objectId";

    public final static String NAME = "name";//标题
    public final static String DESCRIBE = "describe";//描述
    public final static String ORDER = "order";//排序

    public final static String THEME = "theme";//与主题关联

    public final static String VIDEO_PATH = "videoPath";//视频地址

    public final static String ANDIMAGE_PATH = "andImagePath";//安卓封面地址

    public final static String IOSIMAGE_PATH = "iosImagePath";//iOS封面地址
    /**
     * themeOrder is a separate column from order.
     */
    public final static String THEMEORDER = "themeOrder";

    public final static String DISLIKE_NUMBER = "dislikeNumber";
    public final static String LIKE_NUMBER = "likeNumber";

    //  观看次数
    public final static String VIEW_NUMBER_NEW = "updateWatchNumber";

    //评论列表
    public final static String VIDEO_POSTS = "videoPosts";

}
