/*
 * Singleton data access for DownloadDBModel rows through the inherited dbutils (xUtils DbUtils).
 * Each method wraps a single query or write, prints any DbException and goes on. Lookups return
 * null on failure or when nothing matches, except findAll, which returns an empty list.
 * checkCourseLevelAllDown combines several lookups into a completion check for one course level.
 */
package com.ixleria.english.donutabc.download;

import com.ixleria.english.donutabc.db.DBControl;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载存储加载控制器
 */
public class DownLoadDBControl extends DBControl {

	public static DownLoadDBControl getInstance() {
		// The instance is created on the first call and reused afterward.
		if (_instance == null) {
			_instance = new DownLoadDBControl();
		}
		return _instance;
	}

	private static DownLoadDBControl _instance = null;

	/**
	 * 获得下载信息，若本地不存在相应数据，则返回空
	 * 
	 * @param id
	 * @return
	 */
	public DownloadDBModel findById(long id) {
		// Stays null when no row matches or when the query throws.
		DownloadDBModel model = null;
		try {
			model = dbutils.findFirst(Selector.from(DownloadDBModel.class)
					.where("id", "=", id));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return model;
	}

	public DownloadDBModel findByDownloadUrl(String downloadUrl) {
		DownloadDBModel model = null;
		try {
			model = dbutils.findFirst(Selector
					.from(DownloadDBModel.class)
					.where("downloadUrl", "=", downloadUrl));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		return model;
	}

	public void saveBindingId(DownloadDBModel info) {
		try {
			// In xUtils, saveBindingId inserts the row and writes the generated id back into the
			// passed object.
			dbutils.saveBindingId(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveOrUpdata(DownloadDBModel downloadInfo) {
		try {
			// Inserts the row if it is new and updates it otherwise.
			dbutils.saveOrUpdate(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updata(DownloadDBModel downloadInfo) {
		try {
			dbutils.update(downloadInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveAll(List<DownloadDBModel> all) {
		try {
			dbutils.saveAll(all);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void update(DownloadDBModel upate) {
		try {
			dbutils.update(upate);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<DownloadDBModel> findAll() {
		List<DownloadDBModel> downinfo = null;
		try {
			downinfo = dbutils.findAll(Selector.from(DownloadDBModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Replaces a null result with an empty list, so callers never receive null here.
		if (downinfo == null) {
			downinfo = new ArrayList<DownloadDBModel>();
		}
		return downinfo;
	}

	public List<DownloadDBModel> findByClazz(int clazz) {
		List<DownloadDBModel> downinfo = null;
		try {
			downinfo = dbutils.findAll(Selector.from(DownloadDBModel.class)
					.where("clazz", "=", clazz));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Unlike findAll, this can return null when the query fails.
		return downinfo;

	}

	/**
	 * Returns the first row that matches both clazz and type, or null; the base zip dialog looks
	 * up (1, "0_0") through the download manager.
	 */
	public DownloadDBModel getDownloadDBModelByClazzAndType(int clazz,
			String type) {
		DownloadDBModel dbmodel = null;
		try {
			dbmodel = (DownloadDBModel) dbutils.findFirst(Selector
					.from(DownloadDBModel.class).where("clazz", "=", clazz)
					.and("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}

		return dbmodel;
	}

	public void delele(DownloadDBModel info) {
		try {
			dbutils.delete(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAllByType(int type) {
		try {
			// Deletes every record whose type equals the given argument.
			dbutils.delete(DownloadDBModel.class, WhereBuilder.b("type", "=", type));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateAll(List<DownloadDBModel> downloadInfoList) {
		try {
			dbutils.updateAll(downloadInfoList);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks types "level_1" through "level_5" for the given clazz, so level 2 checks "2_1" to
	 * "2_5". It returns true only if all five rows exist and have state 5, and it stops at the
	 * first row that fails.
	 */
	public boolean checkCourseLevelAllDown(int clazz, int level) {
		boolean isok = true;
		for (int i = 1; i < 6; i++) {
			String type = level + "_" + i;
			DownloadDBModel dbmodel = getDownloadDBModelByClazzAndType(clazz,
					type);
			if (dbmodel == null) {
				isok = false;
				break;
			}
			if (dbmodel.getLocalstate() != 5) {
				isok = false;
				break;
			}
		}
		return isok;
	}

}
