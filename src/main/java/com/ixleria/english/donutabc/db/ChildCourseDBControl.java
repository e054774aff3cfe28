/*
 * Reads and writes the course-level table, one row per level number, through the database handle
 * that DBControl opens. The single instance is created on first use, which opens the database and
 * creates any missing table. When DbUtils throws, lookups return null and writes fail silently,
 * except saveOrUpdateAll, which hands its exception to the caller.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 *
 * 课程（级别）表DB操作类
 *
 */
public class ChildCourseDBControl extends DBControl{

    private static ChildCourseDBControl instance = null;

    public static ChildCourseDBControl getInstanc(){
        if(instance == null){
            instance = new ChildCourseDBControl();
        }
        return instance;
    }

    private ChildCourseDBControl(){
        super();
    }

    /**
     * 根据课程（级别）index获得对应课程信息
     * @param levelNum
     * @return
     */
    public ChildCourseDBModel findChildCouseByLevel(int levelNum){
        ChildCourseDBModel result = null;
        try {
            // levelNum is compared as text, so level 1 becomes levelNum = "1", and only the first
            // matching row is returned.
            result = dbutils.findFirst(Selector.from(ChildCourseDBModel.class).where("levelNum", "=", ""+levelNum));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获得所有的课程信息
     * @return
     */
    public List<ChildCourseDBModel> findChildCouse(){
        List<ChildCourseDBModel> result = null;
        try {
            // With no where clause every row in the table comes back; null means the query failed.
            result = dbutils.findAll(Selector.from(ChildCourseDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }


    public void update(ChildCourseDBModel p){
        try {
            dbutils.update(p);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void save(ChildCourseDBModel d){
        try {
            dbutils.save(d);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteAll(){
        try {
            dbutils.deleteAll(ChildCourseDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void createNewTable(){
        try {
            // If dropTable throws, createTableIfNotExist is skipped and the old table may remain.
            dbutils.dropTable(ChildCourseDBModel.class);
            dbutils.createTableIfNotExist(ChildCourseDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list in one call and, unlike the other writers here, lets the exception
     * reach the caller so a failed batch can be detected.
     */
    public void saveOrUpdateAll(List<ChildCourseDBModel> courses)throws Exception{
        dbutils.saveOrUpdateAll(courses);
    }


}
