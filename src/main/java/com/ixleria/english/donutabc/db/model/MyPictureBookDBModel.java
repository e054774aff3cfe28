/*
 * Describes one picture book both as an xUtils database row and as a Parcelable, so the same
 * object can be stored and also passed between Android components. writeToParcel and the Parcel
 * constructor mirror each other field for field. CREATOR is how Android rebuilds an instance from
 * a parcel. Most fields are public as well as having getters and setters, so they can be changed
 * either way. Equality and hashing use only the id.
 */
package com.ixleria.english.donutabc.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 绘本DBModel
 */
@Table(name = "MyPictureBookDBModel")
public class MyPictureBookDBModel  implements Parcelable{

    /**
     * Starts as "PictureBookList" on every new instance. The Parcel constructor replaces it with
     * whatever string was written, so it is not fixed.
     */
    public String CLASS = "PictureBookList";
	@Id
	private long id;
	/**
	 * Unlike id, this string key plays no part in equals or hashCode.
	 */
	public String objId;
	/** 价格 */
    public int price;
	/** 限时免费*/
    public int isLimitFree;
    /**是否推荐*/
    public int isTuiJian;
	/** 是否锁住*/
    public int isLock;
	/** 是否免费*/
    public boolean isShare ;
	/** 唯一标签*/
    public String name ;
	/** book名*/
    public String title ;
	/** book order*/
    public int orderNumber ;
	/** 音频路径*/
    public String audioZip ;
	/** 图片路径*/
    public String imgZip ;
	/** 类型标签*/
    public String typeTag ;
	/** 年龄标签*/
    public String ageTag ;
	/** 描述*/
    public String describe ;
    /** 是否显示*/
    public boolean isShow ;
	/** 封面路径*/
    public String image ;
	
	
	
    
    public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getObjId() {
		return objId;
	}
	public void setObjId(String objId) {
		this.objId = objId;
	}
	
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	
	
	public int getIsLimitFree() {
		return isLimitFree;
	}
	public void setIsLimitFree(int isLimitFree) {
		this.isLimitFree = isLimitFree;
	}
	public int getIsTuiJian() {
		return isTuiJian;
	}
	public void setIsTuiJian(int isTuiJian) {
		this.isTuiJian = isTuiJian;
	}
	public int isLock() {
		return isLock;
	}
	public void setLock(int isLock) {
		this.isLock = isLock;
	}
	public boolean isShare() {
		return isShare;
	}
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getOrderNumber() {
		return orderNumber;
	}
	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}
	public String getAudioZip() {
		return audioZip;
	}
	public void setAudioZip(String audioZip) {
		this.audioZip = audioZip;
	}
	public String getImgZip() {
		return imgZip;
	}
	public void setImgZip(String imgZip) {
		this.imgZip = imgZip;
	}
	public String getTypeTag() {
		return typeTag;
	}
	public void setTypeTag(String typeTag) {
		this.typeTag = typeTag;
	}
	public String getAgeTag() {
		return ageTag;
	}
	public void setAgeTag(String ageTag) {
		this.ageTag = ageTag;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public boolean getIsShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	
	/**
	 * Leaves every field at its default except CLASS, which its field initializer sets.
	 */
	public MyPictureBookDBModel() {
		super();
	}
	@Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        if (!(o instanceof MyPictureBookDBModel)) return false;

	        MyPictureBookDBModel that = (MyPictureBookDBModel) o;

	        return id == that.id;

	    }

	    @Override
	    public int hashCode() {
	        return (int) (id ^ (id >>> 32));
	    }
	    
	    
	    /**无特殊功能**/
	    @Override
	    public int describeContents() {
	        // No file descriptors are written into the parcel, so no content flags are reported.
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags) {
	        // The write order is the wire format. The Parcel constructor must read the same types
	        // in the same sequence, or every later field is read from the wrong bytes.
	        dest.writeLong(this.id);
	        dest.writeString(this.CLASS);
	        dest.writeString(this.objId);

	        dest.writeInt(this.isLock);
	        // A boolean is stored as one byte, 1 for true and 0 for false. Reading treats any
	        // nonzero byte as true.
	        dest.writeByte(this.isShare ? (byte) 1 : (byte) 0);

	        dest.writeString(this.name);
	        dest.writeString(this.title);
	        dest.writeInt(this.orderNumber);

	        dest.writeString(this.audioZip);
	        dest.writeString(this.imgZip);

	        dest.writeString(this.typeTag);
	        dest.writeString(this.ageTag);
	        dest.writeString(this.describe);
	        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
	        dest.writeString(this.image);

	        // These three ints come last although they are declared first. A new field goes in at
	        // matching positions on both sides.
	        dest.writeInt(this.isLimitFree);
	        dest.writeInt(this.isTuiJian);
	        dest.writeInt(this.price);
	    }

	    /**
	     * Restores every field written by writeToParcel, including id and CLASS, so the copy
	     * compares equal to the original.
	     */
	    protected MyPictureBookDBModel(Parcel in) {
	        this.id = in.readLong();
	        this.CLASS = in.readString();
	        this.objId = in.readString();

	        this.isLock = in.readInt();
	        this.isShare = in.readByte() != 0;

	        this.name = in.readString();
	        this.title = in.readString();
	        this.orderNumber = in.readInt();

	        this.audioZip = in.readString();
	        this.imgZip = in.readString();

	        this.typeTag = in.readString();
	        this.ageTag = in.readString();
	        this.describe = in.readString();
	        this.isShow = in.readByte() != 0;
	        this.image = in.readString();

	        this.isLimitFree = in.readInt();
	        this.isTuiJian = in.readInt();
	        this.price = in.readInt();

	    }

	    /**
	     * Android looks up this static field by name to unmarshal the class. newArray only
	     * allocates an array of nulls.
	     */
	    public static final Parcelable.Creator<MyPictureBookDBModel> CREATOR = new Parcelable.Creator<MyPictureBookDBModel>() {
	        @Override
	        public MyPictureBookDBModel createFromParcel(Parcel source) {
	            return new MyPictureBookDBModel(source);
	        }

	        @Override
	        public MyPictureBookDBModel[] newArray(int size) {
	            return new MyPictureBookDBModel[size];
	        }
	    };

}
