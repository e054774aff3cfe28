/*
 * Reads and writes achievement rows in the shared donut database through the dbutils handle set up
 * by DBControl, using one lazily created instance. After a successful database write, update and
 * save also call AchievementProgressRestore.saveDBToSP. DBControl's upgrade path calls saveSPToDB
 * once it has rebuilt the tables. The single-row calls print and swallow DbException, while
 * saveOrUpdateAll lets exceptions reach the caller.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class AchievementDBControl extends DBControl {

    private static AchievementDBControl instance = null;

    /**
     * Builds the instance on first call, which runs the DBControl constructor and so opens the
     * database and creates any missing table.
     */
    public static AchievementDBControl getInstanc() {
        if (instance == null) {
            instance = new AchievementDBControl();
        }
        return instance;
    }

    private AchievementDBControl() {
        super();
    }


    /**
     * 根据成就id获取成就信息
     *
     * @param achievementIndex
     * @return AchievementDBModel
     */
    public AchievementDBModel findAchievementByIndex(int achievementIndex) {
        AchievementDBModel result = null;
        try {
            // The int is passed as text, so index 3 becomes achievementIndex = "3". The result
            // stays null when no row matches or the query fails.
            result = dbutils.findFirst(Selector.from(AchievementDBModel.class).where("achievementIndex", "=", ""+achievementIndex));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * @param p update成就进度
     */
    public void update(AchievementDBModel p) {
        try {
            // saveDBToSP is reached only if update did not throw.
            dbutils.update(p);
            AchievementProgressRestore.saveDBToSP();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void save(AchievementDBModel d){
        try {
            dbutils.save(d);
            AchievementProgressRestore.saveDBToSP();

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteAll(){
        try {
            dbutils.deleteAll(AchievementDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void createNewTable(){
        try {
            dbutils.dropTable(AchievementDBModel.class);
            dbutils.createTableIfNotExist(AchievementDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 同步云端成就数据到本地数据
     * @param achievements
     */
    public  void saveOrUpdateAll(List<AchievementDBModel> achievements) throws Exception {
        // Exceptions propagate to the caller here, and no saveDBToSP call follows the write.
        dbutils.saveOrUpdateAll(achievements);
    }
}
