/*
 * Holds an integer type code and, depending on the constructor used, a list, a single object or no
 * payload at all. Payload fields that the chosen constructor does not set stay null.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

public class Html5GameEvent<T> {
    public static final int REFRESH_EVENT = 0;

    List<T> mList;
    T obj;
    int mtype;

    public Html5GameEvent(List<T> list, int type) {
        mList = list;
        mtype = type;
    }

    public Html5GameEvent(T obj, int type) {
        mtype = type;
        this.obj = obj;
    }

    public Html5GameEvent(int type) {
        mtype = type;
    }

    public T getObj() {
        return obj;
    }

    public int getType() {
        return mtype;
    }

    public List<T> getList() {
        return mList;
    }

}
