/*
 * Calls the static callbacks the course game uses and checks their effects on the local databases
 * and the cloud. updateCourseProgress records a finished step for a level and unit: the unit's
 * step flag, completion count and next step, the level's sentence and word totals, and in the
 * cloud the unit, the course and the child's myCourse link. A test step also carries stars.
 * updateTestScore stores six module scores locally and as one cloud report, and callClickBack
 * finishes the game screen. Uploads happen later than the calls, so each check polls the cloud
 * first.
 */
package com.ixleria.english.donutabc.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.ResultReportDBControl;
import com.ixleria.english.donutabc.db.model.ChildCourseDBModel;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.ResultReportDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.ixleria.english.donutabc.entity.avobject.AVResultReport;
import com.ixleria.english.donutabc.service.UserService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseGameAcitvityTest {

    @Test
    public void gameCallbacksRecordProgressStarsAndScoresLocallyAndInTheCloud() throws Exception {
        AVUser parent = new AVUser();
        parent.setUsername("parent");
        parent.setPassword("secret1");
        parent.signUp();
        // The unit manager and the course JSON are loaded before the screen is built, so level 1
        // unit 1 is known when the game starts.
        AppService.getUnitManager();
        CourseManager101.initFromJson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseGameAcitvity.class);
        intent.putExtra("level", 1);
        intent.putExtra("unit", 1);
        intent.putExtra("step", 2);
        CourseGameAcitvity game = Robolectric.buildActivity(CourseGameAcitvity.class, intent).setup().get();
        // The screen starts on step 2, and a pause lets it settle before any callback is made.
        TestSupport.idle(600);

        // the game ends step 2 (Memory): 3 sentences and 5 words learnt
        CourseGameAcitvity.updateCourseProgress(1, 1, 2, 3, 5, 0);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // the unit is stored first, then the course that lists it, then the child's link
                // to the course, which the next upload looks the course up by
                AVChild child = UserService.getUserChild(AVUser.getCurrentUser());
                // This link is written last, so once it exists the unit and course records written
                // before it can be read.
                return child.getRelation("myCourse").getQuery().find().size() == 1;
            }
        }, 10000);
        ChildUnitDBModel unit = ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 1);
        assertEquals(1, unit.getP2());
        assertEquals(1, unit.getCompleteNum());
        // Finishing step 2 sets p2 to 1, counts one completed step and moves the current step on
        // to 3.
        assertEquals(3, unit.getCurrentStep());
        ChildCourseDBModel course = ChildCourseDBControl.getInstanc().findChildCouseByLevel(1);
        assertEquals(3, course.getSentenceTotalNum());
        assertEquals(5, course.getWordTotalNum());
        List<AVChildCourse> courses = AVQuery.getQuery(AVChildCourse.class).find();
        assertEquals(1, courses.size());
        assertEquals(1, courses.get(0).getInt("levelNum"));
        // The cloud unit mirrors the local one, including its p2 field.
        assertEquals(1, cloudUnits().get(0).getInt("p2"));

        // the test step (10) gives two stars
        CourseGameAcitvity.updateCourseProgress(1, 1, 10, 0, 0, 2);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return cloudUnits().get(0).getInt("starNum") == 2;
            }
        }, 10000);
        // The 2 stars passed with step 10 are read back as 2 for level 1 unit 1.
        assertEquals(2, CourseGameAcitvity.getStarByLevelAndUnit(1, 1));
        assertEquals(1, cloudUnits().get(0).getInt("p10"));
        // completeNum reaches 2: one for step 2 and one for step 10, each setting its own pN flag
        // to 1.
        assertEquals(2, cloudUnits().get(0).getInt("completeNum"));

        // Six module scores are passed in order, landing in moduleScore1 through moduleScore6: 80
        // goes to the first and 30 to the last.
        CourseGameAcitvity.updateTestScore(80, 70, 60, 50, 40, 30);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AVQuery.getQuery(AVResultReport.class).find().size() == 1;
            }
        }, 10000);
        ResultReportDBModel report = ResultReportDBControl.getInstanc().findResultReport().get(0);
        assertEquals(80, report.getModuleScore1());
        assertEquals(30, report.getModuleScore6());
        // Only one report exists, so index 0 is the one just stored, both locally and in the
        // cloud.
        assertEquals(80, AVQuery.getQuery(AVResultReport.class).find().get(0).getInt("moduleScore1"));

        // callClickBack is static, yet it must act on the open game screen, which is finishing
        // afterwards.
        CourseGameAcitvity.callClickBack();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aNewlyPlayedUnitAddsItsSentencesAndWordsToTheLevel() throws Exception {
        // No user is signed up in this test, and only the local course table is checked.
        final ChildCourseDBControl courses = ChildCourseDBControl.getInstanc();
        // unit 1 of level 1 ends its Memory step: 3 sentences and 5 words
        CourseGameAcitvity.updateCourseProgress(1, 1, 2, 3, 5, 0);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return courses.findChildCouseByLevel(1) != null;
            }
        }, 10000);

        // then unit 2, never played before: 4 sentences and 6 words more
        CourseGameAcitvity.updateCourseProgress(1, 2, 2, 4, 6, 0);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 2) != null;
            }
        }, 10000);
        Thread.sleep(300); // the level's totals are written right after the unit
        // Totals add up across units: 3 + 4 = 7 sentences and 5 + 6 = 11 words for level 1.
        assertEquals(7, courses.findChildCouseByLevel(1).getSentenceTotalNum());
        assertEquals(11, courses.findChildCouseByLevel(1).getWordTotalNum());
    }

    /**
     * Lists every AVChildUnit in the cloud. The first test only ever creates one, so get(0) is the
     * unit under test.
     */
    private static List<AVChildUnit> cloudUnits() throws Exception {
        return AVQuery.getQuery(AVChildUnit.class).find();
    }
}
