/*
 * Wraps the shared dbutils of DBControl for SDCardDBModel records, which are matched by their
 * clazz and type columns. Every method catches DbException, prints it and returns normally, so
 * failures show only in the printed stack trace.
 */
package com.ixleria.english.donutabc.download;

import com.ixleria.english.donutabc.db.DBControl;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SDCardDBControl extends DBControl {

	/**
	 * 保存SD卡模型信息到相应的数据表
	 */
	public void saveInfo(SDCardDBModel info) {
		try {
			dbutils.saveBindingId(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量保存SD卡模型信息到相应的数据表
	 */
	public void saveInfoAll(List infoList) {
		try {
			dbutils.saveAll(infoList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据clazz和type查询相应的SD卡下载列表
	 */
	public List findSDCardByClazz(int clazz, String type) {
		// Stays null, not an empty list, when the query throws.
		List arr = null;
		try {
			arr = dbutils.findAll(Selector.from(SDCardDBModel.class).where(
					"clazz", "=", clazz).and("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * 删除指定的SD卡下载记录
	 */
	public void removeSDCardDBmodel(SDCardDBModel dbModel) {
		try {
			dbutils.delete(dbModel);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 批量删除SD卡下载记录
	 */
	public void removeSDCardDBModels(List<SDCardDBModel> dbModels) {
		try {
			dbutils.deleteAll(dbModels);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据clazz和type删除相应的SD卡下载记录
	 */
	public void removeSDCardDBmodel(int clazz, String type) {
		try {
			// Deletes every row that matches both clazz and type in one statement, without loading
			// the records first.
			dbutils.delete(SDCardDBModel.class, WhereBuilder.b("clazz", "=",
					clazz).and("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
