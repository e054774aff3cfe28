/*
 * Opens CourseIntroActivity from the home screen's lesson detail button and checks its title, that
 * its text starts with the six-level summary, and that its back button finishes it. The same
 * permission and catalogue preparation as HomeActivity40Test's setUp is done inline before the
 * home screen is built.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.ui.vip.CourseManager101;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CourseIntroActivityTest {

    @Test
    public void lessonDetailButtonOpensTheCourseIntroduction() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        AppService.getUnitManager();
        CourseManager101.initFromJson();
        HomeActivity40 home = Robolectric.buildActivity(HomeActivity40.class).setup().get();
        // A second of idle lets the home screen finish starting before the click.
        TestSupport.idle(1000);

        home.findViewById(R.id.home40l_lesson_detail_btn).performClick();
        Intent next = TestSupport.nextStarted(2000);
        assertEquals(CourseIntroActivity.class.getName(), next.getComponent().getClassName());
        // The intent captured from home is replayed to build the intro screen, since Robolectric
        // does not start it by itself.
        CourseIntroActivity intro = Robolectric.buildActivity(CourseIntroActivity.class, next).setup().get();
        assertEquals("课程介绍", ((TextView) intro.findViewById(R.id.course_intro_title)).getText().toString());
        String text = ((TextView) intro.findViewById(R.id.course_intro_text)).getText().toString();
        assertTrue(text, text.startsWith("多纳学英语课程共 6 个级别"));

        intro.findViewById(R.id.course_intro_back).performClick();
        assertTrue(intro.isFinishing());
    }
}
