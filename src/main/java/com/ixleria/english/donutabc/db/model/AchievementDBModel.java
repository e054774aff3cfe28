/*
 * Holds one achievement row for xUtils storage: an index and an int completion flag, plus a
 * primary-key id that alone decides equality and hashing.
 */
package com.ixleria.english.donutabc.db.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 成就DBModel
 */
@Table(name = "AchievementDBModel")
public class AchievementDBModel {
	
	/**
	 * Primary key. equals and hashCode look only at this value, so two instances that still carry
	 * the default 0 compare equal whatever their other fields hold.
	 */
	@Id
	private long id;
	/** 序号 */
	private int achievementIndex;
	/** 是否完成 */
	private int isAchievementCompletedNum;
	

	public int getAchievementIndex() {
		return achievementIndex;
	}
	public void setAchievementIndex(int achievementIndex) {
		this.achievementIndex = achievementIndex;
	}
	
	public int getIsAchievementCompletedNum() {
		return isAchievementCompletedNum;
	}
	public void setIsAchievementCompletedNum(int isAchievementCompletedNum) {
		this.isAchievementCompletedNum = isAchievementCompletedNum;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public AchievementDBModel() {
		super();
	}
	/**
	 * Leaves id at 0, so the row has no key of its own until setId is called.
	 */
	public AchievementDBModel(int achievementIndex,
			int isAchievementCompletedNum) {
		super();
		this.achievementIndex = achievementIndex;
		this.isAchievementCompletedNum = isAchievementCompletedNum;
	}
	 
	@Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        if (!(o instanceof AchievementDBModel)) return false;

	        AchievementDBModel that = (AchievementDBModel) o;

	        return id == that.id;

	    }

	    @Override
	    public int hashCode() {
	        return (int) (id ^ (id >>> 32));
	    }
}
