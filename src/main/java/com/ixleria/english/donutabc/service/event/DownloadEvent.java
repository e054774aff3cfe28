/*
 * Carries an integer type code together with either a list or a single object. Each constructor
 * fills only one of these payloads, so the getter for the other returns null. The object can be
 * replaced later through setObj.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

/**
 * @Title: DownloadEvent
 * @Description: TODO(下载界面所需的事件)
 */
public class DownloadEvent<T> {

    public static final int UPDATE_DOLOAD_STATE = 0;
    int mtype;
    List<T> mList;
    T obj;

    public DownloadEvent(List<T> list, int type) {
        mList = list;
        mtype = type;
    }

    public DownloadEvent(T obj, int type) {
        this.obj = obj;
        mtype = type;
    }

    public int getType() {
        return mtype;
    }

    public List<T> getList() {
        return mList;
    }

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }
}
