/*
 * Keeps per-level child course totals (sentences, words, completed units) as an xUtils table row.
 * The values come either from plain ints or from four named fields copied out of an AVChildCourse
 * cloud object. Equality and hashing depend only on the id, which none of the constructors sets.
 */
package com.ixleria.english.donutabc.db.model;

import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ChildCourseDBModel")
public class ChildCourseDBModel {
	/**
	 * Primary key, 0 until it is assigned.
	 */
	@Id
	private long id;
	/** 句子总数**/
    private int sentenceTotalNum;
    /** 所属级别**/
    private int levelNum;
    /** 单词总数**/
    private int wordTotalNum;
    /** 完成单元数**/
    private int completeUnitNum;
	
    
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getSentenceTotalNum() {
		return sentenceTotalNum;
	}

	public void setSentenceTotalNum(int sentenceTotalNum) {
		this.sentenceTotalNum = sentenceTotalNum;
	}

	public int getLevelNum() {
		return levelNum;
	}

	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}

	public int getWordTotalNum() {
		return wordTotalNum;
	}

	public void setWordTotalNum(int wordTotalNum) {
		this.wordTotalNum = wordTotalNum;
	}

	public int getCompleteUnitNum() {
		return completeUnitNum;
	}

	public void setCompleteUnitNum(int completeUnitNum) {
		this.completeUnitNum = completeUnitNum;
	}

	public ChildCourseDBModel() {
		
	}
	/**
	 * The argument order is sentences, level, words, completed units. All four are ints, so
	 * swapped arguments compile without any warning.
	 */
	public ChildCourseDBModel(int sentenceTotalNum, 
			int levelNum, 
			int wordTotalNum, 
			int completeUnitNum) {
		super();
		this.sentenceTotalNum = sentenceTotalNum;
		this.levelNum = levelNum;
		this.wordTotalNum = wordTotalNum;
		this.completeUnitNum = completeUnitNum;
	}
	
	/**
	 * Reads each field by a string key that must match the cloud object's field name exactly.
	 * childCourse must be non-null because it is dereferenced at once.
	 */
	public ChildCourseDBModel(AVChildCourse childCourse) {
		super();
		this.sentenceTotalNum = childCourse.getInt("sentenceTotalNum");
		this.levelNum = childCourse.getInt("levelNum");
		this.wordTotalNum = childCourse.getInt("wordTotalNum");
		this.completeUnitNum = childCourse.getInt("completeUnitNum");
	}
	
	
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChildCourseDBModel)) return false;

        ChildCourseDBModel that = (ChildCourseDBModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
