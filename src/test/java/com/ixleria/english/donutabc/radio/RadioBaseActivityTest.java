/*
 * Drives the radio screen under Robolectric by seeding a theme with related audios and launching
 * the screen two ways: through the theme entry point with a chosen audio, or through an audio id
 * extra. Each test first accepts the confirmation dialog the screen raises on start. It then
 * checks which audio name is shown, or that the activity has not finished.
 */
package com.ixleria.english.donutabc.radio;

import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.task.TaskActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RadioBaseActivityTest {

    private static AVRadioXMLY radio(AVTheme theme, String name, int order) throws Exception {
        AVRadioXMLY r = new AVRadioXMLY();
        r.put("name", name);
        r.put("playUrl", "file:///sdcard/" + order + ".mp3");
        r.put("themeOrder", order);
        r.save();
        theme.getRelation("themeAudioXMLY").add(r);
        theme.save();
        return r;
    }

    @Test
    public void themeRadiosPlayFromTheChosenOneAndGoOnToTheNext() throws Exception {
        AVTheme theme = new AVTheme();
        theme.save();
        radio(theme, "Song of the week", 2);
        // This audio is created second but has themeOrder 1. The test therefore shows that
        // playback starts at the chosen audio regardless of creation order, and that next moves on
        // to themeOrder 2.
        AVRadioXMLY chosen = radio(theme, "Last week's song", 1);

        RadioBaseActivity.startRadioActivityByTheme(RuntimeEnvironment.getApplication(), theme, chosen);
        // startRadioActivityByTheme only issues the intent. The intent captured here, within 1000
        // ms, is what the activity is then built from.
        Intent start = TestSupport.nextStarted(1000);
        RadioBaseActivity radio = Robolectric.buildActivity(RadioBaseActivity.class, start).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView playing = (TextView) radio.findViewById(R.id.radio_txt_name);
        TestSupport.waitFor(() -> "Last week's song".equals(playing.getText().toString()), 5000);

        radio.findViewById(R.id.radio_btn_quicknext).performClick();
        TestSupport.waitFor(() -> "Song of the week".equals(playing.getText().toString()), 5000);
    }

    @Test
    public void anAudioIdThatMatchesNoAudioLeavesTheRadioOpen() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RadioBaseActivity.class);
        // No saved audio has this id, so the lookup comes back empty and the test checks that the
        // screen does not close itself in that case.
        start.putExtra(RadioBaseActivity.AUDIO_ID, "no-such-audio");
        RadioBaseActivity radio = Robolectric.buildActivity(RadioBaseActivity.class, start).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Lets the screen's background work run for 1500 ms before checking, so a late finish()
        // would be caught.
        TaskActivityTest.settle(1500);

        assertFalse(radio.isFinishing());
    }
}
