/*
 * Reads and writes level groups, units and unit steps through the inherited dbutils handle. The
 * lookup methods turn both a swallowed DbException and a null result into a NullPointerException
 * with a message, so callers must catch that exception to handle missing data. The save, update
 * and remove methods instead pass DbException straight to the caller.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.LevelGroupDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * level101 unit DB 操作类
 */
public class UnitDBControl101 extends DBControl {

    //
    // field & constructor
    //
    private static UnitDBControl101 instance;

    /**
     * Creates the shared instance on first call; the constructor is private.
     */
    public static UnitDBControl101 getInstanc() {
        if (instance == null) {
            instance = new UnitDBControl101();
        }
        return instance;
    }

    private UnitDBControl101() {
    }

    //
    // method
    //

    public List<LevelGroupDBModel> findAllLevelGrup() throws NullPointerException {
        List<LevelGroupDBModel> levelgroup = null;
        try {
            levelgroup = dbutils.findAll(Selector.from(LevelGroupDBModel.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // A null list, whether from a failed query or from findAll itself, is thrown as a
        // NullPointerException rather than returned.
        if (levelgroup == null) {
            throw new NullPointerException("获得Level列表失败");
        }
        return levelgroup;
    }

    public List<UnitUIModel> findUnitByLevelId(int level) throws NullPointerException {
        List<UnitUIModel> unitlist = null;
        try {
            unitlist = dbutils.findAll(Selector.from(UnitUIModel.class).where("level", "=", level));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (unitlist == null) {
            throw new NullPointerException("获得level " + level + "的所有单元失败");
        }
        return unitlist;
    }

    public UnitUIModel findUnitByLevelAndUnit(int level, int unit) throws NullPointerException {
        UnitUIModel unitDBModel = null;
        try {
            // Matches on both level and unit and keeps only the first row; if no row matches, the
            // method throws.
            unitDBModel = dbutils.findFirst(Selector.from(UnitUIModel.class).where("level", "=", level).and("unit", "=", unit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (unitDBModel == null) {
            throw new NullPointerException("获得单元失败");
        }
        return unitDBModel;
    }

    public void saveAllUnit(List<List<UnitUIModel>> levellist) throws DbException {
        // Each inner list is saved with its own saveAll call; if one call throws, the loop stops
        // and the lists before it have already been saved.
        for (int i = 0; i < levellist.size(); i++) {
            dbutils.saveAll(levellist.get(i));
        }
        
    }

    public void saveAllLevel(List<LevelGroupDBModel> levellist) throws DbException {
        dbutils.saveAll(levellist);        
    }
    
    public void saveAllUnitItem(List<UnitStepDBModel> list) throws DbException {
        dbutils.saveAll(list);        
    }

    public List findAllUnitItemByType(int type, int id) throws NullPointerException {
        List list = null;
        try {
            // The type argument is matched against the level column and id against the unit
            // column, and the result is returned as a raw List.
            list = dbutils.findAll(Selector.from(UnitStepDBModel.class).where("level", "=", type).and("unit", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list == null) {
            throw new NullPointerException("获取level" + type + "unit" + id + "step失败");
        }
        return list;
    }

    public void update(UnitUIModel unitDBModel) throws DbException {
        dbutils.update(unitDBModel);
    }

    public void saveBindingId(UnitUIModel unitDBModel) throws DbException {
        // Unlike update, this inserts the model through saveBindingId.
        dbutils.saveBindingId(unitDBModel);
    }

    /**
     * Each remove method clears one whole table and leaves the other two untouched.
     */
    public void removeAllUnit() throws DbException {
        dbutils.deleteAll(UnitUIModel.class);
    }

    public void removeAllLevel() throws DbException {
        dbutils.deleteAll(LevelGroupDBModel.class);
    }
    
    public void removeAllUnitItem() throws DbException {
        dbutils.deleteAll(UnitStepDBModel.class);
    }
}
