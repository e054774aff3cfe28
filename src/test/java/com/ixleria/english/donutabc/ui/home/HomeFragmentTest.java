/*
 * Checks the home tab inside MainActivity1: two video pushes for the week's video show a count of
 * 2 on the video button's badge, and opening that video clears both the badge and the stored push
 * count. A theme with one video is saved and set as the home page's themeNew, the fragment tagged
 * home is found, and the test waits for the video button's tag before pushing.
 */
package com.ixleria.english.donutabc.ui.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.PushDBControl;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.ixleria.english.donutabc.push.DonutPushReceiverTest;
import com.ixleria.english.donutabc.ui.MainActivity1;
import com.ixleria.english.donutabc.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The badge BadgeView puts next to its target. */
    private static TextView badgeOf(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // Relies on the badge being added directly after its target in the same parent.
        return (TextView) parent.getChildAt(parent.indexOfChild(target) + 1);
    }

    @Test
    public void homeTabCountsVideoPushesAndTheWeeksVideoClearsThem() throws Exception {
        AVTheme theme = new AVTheme();
        theme.save();
        // A 16-byte cover file is saved first so the video can point at it.
        AVFile cover = new AVFile("cover.png", new byte[16]);
        cover.save();
        AVVideo video = new AVVideo();
        video.put(AVVideo.NAME, "Zoo song");
        video.put(AVVideo.THEME, theme);
        video.put(AVVideo.ANDIMAGE_PATH, cover);
        video.save();
        theme.getRelation("themeVideo").add(video);
        theme.save();
        AndroidHomePage home = new AndroidHomePage();
        home.put("themeNew", theme);
        home.save();

        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final View page = main.getSupportFragmentManager().findFragmentByTag("home").getView();
        final View videoBtn = page.findViewById(R.id.home_oneday_order_1_btn);
        TestSupport.waitFor(() -> videoBtn.getTag() != null, 5000);

        // Two pushes of the video type, both naming this video's id; the badge counts them.
        DonutPushReceiverTest.push(DonutPushCenter.VIDEO_PUSH, "Lesson 1", video.getObjectId());
        DonutPushReceiverTest.push(DonutPushCenter.VIDEO_PUSH, "Lesson 2", video.getObjectId());
        TextView badge = badgeOf(videoBtn);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());

        videoBtn.performClick();
        Intent open = TestSupport.nextStarted(5000);
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        // The started screen receives the video itself as a parcelable extra, matched here by
        // objectId.
        assertEquals(video.getObjectId(), ((AVObject) open.getParcelableExtra(VideoActivity.AV_VIDEO)).getObjectId());
        assertEquals(View.GONE, badge.getVisibility());
        // The clearing reaches the push table: no VIDEO_PUSH rows are counted afterwards.
        assertEquals(0, new PushDBControl().getTypeCount(DonutPushCenter.VIDEO_PUSH));
    }
}
