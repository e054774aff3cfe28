/*
 * Stores and reads picture book rows (MyPictureBookDBModel) through the inherited dbutils, using
 * one shared instance from getInstanc. Saving is an upsert keyed on orderNumber: savePictureBook
 * looks up the stored row with findPictureBookByOrder and either copies the new values into it or
 * inserts the new model. The list readers turn a null result into a NullPointerException with a
 * message, while the save and lookup methods pass DbException on to the caller.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MyPicturePookDBControl extends DBControl {
	private static MyPicturePookDBControl instance;

	public static MyPicturePookDBControl getInstanc() {
		if (instance == null) {
			instance = new MyPicturePookDBControl();
		}
		return instance;
	}

	private MyPicturePookDBControl() {

	}

	/**
	 * 获取推荐的故事书
	 * @throws NullPointerException
	 */
	@SuppressWarnings("unchecked")
	public List<MyPictureBookDBModel> getTuijian5() throws NullPointerException {
        // Keeps only rows whose isTuiJian equals 5; a null result, including one left by a caught
        // DbException, becomes a thrown NullPointerException instead of a null return.
        List<MyPictureBookDBModel> levelgroup = null;
		try {
			levelgroup = dbutils.findAll(Selector
					.from(MyPictureBookDBModel.class).where("isTuiJian", "=", 5));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (levelgroup == null)
			throw new NullPointerException("获得本地故事书失败");
		else
			return levelgroup;
	}
	
	/**
	 * 获取所有的故事书
	 * 
	 * @throws NullPointerException
	 */
	@SuppressWarnings("unchecked")
	public List<MyPictureBookDBModel> getAllPictureBook()
			throws NullPointerException {
		// Same null handling as getTuijian5, applied to every stored book.
		List<MyPictureBookDBModel> levelgroup = null;
		try {
			levelgroup = dbutils.findAll(Selector
					.from(MyPictureBookDBModel.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (levelgroup == null)
			throw new NullPointerException("获得本地故事书失败");
		else
			return levelgroup;
	}

	public void savePictureBook(MyPictureBookDBModel myPictureBookDBModel)
			throws DbException {
		// Books match on orderNumber, not objId, so two books with one order number end up sharing
		// a single row.
		MyPictureBookDBModel dbpictureBookDBModel = findPictureBookByOrder(myPictureBookDBModel
				.getOrderNumber());
		if (dbpictureBookDBModel != null) {
			// Copies each listed field onto the stored row so update keeps that row's identity; a
			// field not copied here keeps its old stored value.
			dbpictureBookDBModel.setObjId(myPictureBookDBModel.getObjId());
			dbpictureBookDBModel.setLock(myPictureBookDBModel.isLock());
			dbpictureBookDBModel.setShare(myPictureBookDBModel.isShare());
			dbpictureBookDBModel.setName(myPictureBookDBModel.getName());
			dbpictureBookDBModel.setTitle(myPictureBookDBModel.getTitle());
			dbpictureBookDBModel.setOrderNumber(myPictureBookDBModel.getOrderNumber());
			dbpictureBookDBModel.setAudioZip(myPictureBookDBModel.getAudioZip());
			dbpictureBookDBModel.setImgZip(myPictureBookDBModel.getImgZip());
			dbpictureBookDBModel.setTypeTag(myPictureBookDBModel.getTypeTag());
			dbpictureBookDBModel.setAgeTag(myPictureBookDBModel.getAgeTag());
			dbpictureBookDBModel.setDescribe(myPictureBookDBModel.getDescribe());
			dbpictureBookDBModel.setShow(myPictureBookDBModel.getIsShow());
			dbpictureBookDBModel.setImage(myPictureBookDBModel.getImage());
			dbpictureBookDBModel.setIsLimitFree(myPictureBookDBModel.getIsLimitFree());
			dbpictureBookDBModel.setPrice(myPictureBookDBModel.getPrice());
			dbpictureBookDBModel.setIsTuiJian(myPictureBookDBModel.getIsTuiJian());
			dbutils.update(dbpictureBookDBModel);
		} else {
			// No row has this order number, so the model is inserted as a new row.
			dbutils.saveBindingId(myPictureBookDBModel);
		}
	}

	// 通过orderNumber查找故事书
	@SuppressWarnings("unchecked")
	public MyPictureBookDBModel findPictureBookByOrder(int order)
			throws DbException {
		// Returns null when no row has this order number; a DbException reaches the caller.
		MyPictureBookDBModel pictureBook = dbutils.findFirst(Selector.from(
				MyPictureBookDBModel.class).where("orderNumber", "=", order));
		return pictureBook;
	}

	// 通过objid查找故事书, 然后删除
	public void deletePictureBookByObjId(String objid) {
		try {
			// Removes every row with this objId; none matching is not an error.
			dbutils.delete(MyPictureBookDBModel.class,
					WhereBuilder.b("objId", "=", objid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
