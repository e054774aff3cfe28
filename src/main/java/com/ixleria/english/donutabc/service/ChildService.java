/*
 * Handles a child's score reports (AVResultReport), which are linked through the child's
 * childReport relation, and works out the name shown for the child. Reports are read newest first,
 * or only those from the current day by server time. New reports are saved before they are linked
 * to the child. getChildName is the only synchronous call here: it blocks while it loads the child
 * through UserService.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChildService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVResultReport.class);
    }

    /**
     * 获得该孩子的评分记录
     *@param child avchild
     * @param findCallback
     */
    public static void getChildResultReport(AVChild child, FindCallback<AVResultReport> findCallback) {
        // With a null child the query is never sent and the callback is never called.
        if (child != null) {
            AVRelation<AVResultReport> relation = child.getRelation("childReport");
            AVQuery<AVResultReport> query = relation.getQuery();
            // Returns at most the 31 newest reports by createDate.
            query.limit(31);
            query.orderByDescending("createDate");
            query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
            query.findInBackground(findCallback);
        }
    }

    /**
     * 获取孩子昵称,未设置昵称返回“宝贝”
     *
     * @return 孩子昵称
     */
    public static String getChildName() {
        String childName = "";
        AVUser currentUser = AVUser.getCurrentUser();
        if (currentUser != null) {
            // Anonymous users always get the default name, with no lookup.
            if (currentUser.isAnonymous()) {
                childName = "宝贝";
            } else {

                AVChild child = null;
                // Loads the child synchronously, blocking the caller. Either exception is only
                // printed, which leaves child null and leads to the default name.
                try {
                    child = UserService.getUserChild(currentUser);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AVException e) {
                    e.printStackTrace();
                }

                if (child == null) {
                    childName = "";
                } else {
                    childName = child.getString("nickname");
                }
            }

        }
        // A missing user, a missing child, or a null or empty nickname all end up here and yield
        // 宝贝.
        if (childName == null || childName.length() == 0) {
            childName = "宝贝";
        }
        return childName;
    }

    /**
     * 更新评分信息
     * @param resultReport
     */
    public static void updateResultReport(AVResultReport resultReport) {
        resultReport.saveInBackground();
    }

    /**
     * 添加一个评分
     *
     * @param child
     * @param resultReport
     * @param callback
     */
    public static void addResultReport(final AVChild child, final AVResultReport resultReport, final SaveCallback callback) {
        // The report is saved first so that it has a server id before it is added to the relation.
        // On failure the callback gets the error and the child is left unchanged.
        resultReport.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVResultReport> relation = child.getRelation("childReport");
                    relation.add(resultReport);
                    child.saveInBackground(callback);
                } else if (callback != null) {
                    callback.done(e);
                }
            }
        });
    }

    /**
     * 添加一个评分 不需要回调
     *
     * @param child        孩子
     * @param resultReport 评分信息
     */
    public static void addResultReport(final AVChild child, final AVResultReport resultReport) {
        // Variant without a callback: failures of either save are silently dropped.
        resultReport.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVResultReport> relation = child.getRelation("childReport");
                    relation.add(resultReport);
                    child.saveInBackground();
                }
            }
        });
    }

    /**
     * 获得当天的成绩
     *  @param child 孩子
     * @param findCallback 回调
     */
    public static void getChildResultReportOfToday(AVChild child, FindCallback<AVResultReport> findCallback) {

        if (child != null) {
            // The day is taken from the app's server time rather than the device clock. It is then
            // formatted in the device's default time zone.
            Date nowTime = App.getInstance().getServerTime();

            // 按日期格式化再解析，截掉时分秒得到当天零点
            SimpleDateFormat toDay = new SimpleDateFormat("yyyy-MM-dd");
            String s = toDay.format(nowTime);
            Date toDate = null;
            try {
                toDate = toDay.parse(s);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Adding one day to the midnight value gives the exclusive upper bound. Example: a
            // server time of 15:30 gives a range from 00:00 that day up to, but not including,
            // 00:00 the next day. Calendar carries month and year ends over on its own.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(toDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String s1 = toDay.format(calendar.getTime());
            Date tomorrow = null;
            try {
                tomorrow = toDay.parse(s1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AVRelation<AVResultReport> relation = child.getRelation("childReport");
            AVQuery<AVResultReport> query = relation.getQuery();
            // At most one report from today is returned, so the callback sees zero or one item.
            query.limit(1);
            query.whereGreaterThanOrEqualTo("createDate", toDate);
            query.whereLessThan("createDate", tomorrow);
            query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
            query.findInBackground(findCallback);
        }
    }

}
