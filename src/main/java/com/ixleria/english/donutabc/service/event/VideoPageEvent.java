/*
 * Pairs a type code with either a typed list or an untyped value object. Which one is filled
 * depends on the constructor used, and the other stays null.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: VideoPageEvent
 * @Description: TODO(视频界面需要的事件)
 */
public class VideoPageEvent<T> {

    /**
     * 错误信息返回
     */
    public static final int ERROR_EVENT = 0;

    /**
     * 视频列表界面
     */
    public static final int VIDEO_EVENT = 1;

    /**
     * 上一个视频(只给播放界面返回)
     */
    public static final int VIDEO_PREVIOUS_EVENT = 2;

    /**
     * 单个视频对象界面
     */
    public static final int VIDEO_ONE_EVENT = 3;

    /**
     * 所有帖子界面返回
     */
    public static final int POSTS_EVENT = 4;
    /**
     * TOP 5 界面返回
     */
    public static final int POSTS_TOP_5_EVENT = 5;
    /**
     * 单个用户帖子界面返回
     */
    public static final int USER_EVENT = 6;

    /**
     * ListView获取的视频列表界面
     */
    public static final int VIDEO_LIST_EVENT = 7;

    public static final int POSTS_NUMBER = 8;

    /*点击首页跳转到双屏播放首页*/
    public static final int HOME_PAGE = 9;


    public static final int PLAY_STARTED = 10;

    List<T> mList;
    /**
     * Declared as Object rather than T, so receivers must cast the result of getValue to whatever
     * type they expect for the given event code.
     */
    Object value;
    int mtype;

    public VideoPageEvent(List<T> list, int type) {
        mList = list;
        mtype = type;
    }

    /**
     * Overload resolution picks the List constructor whenever the argument's static type is a
     * List, so passing a list into this value slot needs an explicit cast to Object.
     */
    public VideoPageEvent(Object value, int type) {
        this.value = value;
        mtype = type;
    }

    public int getType() {
        return mtype;
    }

    public List<T> getList() {
        return mList;
    }

    public Object getValue() {
        return value;
    }
}
