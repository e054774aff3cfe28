/*
 * Pairs a list with an integer type code; both are set only by the constructor and read through
 * getters.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

public class PostsViewEvent<T> {
	/**
	 * 帖子界面返回
	 */
	public static final int PostsView_EVENT = 1;
	/**
	 * "每日一句"控件返回
	 */
	public static final int ONEDAY_EVENT = 2;
	
	List<T> mList;
	int mtype;
	public PostsViewEvent(List<T> list, int type) {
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
