/*
 * Seeds the local report and course tables, launches the result report screen and its progress
 * detail screen under Robolectric, and checks the texts, radar chart values and navigation they
 * derive from those rows. Report rows carry a "yyyy-MM-dd HH:mm:ss" timestamp built by daysAgo, so
 * a test can place rows inside or outside the 30-day window the radar averages cover. Course rows
 * feed the progress summary. The detail test also writes a unit file and registers it with the
 * download manager, so the list has a downloaded unit to show. Each test builds its activity only
 * after the data it asserts on has been saved.
 */
package com.ixleria.english.donutabc.resultreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ResultReportActivity20Test {

    /**
     * Subtracts whole days from the current time. The long literal keeps the product in long,
     * since 40 days is 3,456,000,000 ms and would overflow int.
     */
    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void reportShowsTheScoresAndProgressTheDbHolds() throws Exception {
        ResultReportDBControl reports = ResultReportDBControl.getInstanc();
        // The six scores after the five zeros line up with modules 1 to 6. Over the two recent
        // rows, module 4 averages (90 + 70) / 2 = 80 and module 6 stays at 40, the highest and
        // lowest of the six.
        reports.save(new ResultReportDBModel(0, 0, 0, 0, 0, 80, 60, 70, 90, 50, 40, daysAgo(1)));
        reports.save(new ResultReportDBModel(0, 0, 0, 0, 0, 60, 60, 70, 70, 50, 40, daysAgo(2)));
        // A row of 100s dated 40 days back. If it were counted, both averages would rise above 80
        // and 40, so the asserted values show it falls outside the window.
        reports.save(new ResultReportDBModel(0, 0, 0, 0, 0, 100, 100, 100, 100, 100, 100, daysAgo(40)));
        // The summary sums the first, third and fourth arguments across course rows: units 3 + 1 =
        // 4, words 18 + 6 = 24, sentences 3 + 1 = 4.
        ChildCourseDBControl.getInstanc().save(new ChildCourseDBModel(3, 1, 18, 3));
        ChildCourseDBControl.getInstanc().save(new ChildCourseDBModel(1, 2, 6, 1));

        // setup() drives the activity through create, start and resume, so the views hold the rows
        // already saved above.
        ResultReportActivity20 report = Robolectric.buildActivity(ResultReportActivity20.class).setup().get();
        assertEquals("宝宝一共完成了4个单元的学习，共包含24个核心词汇，\n4个核心句型，还有32个单元未学习",
                ((TextView) report.findViewById(R.id.xxjd_summary)).getText().toString());
        String summary = ((TextView) report.findViewById(R.id.result_report_bottom_text)).getText().toString();
        assertTrue(summary, summary.contains("宝宝的基础阅读能力较强，实际应用能力较弱"));
        // Chart positions do not follow module numbers: module 4 sits at index 2 and module 6 at
        // index 1.
        HistoryScoreRadarView radar = (HistoryScoreRadarView) report.findViewById(R.id.radarView);
        // the averages of the last 30 days: reading (module 4) 80, use (module 6) 40
        assertEquals("基础阅读", radar.getStringsOfItems()[2]);
        assertEquals(80, radar.getScoresOfItems()[2]);
        assertEquals("实际应用", radar.getStringsOfItems()[1]);
        assertEquals(40, radar.getScoresOfItems()[1]);

        // The click is expected to launch the detail screen. nextStarted waits up to the given
        // limit for the next started intent.
        report.findViewById(R.id.xxjd_progress_detail).performClick();
        assertEquals(LearnProgressDetailActivity.class.getName(),
                TestSupport.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void eachSkillOnTheChartShowsItsOwnScoreOnceAReportExists() throws Exception {
        // The controller is kept so the activity can be paused and resumed after a report is
        // saved.
        ActivityController<ResultReportActivity20> controller =
                Robolectric.buildActivity(ResultReportActivity20.class).setup();
        ResultReportActivity20 report = controller.get();
        TextView bottom = (TextView) report.findViewById(R.id.result_report_bottom_text);
        // With no report rows at launch, the bottom text begins with the no-report prompt.
        assertTrue(bottom.getText().toString(), bottom.getText().toString().startsWith("您的孩子至今尚未完成"));

        // the child takes a test: spelling (module 5) best, listening (module 1) worst
        ResultReportDBControl.getInstanc().save(new ResultReportDBModel(0, 0, 0, 0, 0, 10, 50, 60, 70, 90, 30, daysAgo(1)));
        // The pause and resume cycle gives the activity its chance to read the table again. The
        // same TextView instance is then checked for the new summary.
        controller.pause().resume();
        String summary = bottom.getText().toString();
        assertTrue(summary, summary.contains("宝宝的单词拼写能力较强，听音辨词能力较弱"));
        HistoryScoreRadarView radar = (HistoryScoreRadarView) report.findViewById(R.id.radarView);
        // Module 5 scores 90, the best of the row, and lands at chart index 4. Module 1 scores 10,
        // the worst, and lands at index 0.
        assertEquals("单词拼写", radar.getStringsOfItems()[4]);
        assertEquals(90, radar.getScoresOfItems()[4]);
        assertEquals("听音辩词", radar.getStringsOfItems()[0]);
        assertEquals(10, radar.getScoresOfItems()[0]);
    }

    @Test
    public void detailListsDownloadedUnitsWithTheirLearnedWords() throws Exception {
        String target = PathUtils.getUnitResPath() + "src_level_1_unit_2.donut";
        // Writes 64 zero bytes at the level 1, unit 2 resource path, so a unit file exists on
        // disk.
        FileOutputStream out = new FileOutputStream(target);
        out.write(new byte[64]);
        out.close();
        // Gives the download manager a record for the file under key "1_2", with its name, path
        // and the same 64-byte size that was written.
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + target, 1, "1_2",
                new File(target).getName(), target, 64);
        // A child unit row for the same level and unit as the file.
        ChildUnitDBModel unit = new ChildUnitDBModel();
        unit.setLevelNum(1);
        unit.setUnitNum(2);
        unit.setP8(1);
        ChildUnitDBControl.getInstanc().save(unit);

        LearnProgressDetailActivity detail = Robolectric.buildActivity(LearnProgressDetailActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.learn_progress_detail_lv);
        // Expects one group for level 1 holding one child for unit 2. The assertions read views
        // straight from the adapter rather than from the laid-out list.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        TextView level = (TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list);
        assertEquals("Level 1", level.getText().toString());
        TextView title = (TextView) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)
                .findViewById(R.id.learn_progress_detail_lv_child_item_title);
        // Two spaces separate the unit number from its name in the expected title.
        assertEquals("Unit2  Fruit", title.getText().toString());
    }
}
