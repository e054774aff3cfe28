/*
 * Serves the per-unit table, where a row is identified by a level number and a unit number, and
 * derives star and completion values from it for callers. Lookups use a findFirst query keyed on
 * both columns. getCompleteNumByLevelAndUnit reuses findChildUnitByLevelAndUnit instead of
 * querying on its own. The single instance shares DBControl's database handle, and every method
 * except saveOrUpdateAll prints and swallows DbException.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 *
 * 课程表DB操作类
 *
 */
public class ChildUnitDBControl extends DBControl {

    private static ChildUnitDBControl instance = null;

    public static ChildUnitDBControl getInstanc(){
        if(instance == null){
            instance = new ChildUnitDBControl();
        }
        return instance;
    }

    private ChildUnitDBControl(){
        super();
    }

    /**
     * 根据课程（级别）和课程号获得课程信息
     * @param levelNum
     * @param unitNum
     * @return
     */
    public ChildUnitDBModel findChildUnitByLevelAndUnit(int levelNum, int unitNum){
        ChildUnitDBModel result = null;
        try {
            // Both conditions must hold, so level 2 unit 3 matches only a row with levelNum "2"
            // and unitNum "3". Null comes back when none matches or the query fails.
            result = dbutils.findFirst(Selector.from(ChildUnitDBModel.class).where("levelNum", "=", ""+levelNum).and("unitNum", "=", ""+unitNum));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }


    public int getStarByLevelAndUnit(int levelNum, int unitNum){
        ChildUnitDBModel result = null;
        try {
            result = dbutils.findFirst(Selector.from(ChildUnitDBModel.class).where("levelNum", "=", ""+levelNum).and("unitNum", "=", ""+unitNum));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // A missing row or a failed query yields 0 stars rather than null.
        return result==null?0:result.getStarNum();
    }


    /**
     * 根据课程（级别）获得课程信息列表（包含课程号）
     * @param levelNum
     * @return
     */
    public List<ChildUnitDBModel> findChildUnitsByLevel(int levelNum){
        List<ChildUnitDBModel> result = null;
        try {
            result = dbutils.findAll(Selector.from(ChildUnitDBModel.class).where("levelNum", "=", "" + levelNum));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * 获取课程数目
     * @return 课程数目
     */
    public int getNumOfChildUnit(){
        List<ChildUnitDBModel> l = null;
        try {
            // Counts by loading every row and taking the list size. A failed query counts as 0.
            l = dbutils.findAll(ChildUnitDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return l==null?0:l.size();
    }


    public void update(ChildUnitDBModel p){
        try {
            dbutils.update(p);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public int getCompleteNumByLevelAndUnit(int levelNum, int unitNum){
        ChildUnitDBModel udm = findChildUnitByLevelAndUnit(levelNum, unitNum);
        // Returns 0 when the row is missing. For unit 6 a stored count of 1 is reported as 7, so
        // level 3 unit 6 holding 1 gives 7 while unit 5 holding 1 gives 1. Any other value is
        // returned as stored.
        return udm==null?0:unitNum==6&&udm.getCompleteNum()==1?7:udm.getCompleteNum();
    }


    public void save(ChildUnitDBModel d){
        try {
            dbutils.save(d);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public void deleteAll(){
        try {
            dbutils.deleteAll(ChildUnitDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateAll(List<ChildUnitDBModel> units)throws Exception{
        dbutils.saveOrUpdateAll(units);
    }

    public void createNewTable(){
        try {


            dbutils.dropTable(ChildUnitDBModel.class);
            dbutils.createTableIfNotExist(ChildUnitDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
