/*
 * Local row for one unit, built from raw values or from a cloud AVChildUnit. Beyond the accessors
 * it answers whether a step is done and how far the child may go. currentStep is a local
 * high-water mark raised by updateCurrentStep. getCurrentStep merges it with the p-flags, so a
 * played step opens the next one before its flag is saved.
 */
package com.ixleria.english.donutabc.db.model;

import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Local progress of one course unit: p1..p10 are the "step k done" flags (0/1).
 */
@Table(name = "ChildUnitDBModel")
public class ChildUnitDBModel {
	@Id
	private long id;
	/**
	 * In isStepCompleted only the value 1 counts as done; any other value means not done.
	 */
	private int p1, p2, p3, p4, p5, p6, p7, p8, p9, p10;
	/** 单元号 **/
	private int unitNum;
	/** 星数 **/
	private int starNum;
	/** 完成的板块数 **/
	private int completeNum;
	/** 所属级别 **/
	private int levelNum;
	/** 下一个可进入的板块 (set by updateCurrentStep) **/
	private int currentStep;

	public ChildUnitDBModel() {
	}

	public ChildUnitDBModel(int p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8,
			int p9, int p10, int unitNum, int starNum, int completeNum, int levelNum) {
		this.p1 = p1; this.p2 = p2; this.p3 = p3; this.p4 = p4; this.p5 = p5;
		this.p6 = p6; this.p7 = p7; this.p8 = p8; this.p9 = p9; this.p10 = p10;
		this.unitNum = unitNum;
		this.starNum = starNum;
		this.completeNum = completeNum;
		this.levelNum = levelNum;
	}

	/**
	 * Copies the cloud unit's keys; the cloud unit holds no level, so it is given.
	 */
	public ChildUnitDBModel(AVChildUnit u, int levelNum) {
		// Keys are read by their literal names, the same strings as the constants in AVChildUnit.
		this(u.getInt("p1"), u.getInt("p2"), u.getInt("p3"), u.getInt("p4"), u.getInt("p5"),
				u.getInt("p6"), u.getInt("p7"), u.getInt("p8"), u.getInt("p9"), u.getInt("p10"),
				u.getInt("unitNum"), u.getInt("starNum"), u.getInt("completeNum"), levelNum);
	}

	/** step is 1..10; any other step counts as not completed. */
	public boolean isStepCompleted(int step) {
		// Index step − 1 maps steps 1..10 to p1..p10. The range check is evaluated first, so an
		// out-of-range step never reaches the array.
		int[] p = {p1, p2, p3, p4, p5, p6, p7, p8, p9, p10};
		return step >= 1 && step <= 10 && p[step - 1] == 1;
	}

	/**
	 * Furthest step the child may open: the one after the last step done, at least 2 (Memory, the
	 * first step of every unit; step 1 has no button). Step 4 (the song, which 8-step units lack;
	 * see CourseGameAcitvity.startVideo) never blocks step 5.
	 */
	public int getCurrentStep() {
		// The highest done step wins, even if earlier steps have gaps. Example: currentStep 0 with
		// p1..p3 done gives s = 4, returned as 5; with p5 also done, s = 6.
		int s = Math.max(currentStep, 2);
		for (int k = 1; k <= 10; k++) {
			if (isStepCompleted(k)) s = Math.max(s, k + 1);
		}
		// Only an exact 4 is replaced; any larger result passes unchanged.
		return s == 4 ? 5 : s;
	}

	/** Called after step was played: the step after it becomes reachable. */
	public void updateCurrentStep(int step) {
		// Never lowers the mark, so replaying an earlier step keeps later steps open. Example:
		// after step 3 and then step 2, currentStep stays 4.
		currentStep = Math.max(currentStep, step + 1);
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public int getP1() { return p1; }
	public void setP1(int p1) { this.p1 = p1; }
	public int getP2() { return p2; }
	public void setP2(int p2) { this.p2 = p2; }
	public int getP3() { return p3; }
	public void setP3(int p3) { this.p3 = p3; }
	public int getP4() { return p4; }
	public void setP4(int p4) { this.p4 = p4; }
	public int getP5() { return p5; }
	public void setP5(int p5) { this.p5 = p5; }
	public int getP6() { return p6; }
	public void setP6(int p6) { this.p6 = p6; }
	public int getP7() { return p7; }
	public void setP7(int p7) { this.p7 = p7; }
	public int getP8() { return p8; }
	public void setP8(int p8) { this.p8 = p8; }
	public int getP9() { return p9; }
	public void setP9(int p9) { this.p9 = p9; }
	public int getP10() { return p10; }
	public void setP10(int p10) { this.p10 = p10; }
	public int getUnitNum() { return unitNum; }
	public void setUnitNum(int unitNum) { this.unitNum = unitNum; }
	public int getStarNum() { return starNum; }
	public void setStarNum(int starNum) { this.starNum = starNum; }
	public int getCompleteNum() { return completeNum; }
	public void setCompleteNum(int completeNum) { this.completeNum = completeNum; }
	public int getLevelNum() { return levelNum; }
	public void setLevelNum(int levelNum) { this.levelNum = levelNum; }
	/**
	 * Unlike updateCurrentStep, this can lower the mark; getCurrentStep still floors the result at
	 * 2 and at the done flags.
	 */
	public void setCurrentStep(int currentStep) { this.currentStep = currentStep; }
}
