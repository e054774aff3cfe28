/*
 * Plain stored record of one level with getters and setters only. Nothing here checks values, so
 * the level numbering and the int fields bgid and headid are whatever the code that fills the
 * record writes.
 */
package com.ixleria.english.donutabc.db.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One course level ("book") from courselist.json, filled by CourseManager101.initFromJson.
 */
@Table(name = "LevelGroupDBModel")
public class LevelGroupDBModel {

	/**
	 * Row key assigned by the database layer, separate from the level number.
	 */
	@Id
	private long id;
	/** 级别，从1开始 **/
	private int level;
	/** 课本名称 (JSON "name") **/
	private String title;
	/** 描述 (JSON "describe") **/
	private String decribe;
	/** 背景 (JSON "background") **/
	private int bgid;
	/** 图标 (JSON "icon") **/
	private int headid;

	public LevelGroupDBModel() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDecribe() {
		return decribe;
	}

	public void setDecribe(String decribe) {
		this.decribe = decribe;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}

	public int getHeadid() {
		return headid;
	}

	public void setHeadid(int headid) {
		this.headid = headid;
	}
}
