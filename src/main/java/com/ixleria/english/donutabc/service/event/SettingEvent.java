/*
 * Pairs a list with an integer type code; 0 and 1 are the two codes declared here, and both fields
 * are set only by the constructor.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

public class SettingEvent<T> {
	/**
	 * 切换用户
	 */
	public static final int USER_EVENT = 0;

	/**
	 * 切换孩子
	 */
	public static final int CHILD_EVENT = 1;

	List<T> mList;
	int mtype;

	public SettingEvent(List<T> list, int type) {
		mList = list;
		mtype = type;
	}

	public int getType() {
		return mtype;
	}

	public List<T> getList() {
		return mList;
	}

}
