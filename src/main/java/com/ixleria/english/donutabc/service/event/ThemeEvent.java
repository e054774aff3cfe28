/*
 * Pairs an integer type code with a list of results; three type codes are declared here.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: ThemeEvent
 * @Description: TODO((主题事件))
 */
public class ThemeEvent<T> {
    /**
     * 主题列表返回
     */
    public static final int THEME_EVENT = 1;
    /**
     * 主题列表请求错误
     */
    public static final int THEME_ERROR = 2;
    /**
     * Header主题返回，只作为显示最新的单元推送消息
     */
    public static final int HEADER_THEME_EVENT = 3;

    List<T> mList;
    int mtype;

    public ThemeEvent(List<T> list, int type) {
        mList = list;
        mtype = type;
    }

    /**
     * This type-only constructor leaves the list null, so receivers must check getList for null on
     * events built this way.
     */
    public ThemeEvent(int type) {
        mtype = type;
    }

    public int getType() {
        return mtype;
    }

    public List<T> getList() {
        return mList;
    }
}
