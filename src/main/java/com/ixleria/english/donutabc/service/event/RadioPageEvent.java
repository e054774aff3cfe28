/*
 * Pairs a list with an integer type code, and four codes are declared here. The constructor is the
 * only place either field is set, and the list is whatever reference was passed, null included.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

public class RadioPageEvent<T> {
	/**
	 * 语音界面返回
	 */
	public static final int RADIO_EVENT = 1;
	/**
	 * 所有帖子界面返回
	 */
	public static final int POSTS_EVENT = 2;
	/**
	 * TOP 5 界面返回
	 */
	public static final int POSTS_TOP_5_EVENT = 3;
	/**
	 * 单个用户帖子界面返回
	 */
	public static final int USER_EVENT = 4;

	List<T> mList;
	int mtype;

	public RadioPageEvent(List<T> list, int type) {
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
