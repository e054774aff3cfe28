/*
 * Carries a type code, a list and an extra int field named object. The two constructors differ
 * only in whether that int is set, and all three values are read back through getters.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: ThemeTypeEvent
 * @Description: TODO((主题类型列表事件))
 */
public class ThemeTypeEvent<T> {
    /**
     * 主题类型列表有数据返回
     */
    public static final int THEME_TYPE_EVENT = 1;
    /**
     * 主题类型列表请示错误
     */
    public static final int THEME_TYPE_ERROR = 2;
    /**
     * 主题类型列表结束（网络请求用）
     */
    public static final int THEME_TYPE_GETCOMPLETE = 3;

    public static final int HEADER_THEME_EVENT_GET = 4;


    int mtype;
    List<T> mList;
    /**
     * Java zeroes int fields, so this stays 0 when the two-argument constructor is used, and
     * getObject then returns 0.
     */
    int object;



    public ThemeTypeEvent(List<T> list,int type){
        mList = list;
        mtype = type;

    }

    public ThemeTypeEvent(int object,List<T> list,int type){
        this.object = object;
        mtype = type;
        mList = list;

    }

    public int getObject() {
        return object;
    }

    public int getType(){
        return mtype;
    }


    public List<T> getList() {
        return mList;
    }


}
