/*
 * Stored record of one step of a unit, addressed by level, unit and step number. It has only
 * accessors, so the order and uniqueness of steps depend on how rows are written and queried.
 */
package com.ixleria.english.donutabc.db.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One study step of a unit, from a courselist.json "step" item (filled by
 * CourseManager101.initFromJson).
 */
@Table(name = "UnitStepDBModel")
public class UnitStepDBModel {

	@Id
	private long id;
	/**
	 * level and unit together name the unit this step belongs to; neither is checked against any
	 * other table here.
	 */
	private int level;
	private int unit;
	/** 板块类别 (JSON "type") **/
	private int type;
	/** 板块序号，从1开始 (JSON "step") **/
	private int step;
	/** 图标序号与名称 (read by the older UnitItemAcitvity; initFromJson leaves them unset) **/
	private int icon;
	private String name;

	public UnitStepDBModel() {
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

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
