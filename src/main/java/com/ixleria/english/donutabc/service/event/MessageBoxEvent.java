/*
 * Wraps a list together with an integer type code; three type codes are declared here.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: MessageBoxEvent
 * @Description: TODO(消息盒子事件)
 */
public class MessageBoxEvent<T> {
    /**
     * 信息盒返回----未读未处理消息。
     */
    public static final int MESSAGE_BOX_EVENT = 1;
    /**
     * 信息盒返回----出错消息。
     */
    public static final int MESSAGE_BOX_ERROR = 2;

    /**
     * 信息盒返回----获取没有未读消息处理完成。
     */
    public static final int MESSAGE_BOX_GETCOMPLETE = 3;


    int mtype;
    /**
     * This field has no setter, so the constructor is the only place it is assigned. getmList
     * returns exactly the reference passed in, which may be null.
     */
    private List<T> mList;

    public MessageBoxEvent(List<T> lists, int type) {
        mList = lists;
        mtype = type;
    }

    public List<T> getmList() {
        return mList;
    }

    public int getType() {
        return mtype;
    }


}
