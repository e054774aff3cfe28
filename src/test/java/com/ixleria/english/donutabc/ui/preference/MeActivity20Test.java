/*
 * Checks the parent centre screen. A new user and the child linked to it are given nicknames in
 * the cloud, and the screen must show both names. Each of its four buttons must then start a
 * specific screen. The child name shows up later than setup, so the test waits for it before
 * reading the parent name and clicking.
 */
package com.ixleria.english.donutabc.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.download.DownloadCourseActivity20;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.resultreport.ResultReportActivity20;
import com.ixleria.english.donutabc.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeActivity20Test {

    /**
     * Returns the class name of the next started activity, or null when the wait gives none. It
     * serves the buttons whose intent has nothing else worth checking.
     */
    private static String next() throws Exception {
        Intent intent = TestSupport.nextStarted(2000);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void parentCentreShowsTheFamilyAndOpensItsTools() throws Exception {
        AVUser user = UserService.singUp("parent03", UserService.DEFAULT_PASSWORD);
        user.put("nickname", "Mum");
        // Both records are saved before the screen is built, so the names are already in the cloud
        // when the screen loads them.
        user.save();
        AVChild child = UserService.getUserChild(user);
        child.put(AVChild.NICKNAME, "Tom");
        child.save();

        MeActivity20 centre = Robolectric.buildActivity(MeActivity20.class).setup().get();
        final TextView childName = (TextView) centre.findViewById(R.id.me20_child_name_tv);
        TestSupport.waitFor(() -> "Tom".equals(childName.getText().toString()), 5000);
        assertEquals("Mum", ((TextView) centre.findViewById(R.id.me20_parent_name_tv)).getText().toString());

        centre.findViewById(R.id.me20_report_btn).performClick();
        assertEquals(ResultReportActivity20.class.getName(), next());
        centre.findViewById(R.id.me20_download_course_btn).performClick();
        assertEquals(DownloadCourseActivity20.class.getName(), next());
        centre.findViewById(R.id.me20_child_icon_iv).performClick();
        // The child icon is checked through the full intent because its FRAGMENT_TAG extra, set to
        // CHILD_INFO, picks what SettingActivity shows.
        Intent setting = TestSupport.nextStarted(2000);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        assertEquals(SettingActivity.CHILD_INFO, setting.getStringExtra(SettingActivity.FRAGMENT_TAG));
        centre.findViewById(R.id.me20_personal_btn).performClick();
        assertEquals(ChooseAgeActivity.class.getName(), next());
        // Besides starting ChooseAgeActivity, the personal button must also set that class's
        // static isFromMeActivity flag.
        assertTrue(ChooseAgeActivity.isFromMeActivity);
    }
}
