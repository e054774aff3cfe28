/*
 * Checks that the first personal-setting screen's start button opens ChooseAgeActivity and
 * finishes itself so back does not return to it.
 */
package com.ixleria.english.donutabc.personalsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingFirstActivityTest {

    @Test
    public void startButtonOpensTheAgeScreen() throws Exception {
        PersonalSettingFirstActivity first = Robolectric.buildActivity(PersonalSettingFirstActivity.class,
                new Intent(App.ctx, PersonalSettingFirstActivity.class)).setup().get();
        // A single click must both start the age screen and close this one; the start is captured
        // within 2 s.
        first.findViewById(R.id.personalsetting_first_btn).performClick();

        assertEquals(ChooseAgeActivity.class.getName(), TestSupport.nextStarted(2000).getComponent().getClassName());
        assertTrue(first.isFinishing());
    }
}
