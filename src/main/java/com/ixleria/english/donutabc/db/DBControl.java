/*
 * Opens the single SQLite file that every table control uses and keeps its schema current. Each
 * subclass constructor runs this constructor, which checks for the file, opens it through DbUtils
 * at DBVERSION and creates any missing table. When the file is absent, setFirstIn is set to false,
 * the AVUser is logged out and the head is deleted before the file is created. A version change
 * logs out and resets sync, lock and unlock times, then drops and recreates every table and
 * restores achievements through AchievementProgressRestore.saveSPToDB. createTable and dropTable
 * cover the same fourteen model classes.
 */
package com.ixleria.english.donutabc.db;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.achieve.AchievementProgressRestore;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.LevelGroupDBModel;
import com.ixleria.english.donutabc.db.model.MyPictureBookDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.SDCardDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.io.File;

/**
 *
 * Donut注册数据库
 *
 */
public class DBControl {

    public static final String DONUTDB = "donutabcdb.db";

    /**
     * Set once in the constructor and used by every subclass query and write.
     */
    protected DbUtils dbutils;

    /**
     * Changing this number makes DbUtils run the upgrade listener below on the next open, which
     * empties every table.
     */
    public static final int DBVERSION=58;

    protected DBControl() {
        super();
        String dbpath = PathUtils.getDBPath();
        String filedbpath = dbpath + "/" + DONUTDB;

        Debug.printline(filedbpath);

        File file = new File(filedbpath);
        // The check must come before DbUtils.create, because opening the database creates the
        // file.
        boolean isexist = file.exists();

        if (!isexist) {
            Debug.printline("数据库路径不存在");
            SystemSettingHelper.setFirstIn(App.ctx, false);
            AVUser.logOut();
            UserService.deleteHead();

        }

        dbutils = DbUtils.create(App.ctx, dbpath, DONUTDB, DBVERSION,
                new DbUtils.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {


                        AVUser user = AVUser.getCurrentUser();
                        if (user != null) {
                            AVUser.logOut();
                            UserService.deleteHead();

                        }

                        SystemSettingHelper.setTimeOfSync(App.ctx,0);
                        SystemSettingHelper.setHaveSyncPurchaseData(App.ctx, false);
                        SystemSettingHelper.setTimeOfLock(App.ctx,0);
                        SystemSettingHelper.setTimeOfUnLock(App.ctx,0);

                        Debug.printline("--------db update");
                        SystemSettingHelper.setFirstIn(App.ctx, false);
                        // The callback works on the db it is handed, because the dbutils field is
                        // assigned only after create returns. Dropping and then creating leaves
                        // every table empty.
                        dropTable(db);
                        createTable(db);

                        Debug.e("before saveSPToDB");
                        // Runs after createTable so the achievement table exists when the progress
                        // is written back.
                        AchievementProgressRestore.saveSPToDB(false);
                        Debug.e("after saveSPToDB");



                    }
                });

        // Lets DbUtils wrap multi-row operations such as saveOrUpdateAll in a transaction.
        dbutils.configAllowTransaction(true);

        // Runs on every construction. createTableIfNotExist leaves existing tables and their rows
        // alone.
        createTable(dbutils);
    }

    public void createTable(){

        createTable(dbutils);
    }

    private void createTable(DbUtils dbutils) {
        // One try covers all fourteen calls, so a failure on one table skips every table after it.
        try {

            dbutils.createTableIfNotExist(SDCardDBModel.class);
            dbutils.createTableIfNotExist(DonutPushCenter.DonutPush.class);
            dbutils.createTableIfNotExist(LevelGroupDBModel.class);
            dbutils.createTableIfNotExist(UnitUIModel.class);
            dbutils.createTableIfNotExist(UnitStepDBModel.class);
            dbutils.createTableIfNotExist(DownloadDBModel.class);
            dbutils.createTableIfNotExist(ResultReportDBModel.class);
            dbutils.createTableIfNotExist(ChildCourseDBModel.class);
            dbutils.createTableIfNotExist(ChildUnitDBModel.class);
            dbutils.createTableIfNotExist(UserDBModel.class);
            dbutils.createTableIfNotExist(DonutCoinDBModel.class);
            dbutils.createTableIfNotExist(AchievementDBModel.class);
            dbutils.createTableIfNotExist(AchievementLCDBModel.class);
            dbutils.createTableIfNotExist(MyPictureBookDBModel.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops every table in the database, not only the subclass's own, so createTable must run
     * again before any query.
     */
    public void dropTable(){
        dropTable(dbutils);
    }

    private void dropTable(DbUtils dbutils) {
        try {

            dbutils.dropTable(SDCardDBModel.class);
            dbutils.dropTable(DonutPushCenter.DonutPush.class);
            dbutils.dropTable(LevelGroupDBModel.class);
            dbutils.dropTable(UnitStepDBModel.class);
            dbutils.dropTable(DownloadDBModel.class);
            dbutils.dropTable(UnitUIModel.class);
            dbutils.dropTable(ResultReportDBModel.class);
            dbutils.dropTable(ChildCourseDBModel.class);
            dbutils.dropTable(ChildUnitDBModel.class);
            dbutils.dropTable(UserDBModel.class);
            dbutils.dropTable(DonutCoinDBModel.class);
            dbutils.dropTable(AchievementDBModel.class);
            dbutils.dropTable(AchievementLCDBModel.class);
            dbutils.dropTable(MyPictureBookDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

}
