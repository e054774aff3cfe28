/*
 * Pairs a list with a type code, 0 or 1 as declared here; both fields are set only by the
 * constructor and read through getters.
 */
package com.ixleria.english.donutabc.service.event;

import java.util.List;

public class UnitEvent<T> {

	/**
	 * 返回错误
	 */
	public static final int ERROR_EVENT = 0;

	/**
	 * 返回当前选择的单元下所有分类信息
	 */
	public static final int GET_ALL_INFO_EVENT = 1;

	List<T> mList;
	int mtype;

	public UnitEvent(List<T> list, int type) {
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
