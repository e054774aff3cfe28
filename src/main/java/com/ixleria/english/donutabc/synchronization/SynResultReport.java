/*
 * Merges the current child's result reports from the last 30 days between the cloud store and the
 * local database. Server reports missing locally are converted and combined with the local ones,
 * sorted newest first, capped at 50 and written back. Local reports missing on the server are then
 * uploaded. Records are matched only by createDate formatted to the second. Nothing happens when
 * there is no user or the user is anonymous.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.ChildService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.util.Debug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SynResultReport extends SyncInterface {

    /**
     * Sorts newest first by negating the natural order of the createDate strings. This follows
     * time order because they use the fixed-width "yyyy-MM-dd HH:mm:ss" pattern parsed below,
     * where larger time units come first.
     */
    Comparator comparator = new Comparator<ResultReportDBModel>() {
        @Override
        public int compare(ResultReportDBModel o, ResultReportDBModel t1) {
            return -o.getCreateDate().compareTo(t1.getCreateDate());
        }
    };

    @Override
    protected void doSync() throws Exception {

        AVUser user = AVUser.getCurrentUser();
        if(user!=null&&!user.isAnonymous()){
        AVChild child = UserService.getUserChild(user);
        Date serverDate = App.getInstance().getServerTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverDate);
        // Calendar is lenient by default, so stepping DAY_OF_YEAR back 30 wraps into the previous
        // year when needed; for example, day 10 becomes day -20, which normalizes to late in the
        // prior year.
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - 30);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date daybefor30 = calendar.getTime();
        Debug.printline("time befor 30:" + sf.format(daybefor30));

        //从服务器获取最近30天的成绩报告单
        AVQuery<AVResultReport> query = child.getRelation("childReport").getQuery();
        // The filter is strictly greater than the cutoff and the cap is 50 newest, which mirrors
        // the limit and cutoff passed for the local read below, so both sides cover the same
        // window.
        query.whereGreaterThan("createDate", daybefor30);
        query.orderByDescending("createDate");
        query.setLimit(50);
        List<AVResultReport> resultReportsInServer_res = query.find();
        Debug.printline("resultReportsInServer_res:" + resultReportsInServer_res.size());
        //从本地数据中获取最近的成绩报告单
        ResultReportDBControl resultReportDBControl = ResultReportDBControl.getInstanc();
        List<ResultReportDBModel> resultReportDBModelsInDB_res = resultReportDBControl.findResultReportByDayLimit(50, daybefor30);
        Debug.printline("resultReportDBModelsInDB_res:" + resultReportDBModelsInDB_res.size());

        List<ResultReportDBModel> resultReportDBModelsInDB_des_temp = new ArrayList<ResultReportDBModel>();
        List<ResultReportDBModel> resultReportDBModelsInDB_des = new ArrayList<ResultReportDBModel>();
        //检查本地的成绩报告单是否包含服务的成绩报告单
        for (int i = 0; i < resultReportsInServer_res.size(); i++) {
            AVResultReport avoreslutReport = resultReportsInServer_res.get(i);
            // A server report counts as new only if no local report has the same createDate
            // string; only new ones are converted into database models.
            if (!isDBHas(resultReportDBModelsInDB_res, avoreslutReport)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = sdf.format(avoreslutReport.getDate("createDate"));
                Debug.printline("avoreslutReport" + date);
                ResultReportDBModel reportDBModel = new ResultReportDBModel(avoreslutReport);
                resultReportDBModelsInDB_des_temp.add(reportDBModel);
            }
        }


        // Local reports are added to the new server ones before sorting, so the total can exceed
        // 50. For example, 40 local plus 20 new gives 60, which are sorted newest first and cut to
        // the 50 newest.
        resultReportDBModelsInDB_des_temp.addAll(resultReportDBModelsInDB_res);
        Collections.sort(resultReportDBModelsInDB_des_temp, comparator);
        int tempSize = resultReportDBModelsInDB_des_temp.size();
        // If the merged list is empty, the destination list stays empty, so the check below skips
        // rewriting and the local table is left untouched.
        if (tempSize > 50) {
            resultReportDBModelsInDB_des = resultReportDBModelsInDB_des_temp.subList(0, 50);
        } else if (tempSize > 0) {
            resultReportDBModelsInDB_des = resultReportDBModelsInDB_des_temp;
        }

        for (int i = 0; i < resultReportDBModelsInDB_des.size(); i++) {
            Debug.printline("--------------" + i + ":" + resultReportDBModelsInDB_des.get(i).getCreateDate());
        }
        // The merged list already holds the local rows read above, so the old rows are cleared
        // before saving rather than being saved a second time.
        if (resultReportDBModelsInDB_des.size() > 0) {
            resultReportDBControl.deleteAll();
            resultReportDBControl.saveAll(resultReportDBModelsInDB_des);
        }

        // This walks the original local list, not the merged one. A report that exists only
        // locally is therefore uploaded even if the 50 cap dropped it from the rewritten table.
        for (int i = 0; i < resultReportDBModelsInDB_res.size(); i++) {
            ResultReportDBModel resultReportDBModel = resultReportDBModelsInDB_res.get(i);
            if (!findLocalHas(resultReportsInServer_res, resultReportDBModel)) {

                AVResultReport avoreslutReport = new AVResultReport();
                avoreslutReport.put("isShare", resultReportDBModel.getIsShare());
                avoreslutReport.put("audioTime", resultReportDBModel.getAudioTime());
                avoreslutReport.put("videoTime", resultReportDBModel.getVideoTime());
                avoreslutReport.put("radioTime", resultReportDBModel.getRadioTime());
                avoreslutReport.put("moduleScore1", resultReportDBModel.getModuleScore1());
                avoreslutReport.put("moduleScore2", resultReportDBModel.getModuleScore2());
                avoreslutReport.put("moduleScore3", resultReportDBModel.getModuleScore3());
                avoreslutReport.put("moduleScore4", resultReportDBModel.getModuleScore4());
                avoreslutReport.put("moduleScore5", resultReportDBModel.getModuleScore5());
                avoreslutReport.put("moduleScore6", resultReportDBModel.getModuleScore6());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // parse throws ParseException for a string not in this pattern; it propagates out
                // of doSync and skips the remaining uploads.
                Date date = sdf.parse(resultReportDBModel.getCreateDate());
                avoreslutReport.put("createDate", date);
                ChildService.addResultReport(child, avoreslutReport);
            }
        }
    }
    }

    /**
     * Left empty; all reading and writing for reports happens inside doSync.
     */
    @Override
    protected void doSaveToDataBase() throws Exception {

    }

    @Override
    protected void doSaveToServer() throws Exception {

    }

    /**
     * Returns true as soon as any local createDate string equals the server report's date
     * formatted to the second. Milliseconds are dropped, and formatting uses the default time
     * zone, so matching assumes local strings were written in that same zone.
     */
    private boolean isDBHas(List<ResultReportDBModel> resultReportDBModelsInDB_res, AVResultReport avoreslutReport) {
        boolean isHas = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sdf.format(avoreslutReport.getDate("createDate"));
        for (ResultReportDBModel resultReportInDB : resultReportDBModelsInDB_res) {
            String dateIndb = resultReportInDB.getCreateDate();
            if (dateIndb.equals(date)) {
                isHas = true;
                break;
            }
        }
        return isHas;
    }

    /**
     * Does the reverse check, formatting each server date and comparing it with the local string,
     * with a new formatter built on each pass. An empty server list gives false, so every local
     * report gets uploaded.
     */
    private boolean findLocalHas(List<AVResultReport> resultReportsInServer_res, ResultReportDBModel resultReportDBModel) {
        boolean isHas = false;
        String localStrDate = resultReportDBModel.getCreateDate();
        for (AVResultReport report : resultReportsInServer_res) {
            Date date = report.getDate("createDate");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strDate = sdf.format(date);
            if (localStrDate.equals(strDate)) {
                isHas = true;
                break;
            }
        }
        return isHas;
    }
}
