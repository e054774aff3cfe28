/*
 * Checks how ChildService finds result reports on the server: all of a child's reports through its
 * relation, and only today's by the server's date. Reports are attached through addResultReport
 * and read through two finders, all of which answer on callbacks. add and find turn each callback
 * into a blocking step by polling a one-element array with TestSupport.waitFor. A second child
 * with its own report shows that results stay scoped to the child asked for.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChildServiceTest {

    @Test
    public void aChildsReportsAreFoundThroughItsRelationAndTodaysByTheServerDay() throws Exception {
        AVChild child = new AVChild();
        child.put("nickname", "Tom");
        child.save();
        AVChild otherChild = new AVChild();
        otherChild.save();
        // Dates are based on App's server time rather than the device clock, since today's reports
        // are picked by the server day.
        Date now = App.getInstance().getServerTime();
        // Exactly 24 hours earlier, so this report falls on the previous day.
        add(child, report(new Date(now.getTime() - 24L * 3600 * 1000), 60));
        add(child, report(now, 80));
        add(otherChild, report(now, 10));

        // The full list comes back newest first: score 80 from now, then 60 from a day earlier.
        // The other child's 10 is absent.
        List<AVResultReport> all = find(child, false);
        assertEquals(2, all.size());
        assertEquals(80, all.get(0).getInt(AVResultReport.MODULE_SCORE1));
        assertEquals(60, all.get(1).getInt(AVResultReport.MODULE_SCORE1));
        // Only the report created now counts as today's.
        List<AVResultReport> today = find(child, true);
        assertEquals(1, today.size());
        assertEquals(80, today.get(0).getInt(AVResultReport.MODULE_SCORE1));
    }

    /**
     * Only the create date and the first module score are set, which is all the assertions read.
     */
    private static AVResultReport report(Date createDate, int score) {
        AVResultReport report = new AVResultReport();
        report.put(AVResultReport.CREATE_DATE, createDate);
        report.put(AVResultReport.MODULE_SCORE1, score);
        return report;
    }

    private static void add(AVChild child, AVResultReport report) throws Exception {
        // A one-element array gives the anonymous callback a slot it can write, since a captured
        // local must be effectively final. The flag turns true only when the save reports no
        // error.
        final boolean[] saved = {false};
        ChildService.addResultReport(child, report, new SaveCallback() {
            public void done(AVException e) {
                saved[0] = e == null;
            }
        });
        // Polls up to 5000 for the flag set by the callback.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return saved[0];
            }
        }, 5000);
    }

    private static List<AVResultReport> find(AVChild child, boolean today) throws Exception {
        // Stays null until the callback runs, which is what the wait below polls for.
        final List<?>[] found = {null};
        FindCallback<AVResultReport> callback = new FindCallback<AVResultReport>() {
            public void done(List<AVResultReport> list, AVException e) {
                found[0] = list;
            }
        };
        if (today) {
            ChildService.getChildResultReportOfToday(child, callback);
        } else {
            ChildService.getChildResultReport(child, callback);
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        }, 5000);
        // The cast is unchecked because the holder array is typed with a wildcard list.
        @SuppressWarnings("unchecked")
        List<AVResultReport> list = (List<AVResultReport>) found[0];
        return list;
    }
}
