/*
 * Stores a learning result report as an xUtils table row: a share flag, three durations, six
 * module scores and a formatted creation time. It is filled either field by field from an
 * AVResultReport cloud object, with the date turned into text, or from explicit values that
 * include the id. Equality and hashing depend on the id alone.
 */
package com.ixleria.english.donutabc.db.model;

import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.text.SimpleDateFormat;

/**
 * 成绩报告DBModel
 */
@Table(name = "ResultReportDBModel")
public class ResultReportDBModel {
	
	@Id
	private long id;
	/** 是否分享	0不分享  1分享 */
	private int isShare;
	/** 音频时长 */
	private int audioTime;
	/** 视频时长 */
	private int videoTime;
	/** 录音时长 */
	private int radioTime;
	/** 复读机评分 */
	private int moduleScore1;
	/** 听力评分 */
	private int moduleScore2;
	/** 跟读评分 */
	private int moduleScore3;
	/** 视频评分*/
	private int moduleScore4;
	/** 打字评分*/
	private int moduleScore5;
	/**
	 * Read from the "moduleScore6" key and stored the same way as the other five scores.
	 */
	private int moduleScore6;
	/** 生成日期 */
	private String createDate;
	
	public  ResultReportDBModel() {
		
	}
	
	/**
	 * Leaves id at 0. Each score and duration is read by its own string key, which must match the
	 * cloud field name.
	 */
	public  ResultReportDBModel(AVResultReport AVResultReport) {
		this.isShare = AVResultReport.getInt("isShare");
		this.audioTime = AVResultReport.getInt("audioTime");
		this.videoTime = AVResultReport.getInt("videoTime");
		this.radioTime = AVResultReport.getInt("radioTime");
		this.moduleScore1 = AVResultReport.getInt("moduleScore1");
		this.moduleScore2 = AVResultReport.getInt("moduleScore2");
		this.moduleScore3 = AVResultReport.getInt("moduleScore3");
		this.moduleScore4 = AVResultReport.getInt("moduleScore4");
		this.moduleScore5 = AVResultReport.getInt("moduleScore5");
		this.moduleScore6 = AVResultReport.getInt("moduleScore6");
		
		// The pattern uses the device's default time zone and locale and a 24-hour clock. So
		// 9:05:07 in the evening is written as 21:05:07, and single-digit months and days get a
		// leading zero.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String createDate = sdf.format(AVResultReport.getDate("createDate"));
		// Kept as text, not as a Date. Because every part is zero-padded and runs from the largest
		// unit to the smallest, alphabetical order of these strings matches time order.
		this.createDate = createDate;
	}
	/**
	 * Takes id first and createDate last, as an already formatted string. All twelve values are
	 * stored as given, with no range checks.
	 */
	public  ResultReportDBModel(long id , int isShare, int audioTime,
            int videoTime, int radioTime,int moduleScore1,
            int moduleScore2, int moduleScore3,
            int moduleScore4,int moduleScore5,int moduleScore6, String createDate) {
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
		this.createDate = createDate;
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
	 * Two reports with identical scores but different ids are unequal, and any two reports still
	 * at id 0 are equal.
	 */
	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResultReportDBModel)) return false;

        ResultReportDBModel that = (ResultReportDBModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
