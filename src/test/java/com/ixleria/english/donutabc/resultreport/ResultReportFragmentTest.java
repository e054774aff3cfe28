/*
 * Signs up a user on the local server, names the child, opens the main screen, seeds two days of
 * report rows and one course row, then opens the report tab and checks the texts its fragment
 * builds. The fragment reads the rows day by day, so they are stamped at midnight of today and of
 * yesterday. The tab is opened only after the rows exist, and the child's nickname begins several
 * of the expected texts.
 */
package com.ixleria.english.donutabc.resultreport;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.MainActivity1;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.ixleria.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultReportFragmentTest {

    /**
     * Reads the text of the TextView with the given id under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void reportTabShowsTodaysTimesTheTrendAndProgress() throws Exception {
        // a signed-in start earns its daily coins on the coin server
        LocalServer.start();
        // singUp is used as named. The child fetched for this user gets the nickname the report
        // texts start with.
        AVUser user = UserService.singUp("parent07", UserService.DEFAULT_PASSWORD);
        AVChild child = UserService.getUserChild(user);
        child.put(AVChild.NICKNAME, "Tom");
        child.save();
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();

        // rows stamped at the start of today and of yesterday: the tab reads them day by day
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        ResultReportDBControl reports = ResultReportDBControl.getInstanc();
        // Today's row puts 300, 150 and 60 in the third to fifth positions. They appear as 5 mins
        // in gk_time2, 2 in gk_time1 and 1 in gk_time3. Each is divided by 60 with the remainder
        // dropped, since 150 gives 2.
        reports.save(new ResultReportDBModel(0, 0, 300, 150, 60, 50, 60, 70, 80, 90, 40,
                day.format(new Date(now)) + " 00:00:00"));
        // In both rows module 5 has the highest score (90 and 95) and module 1 the lowest (50 and
        // 30). This matches the best and weakest skills the summary names.
        reports.save(new ResultReportDBModel(0, 0, 0, 0, 0, 30, 60, 70, 80, 95, 45,
                day.format(new Date(now - 86400000L)) + " 00:00:00"));
        // Three units, 18 words and 3 sentences come from the first, third and fourth arguments.
        ChildCourseDBControl.getInstanc().save(new ChildCourseDBModel(3, 1, 18, 3));

        main.findViewById(R.id.btn_result_report).performClick();
        // The click commits the fragment through the main looper. Idling the looper first lets
        // findFragmentByTag("result") return an attached fragment with a view.
        shadowOf(Looper.getMainLooper()).idle();
        View report = main.getSupportFragmentManager().findFragmentByTag("result").getView();
        assertEquals("Tom今天一共完成", text(report, R.id.gk_jtwc));
        assertEquals("看视频2mins", text(report, R.id.gk_time1));
        assertEquals("练口语5mins", text(report, R.id.gk_time2));
        assertEquals("听电台1mins", text(report, R.id.gk_time3));
        assertEquals("在过去的30天中，Tom在单词拼写能力上表现最优秀，听音辩词能力上待提高，单词拼写能力进步快。"
                + "针对带提高的听音辩词能力，建议使用听音辩词模块的练习", text(report, R.id.lscj_summary));
        assertEquals("Tom一共完成3个单元，18个单词，\n3个句型", text(report, R.id.xxjd_summary));
    }
}
