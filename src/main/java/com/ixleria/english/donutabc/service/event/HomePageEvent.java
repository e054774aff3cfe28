/*
 * Pairs an integer type code with one payload: a single object, a list, or nothing. Each
 * constructor sets only one payload field. A receiver must therefore call the getter that matches
 * how the event was built, because the other payload stays null.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: HomePageEvent
 * @Description: TODO(主页需要的事件)
 */
public class HomePageEvent<T> {

    /**
     * 广告控件返回
     */
    public static final int ADS_EVENT = 1;
    /**
     * "每日一句"控件返回
     */
    public static final int ONEDAY_EVENT = 2;
    /**
     * 获取广告所需数据
     */
    public static final int GET_DATA = 3;
    /**
     * 更新Donuts个数
     */
    public static final int UPDATE_COIN = 4;
    /**
     * 更新当前用户
     */
    public static final int UPDATE_USER = 5;
    /**
     * 更新广告数据
     */
    public static final int ADS_NEW_EVENT = 6;

    public static final int BBS_EVENT = 7;

    public static final int BOOK_EVENT = 8;

    int mtype;
    T obj;
    List<T> mList;

    /**
     * Type-only event: both getObj and getList return null for events built here.
     */
    public HomePageEvent(int type) {
        mtype = type;
    }

    public HomePageEvent(List<T> list, int type) {
        mList = list;
        mtype = type;
    }

    public HomePageEvent(T obj, int type) {
        this.obj = obj;
        mtype = type;
    }

    public int getType() {
        return mtype;
    }

    public T getObj() {
        return obj;
    }

    public List<T> getList() {
        return mList;
    }
}
