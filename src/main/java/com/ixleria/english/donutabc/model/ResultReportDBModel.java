/*
 * Holds one learning report as a database row: a share flag, three time totals, six module scores
 * and a creation day kept as text. It is built from an AVResultReport cloud object or from
 * explicit values. Equality and hashing use only the id.
 */
package com.ixleria.english.donutabc.model;

import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.lidroid.xutils.db.annotation.Id;

import java.text.SimpleDateFormat;

public class ResultReportDBModel {
  @Id
  private long id;
  private int isShare;
  private int audioTime;
  private int videoTime;
  private int radioTime;
  /**
   * Six scores, one per module, read from the keys moduleScore1 to moduleScore6. The class applies
   * no range to them.
   */
  private int moduleScore1;
  private int moduleScore2;
  private int moduleScore3;
  private int moduleScore4;
  private int moduleScore5;
  private int moduleScore6;
  /**
   * Kept as text in yyyy-MM-dd form, not as a Date, so the time of day is dropped.
   */
  private String createDate;

  public ResultReportDBModel() {
  }

  public ResultReportDBModel(AVResultReport resultReport) {
    // Parsing "0" gives id 0, the same value as an unset id, so every report built this way
    // compares equal to the others until setId is called.
    this.id = Long.parseLong("0");
    // Each field is read with getInt from the cloud object's key of the same name.
    this.isShare = resultReport.getInt("isShare");
    this.audioTime = resultReport.getInt("audioTime");
    this.videoTime = resultReport.getInt("videoTime");
    this.radioTime = resultReport.getInt("radioTime");
    this.moduleScore1 = resultReport.getInt("moduleScore1");
    this.moduleScore2 = resultReport.getInt("moduleScore2");
    this.moduleScore3 = resultReport.getInt("moduleScore3");
    this.moduleScore4 = resultReport.getInt("moduleScore4");
    this.moduleScore5 = resultReport.getInt("moduleScore5");
    this.moduleScore6 = resultReport.getInt("moduleScore6");
    // Formats the cloud object's createDate with this pattern, keeping only year, month and day in
    // the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    this.createDate = sdf.format(resultReport.getDate("createDate"));
  }

  /**
   * Takes every field, including id. The last argument is stored as given, without any check of
   * its form.
   */
  public ResultReportDBModel(long id, int isShare, int audioTime,
                             int videoTime, int radioTime, int moduleScore1,
                             int moduleScore2, int moduleScore3,
                             int moduleScore4, int moduleScore5,
                             int moduleScore6,String createdDate) {
    this.id = id;
    this.isShare = isShare;
    this.audioTime = audioTime;
    this.videoTime = videoTime;
    this.radioTime = radioTime;
    this.moduleScore1 = moduleScore1;
    this.moduleScore2 = moduleScore2;
    this.moduleScore3 = moduleScore3;
    this.moduleScore4 = moduleScore4;
    this.moduleScore5 = moduleScore5;
    this.moduleScore6 = moduleScore6;
    this.createDate = createdDate;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public int getIsShare() {
    return isShare;
  }

  public void setIsShare(int isShare) {
    this.isShare = isShare;
  }

  public int getAudioTime() {
    return audioTime;
  }

  public void setAudioTime(int audioTime) {
    this.audioTime = audioTime;
  }

  public int getVideoTime() {
    return videoTime;
  }

  public void setVideoTime(int videoTime) {
    this.videoTime = videoTime;
  }

  public int getRadioTime() {
    return radioTime;
  }

  public void setRadioTime(int radioTime) {
    this.radioTime = radioTime;
  }

  public int getModuleScore1() {
    return moduleScore1;
  }

  public void setModuleScore1(int moduleScore1) {
    this.moduleScore1 = moduleScore1;
  }

  public int getModuleScore2() {
    return moduleScore2;
  }

  public void setModuleScore2(int moduleScore2) {
    this.moduleScore2 = moduleScore2;
  }

  public int getModuleScore3() {
    return moduleScore3;
  }

  public void setModuleScore3(int moduleScore3) {
    this.moduleScore3 = moduleScore3;
  }

  public int getModuleScore4() {
    return moduleScore4;
  }

  public void setModuleScore4(int moduleScore4) {
    this.moduleScore4 = moduleScore4;
  }

  public int getModuleScore5() {
    return moduleScore5;
  }

  public void setModuleScore5(int moduleScore5) {
    this.moduleScore5 = moduleScore5;
  }

  public int getModuleScore6() {
    return moduleScore6;
  }

  public void setModuleScore6(int moduleScore6) {
    this.moduleScore6 = moduleScore6;
  }

  /**
   * Only the id takes part, so two reports with different scores but the same id are equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResultReportDBModel)) return false;

    ResultReportDBModel that = (ResultReportDBModel) o;

    if (id != that.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int by XOR of its two 32-bit halves.
    return (int) (id ^ (id >>> 32));
  }

  public String getCreateDate() {
    return createDate;
  }

  public void setCreateDate(String createDate) {
    this.createDate = createDate;
  }
}
