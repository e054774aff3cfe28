/*
 * Describes one course unit for display and storage: names in two languages, level and unit
 * numbers, artwork references, a step count and a state code. It is an xUtils table row and a
 * Parcelable, and writeToParcel and the Parcel constructor handle the same twelve fields in the
 * same order. The constants are the state codes 0 to 7.
 */
package com.ixleria.english.donutabc.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "UnitUIModel")
public class UnitUIModel implements Parcelable {

	// 单元状态
	public final static int UNIT_LOCK = 0;
	/**
	 * The download codes run from 1 to 4 and the zip codes that follow run from 5 to 7. A numeric
	 * test such as state >= UNIT_ZIP_PREPARE therefore picks out every zip code.
	 */
	public final static int UNIT_DOWNLOAD_PREPARE = 1;
	public final static int UNIT_DOWNLOAD_WAITING = 2;
	public final static int UNIT_DOWNLOAD_ING = 3;
	public final static int UNIT_DOWNLOAD_END = 4;
	
	public final static int UNIT_ZIP_PREPARE = 5;
	public final static int UNIT_ZIP_ING = 6;
	public final static int UNIT_ZIP_END = 7;

	@Id
	private long id;
	private String unitNameEN;
	private String unitNameCH;
	private String describe;
	private int level;
	private int unit;
	
	private int bgid;
	private String icon;
	private int setpNumber;
	/**
	 * A plain int. setState does not check it against the constants, and a new instance starts at
	 * 0, which equals UNIT_LOCK.
	 */
	private int state;
	private String pic;
	private String tip;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSetpNumber() {
		return setpNumber;
	}

	public void setSetpNumber(int setpNumber) {
		this.setpNumber = setpNumber;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public UnitUIModel() {

	}

	public String getUnitNameEN() {
		return unitNameEN;
	}

	public void setUnitNameEN(String unitNameEN) {
		this.unitNameEN = unitNameEN;
	}

	public String getUnitNameCH() {
		return unitNameCH;
	}

	public void setUnitNameCH(String unitNameCH) {
		this.unitNameCH = unitNameCH;
	}

	public int getBgid() {
		return bgid;
	}

	public void setBgid(int bgid) {
		this.bgid = bgid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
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

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UnitUIModel))
			return false;

		UnitUIModel that = (UnitUIModel) o;

		return id == that.id;

	}

	@Override
	public int hashCode() {
		return (int) (id ^ (id >>> 32));
	}

	/** 无特殊功能 **/
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 以什么顺序存入 以什么顺序取出
		dest.writeLong(this.id);
		// A null string is written and read back as null, so the optional text fields survive the
		// round trip.
		dest.writeString(this.unitNameEN);
		dest.writeString(this.unitNameCH);
		dest.writeString(this.describe);
		dest.writeInt(this.level);
		dest.writeInt(this.unit);
		dest.writeInt(this.bgid);
		dest.writeString(this.icon);
		dest.writeInt(this.setpNumber);
		dest.writeInt(this.state);
		dest.writeString(this.pic);
		dest.writeString(this.tip);
	}

	 /**
	  * Mirror of writeToParcel. Skipping or reordering one read shifts every later field; for
	  * example, reading level before describe would take describe's bytes as an int.
	  */
	 protected UnitUIModel(Parcel in) {
		this.id 		= in.readLong();
		this.unitNameEN 		= in.readString();
		this.unitNameCH 		= in.readString();
		this.describe 	= in.readString();
		
		this.level 		= in.readInt();
		this.unit 		= in.readInt();
		this.bgid 		= in.readInt();
		this.icon 		= in.readString();
		this.setpNumber = in.readInt();
		this.state = in.readInt();
		this.pic = in.readString();
		this.tip = in.readString();
	 }
	 
	 /**
	  * Android finds this field by name when unmarshalling, and createFromParcel delegates to the
	  * Parcel constructor.
	  */
	 public static final Creator<UnitUIModel> CREATOR = new Creator<UnitUIModel>() {
		 @Override
		 public UnitUIModel createFromParcel(Parcel in) {
		 return new UnitUIModel(in);
		 }
		
		 @Override
		 public UnitUIModel[] newArray(int size) {
		 return new UnitUIModel[size];
		 }
	 };
}
