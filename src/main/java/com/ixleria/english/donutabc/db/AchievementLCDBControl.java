/*
 * Keeps a second achievement table, keyed by achievement type, in the same database and with the
 * same lazily created single instance as the other controls. The single-row calls print and
 * swallow DbException, so save and update give the caller no sign of failure, while
 * saveOrUpdateAll passes exceptions on. No write here calls AchievementProgressRestore.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AchievementLCDBControl extends DBControl {

    private static AchievementLCDBControl instance = null;

    public static AchievementLCDBControl getInstanc() {
        if (instance == null) {
            instance = new AchievementLCDBControl();
        }
        return instance;
    }

    private AchievementLCDBControl() {
        super();
    }

    // achievementType 表示成就类型
    public AchievementLCDBModel findAchievementByIndex(int achievementType) {
        // Despite the method name, the match is on the achievementType column, so type 2 is
        // queried as "2". Null comes back when nothing matches or the query fails.
        AchievementLCDBModel result = null;
        try {
            result = dbutils.findFirst(Selector.from(AchievementLCDBModel.class).where("achievementType", "=", ""+achievementType));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    public void update(AchievementLCDBModel p) {
        try {
            dbutils.update(p);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void save(AchievementLCDBModel d){
        try {
            dbutils.save(d);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteAll(){
        try {
            dbutils.deleteAll(AchievementLCDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void createNewTable(){
        try {
            // Dropping and then recreating leaves an empty table built from the current model. If
            // the drop throws, the create is skipped.
            dbutils.dropTable(AchievementLCDBModel.class);
            dbutils.createTableIfNotExist(AchievementLCDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 同步云端成就数据到本地数据
     * @param achievements
     */
    public  void saveOrUpdateAll(List<AchievementLCDBModel> achievements) throws Exception {
        dbutils.saveOrUpdateAll(achievements);
    }
}
