/*
 * Stores an achievement's type and an int completion flag as an xUtils table row, with identity
 * resting on the id alone.
 */
package com.ixleria.english.donutabc.db.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name="AchievementLCDBModel")
public class AchievementLCDBModel {

    @Id
    private long id;
    private int achievementType;//类别
    private int isComplete;//是否完成
    
    public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public AchievementLCDBModel() {}

    /**
     * Sets only the type and the flag. id stays 0 until setId is called, and until then equals
     * treats this object like any other unkeyed instance.
     */
    public AchievementLCDBModel(int achievementType, int isComplete) {
        this.achievementType = achievementType;
        this.isComplete = isComplete;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AchievementLCDBModel)) return false;

        AchievementLCDBModel that = (AchievementLCDBModel) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For id 4294967297 the high half is 1 and the low half
        // is 1; XORed they give zero, so the hash is 0.
        return (int) (id ^ (id >>> 32));
    }

    public int getAchievementType() {
        return achievementType;
    }

    public void setAchievementType(int achievementType) {
        this.achievementType = achievementType;
    }

    public int getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(int isComplete) {
        this.isComplete = isComplete;
    }
}
