/*
 * Holds one database row of course counts (sentences, levels, words and completed units), keyed by
 * an @Id field. It is filled either from four integers or from an AVChildCourse cloud object.
 * Equality and hashing use only the id.
 */
package com.ixleria.english.donutabc.model;

import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.lidroid.xutils.db.annotation.Id;

public class ChildCourseDBModel {

  @Id
  private long id;


  private int sentenceTotalNum;
  private int levelNum;
  private int wordTotalNum;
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

  public ChildCourseDBModel(int sentenceTotalNum, int levelNum, int wordTotalNum, int completeUnitNum) {
    this.sentenceTotalNum = sentenceTotalNum;
    this.levelNum = levelNum;
    this.wordTotalNum = wordTotalNum;
    this.completeUnitNum = completeUnitNum;
  }

  /**
   * Reads each count by its key with getInt. The id is not copied and stays 0.
   */
  public ChildCourseDBModel(AVChildCourse childCourse) {
    this.sentenceTotalNum = childCourse.getInt("sentenceTotalNum");
    this.levelNum = childCourse.getInt("levelNum");
    this.wordTotalNum = childCourse.getInt("wordTotalNum");
    this.completeUnitNum = childCourse.getInt("completeUnitNum");
  }

  /**
   * Objects from any constructor keep id 0 until setId is called, so they all compare equal to one
   * another whatever their counts.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ChildCourseDBModel)) return false;

    ChildCourseDBModel that = (ChildCourseDBModel) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XOR of its high and low halves: id 0x100000002 gives 1 ^
    // 2 = 3.
    return (int) (id ^ (id >>> 32));
  }
}
