/*
 * Stores one study-task record per day through the inherited dbutils handle and answers count,
 * by-day, since-date and full-list queries over those records. Every method catches DbException,
 * prints it and then returns null, zero, an empty list or nothing, so callers see a failure only
 * through those values. updateTaskFinishState uses the others on a background thread: it looks up
 * today's record with findResultReportByDay, then saves a new record or updates the one it found.
 */
package com.ixleria.english.donutabc.db;

import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 学习任务完成情况DB 操作类
 */
public class ResultReportDBControl extends DBControl {

    //
    // field & constructor
    //
    private static ResultReportDBControl instance;

    /**
     * These values are the task_index arguments to updateTaskFinishState and also index its
     * three-slot finish array, so they must stay 0, 1 and 2.
     */
    public static int RESULT_REPORT_TASK_AUDIOTEST = 0; // 跟读任务
    public static int RESULT_REPORT_TASK_VIDEO = 1; // 视频任务
    public static int RESULT_REPORT_TASK_GAME = 2; // 游戏任务

    /**
     * Creates the shared instance on first call; the constructor is private, so this is the only
     * way to get one.
     */
    public static ResultReportDBControl getInstanc() {
        if (instance == null) {
            instance = new ResultReportDBControl();
        }
        return instance;
    }

    private ResultReportDBControl() {
    }

    //
    // method
    //
    public int getNumOfResultReport() {
        // Counts by loading every row and taking the list size; a DbException or a null result
        // gives 0.
        List<ResultReportDBModel> resultReports = null;
            try {
                resultReports = dbutils.findAll(ResultReportDBModel.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        return resultReports == null ? 0 : resultReports.size();
    }

    /**
     * @param date 日期
     * @return createDate 与该日期同一天的学习任务记录
     */
    public ResultReportDBModel findResultReportByDay(Calendar date) {
        ResultReportDBModel resultReportDBModel = null;
        try {
            // The record of that day: createDate starts with the day, whether it was stored as
            // "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf.format(date.getTime());
            // findFirst returns one row, so if several records share the day, the first one the
            // database yields is used; the result is null when none match or the query throws.
            resultReportDBModel = dbutils.findFirst(Selector.from(ResultReportDBModel.class).where("createDate", "LIKE", dateStr + "%"));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultReportDBModel;
    }

    /**
     * @return 所有学习任务记录
     */
    public List<ResultReportDBModel> findResultReport() {
        List<ResultReportDBModel> resultReportDBModels = null;
        try {
            // Returns null rather than an empty list when the query throws.
            resultReportDBModels = dbutils.findAll(ResultReportDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultReportDBModels;
    }

    /**
     * @param limit 最多返回的条数
     * @param daybefor30 起始日期
     * @return 该日期之后的学习任务记录（按 createDate 倒序）
     */
    public List<ResultReportDBModel> findResultReportByDayLimit(int limit, Date daybefor30) {
        // Starts as an empty list, so a query that throws returns an empty list rather than null.
        List<ResultReportDBModel> resultReportDBModels = new ArrayList<ResultReportDBModel>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = sdf.format(daybefor30);
        try {
            // Comparing createDate as text works because the zero-padded, fixed-width fields sort
            // in time order; the orderBy flag true puts the newest first, and limit then caps the
            // row count.
            resultReportDBModels = dbutils.findAll(Selector.from(ResultReportDBModel.class).where("createDate", ">", dateStr)
                    .orderBy("createDate", true).limit(limit));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return resultReportDBModels;
    }

    public void update(ResultReportDBModel resultReportDBModel) {
        try {
            dbutils.update(resultReportDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void save(ResultReportDBModel resultReportDBModel) {
        try {
            dbutils.save(resultReportDBModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAll() {
        try {
            dbutils.deleteAll(ResultReportDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void saveAll(List<ResultReportDBModel> list) {
        try {
            dbutils.saveAll(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the table and recreates it empty, so all records are lost; if the drop throws, the
     * create step is skipped.
     */
    public void createNewTable() {
        try {
            dbutils.dropTable(ResultReportDBModel.class);
            dbutils.createTableIfNotExist(ResultReportDBModel.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, and the lookup and write run on a new thread, so callers cannot tell when
     * the record is written. task_index must be 0, 1 or 2; any other value makes the array store
     * below throw inside that thread, and nothing is written.
     */
    public void updateTaskFinishState(final int task_index) {
        new Thread() {
            public void run() {
                final int finish[] = { 0, 0, 0 };
                // The chosen task's slot becomes -1 and the other two stay 0; for example,
                // task_index 1 gives {0, -1, 0}, which fill the third to fifth constructor
                // arguments.
                finish[task_index] = -1;
                Calendar date = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ResultReportDBControl dbControl = ResultReportDBControl.getInstanc();
                // A new record stores the full timestamp as createDate, and the day lookup later
                // matches it by its "yyyy-MM-dd" prefix.
                String dateStr = sdf.format(date.getTime());
                // Finds today's record, if any (matched by day).
                ResultReportDBModel resultReportDBModel = dbControl.findResultReportByDay(date);
                if (resultReportDBModel == null) {
                    resultReportDBModel = new ResultReportDBModel(0, 0, finish[0], finish[1], finish[2], 0, 0, 0, 0, 0, 0, dateStr);
                    dbControl.save(resultReportDBModel);
                } else {
                    // An existing record gets -1 only in the field for the chosen task, and the
                    // game task writes through setRadioTime; all other stored fields keep their
                    // values.
                    if (task_index == RESULT_REPORT_TASK_AUDIOTEST) {
                        resultReportDBModel.setAudioTime(-1);
                    } else if (task_index == RESULT_REPORT_TASK_VIDEO) {
                        resultReportDBModel.setVideoTime(-1);
                    } else if (task_index == RESULT_REPORT_TASK_GAME) {
                        resultReportDBModel.setRadioTime(-1);
                    }
                    dbControl.update(resultReportDBModel);
                }
            };
        }.start();
    }
}
