/*
 * Follows the growth-record entry from the achievement screen to its page. The day counts come
 * from the user's fields, while the child's nickname and a percentile caption appear after
 * loading. The share link carries all of them.
 */
package com.ixleria.english.donutabc.achieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenterTest;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Achievement_CZYHTest {

    /** The growth-record caption added once the wave has filled, or null. */
    private static CZYH_ProgressView caption(Achievement_CZYH screen) {
        // Only direct children of dialog_czyh_rl are searched, and the first progress view found
        // is returned.
        ViewGroup rl = (ViewGroup) screen.findViewById(R.id.dialog_czyh_rl);
        for (int i = 0; i < rl.getChildCount(); i++) {
            if (rl.getChildAt(i) instanceof CZYH_ProgressView) {
                return (CZYH_ProgressView) rl.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsLoginDaysAndPercentileAndSharesThem() throws Exception {
        AVUser user = new AVUser();
        user.setUsername("mum");
        user.setPassword("secret1");
        // These 15 and 40 reappear as the two day counts and as time1 and time2 in the share link.
        user.put("landingDays", 15);
        user.put("totalLoginDays", 40);
        user.signUp();
        AVChild child = UserService.getUserChild(user);
        child.put("nickname", "Tom");
        child.save();

        AchievementActivityL_new achievements = Robolectric.buildActivity(AchievementActivityL_new.class).setup().get();
        assertEquals("15", ((TextView) achievements.findViewById(R.id.achievement_new_czyh_txt)).getText().toString());
        achievements.findViewById(R.id.achievement_new_czyh_rl).performClick();
        // The intent the click started builds the page, so its extras are the ones the achievement
        // screen sent.
        Intent intent = TestSupport.nextStarted(1000);
        Achievement_CZYH screen = Robolectric.buildActivity(Achievement_CZYH.class, intent).setup().get();

        assertEquals("15", ((TextView) screen.findViewById(R.id.dialog_czyh_continue_day)).getText().toString());
        assertEquals("40", ((TextView) screen.findViewById(R.id.dialog_czyh_all_day)).getText().toString());
        final TextView name = (TextView) screen.findViewById(R.id.achievement_czyh_name);
        // The name and the caption arrive later, so both are awaited.
        TestSupport.waitFor(() -> "Tom".contentEquals(name.getText()) && caption(screen) != null, 5000);
        String text = caption(screen).getProgress();
        // 11 to 20 days: 50% less a random 1 to 5
        assertTrue(text, text.matches("了不起！你已超过4[5-9]%a的小伙伴！"));
        WaveProgressView wave = (WaveProgressView) screen.findViewById(R.id.dialog_czyh_wave);
        // Characters 8 and 9 are the two percentage digits, for example 47, which the wave must
        // show as its progress.
        assertEquals(text.substring(8, 10), "" + wave.getProgress());

        screen.findViewById(R.id.dialog_czyh_share).performClick();
        // The url of the last share must carry the object id, both day counts and the percentage.
        String url = (String) OnekeyShare.lastShare.values.get("url");
        assertTrue(url, url.contains(user.getObjectId() + "&time1=15&time2=40&info=" + wave.getProgress()));
    }
}
