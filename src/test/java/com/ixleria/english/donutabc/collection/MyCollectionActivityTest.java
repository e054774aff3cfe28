/*
 * Robolectric tests of the favourites screen. Each test signs up a user through UserService, saves
 * cloud objects and marks them as favourites. It then waits until the shared counter shows that
 * every save callback has answered, builds MyCollectionActivity and polls the pager's lists,
 * because they fill in later. The first test checks the video and radio rows, that tapping the
 * video starts VideoActivity, and that its cancel button empties both the list and the user's
 * relation. The second test taps cancel on two rows 300 ms apart and expects both rows to go.
 */
package com.ixleria.english.donutabc.collection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.video.VideoActivity;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    /** Page 0 is the videos, 1 the radios (the pager has made both). */
    private static ListView page(ViewPager pager, int index) {
        // Clicks and adapter reads go to the inner ListView from getRefreshableView, not to the
        // pull-to-refresh wrapper that the layout id finds.
        return ((PullToRefreshListView) pager.getChildAt(index).findViewById(R.id.collect_lv)).getRefreshableView();
    }

    @Test
    public void favouritesAreListedAndCanBeRemoved() throws Exception {
        AVUser user = UserService.singUp("parent05", UserService.DEFAULT_PASSWORD);
        AVVideo video = new AVVideo();
        video.put(AVVideo.NAME, "Colours song");
        // The video row reads an image field, so a saved file is attached before the video itself
        // is saved.
        AVFile cover = new AVFile("cover.png", new byte[16]);
        cover.save();
        video.put(AVVideo.ANDIMAGE_PATH, cover);
        AVTheme theme = new AVTheme();
        theme.put("title", "Colours");
        theme.save();
        video.put(AVVideo.THEME, theme);
        video.save();
        AVRadioXMLY radio = new AVRadioXMLY();
        radio.put("name", "Bedtime story");
        radio.save();
        // The counter is shared by both callbacks, and done increments even when e is not null, so
        // the wait below ends after two answers, not necessarily two successes.
        final AtomicInteger saved = new AtomicInteger();
        SaveCallback count = new SaveCallback() {
            @Override
            public void done(AVException e) {
                saved.incrementAndGet();
            }
        };
        UserService.setCollectOrDiscollectThisVideo(video, true, count);
        UserService.setCollectOrDiscollectThisMyRadio(radio, null, true, count);
        TestSupport.waitFor(() -> saved.get() == 2, 5000);

        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.collect_vp);
        final ListView videos = page(pager, 0);
        final ListView audios = page(pager, 1);
        // Both lists are read again on every poll, since the activity fills them after setup
        // returns.
        TestSupport.waitFor(() -> TestSupport.rows(videos).getCount() == 1 && TestSupport.rows(audios).getCount() == 1, 5000);
        // A row built with a null convertView is kept, because its cancel button is clicked later
        // on this same view.
        View row = TestSupport.rows(videos).getView(0, null, videos);
        assertEquals("Colours song", ((TextView) row.findViewById(R.id.collect_item_title)).getText().toString());
        assertEquals("Bedtime story", ((TextView) TestSupport.rows(audios).getView(0, null, audios)
                .findViewById(R.id.collect_item_title)).getText().toString());

        // the first row under the list's pull indicator opens that video
        videos.performItemClick(null, 1, 1);
        Intent opened = TestSupport.nextStarted(5000);
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());

        row.findViewById(R.id.collect_item_cancel).performClick();
        TestSupport.waitFor(() -> TestSupport.rows(videos).getCount() == 0, 5000);
        // count() queries the stored relation, so the removal must reach the user's data and not
        // only the adapter.
        assertEquals(0, user.getRelation(User.COLLECTVIDEO).getQuery(AVVideo.class).count());
    }

    @Test
    public void cancellingTwoVideosBeforeTheAnswerRemovesBothRows() throws Exception {
        UserService.singUp("parent06", UserService.DEFAULT_PASSWORD);
        AVFile cover = new AVFile("cover.png", new byte[16]);
        cover.save();
        final AtomicInteger saved = new AtomicInteger();
        SaveCallback count = new SaveCallback() {
            @Override
            public void done(AVException e) {
                saved.incrementAndGet();
            }
        };
        for (String name : new String[] {"Colours song", "Numbers song"}) {
            AVVideo video = new AVVideo();
            video.put(AVVideo.NAME, name);
            video.put(AVVideo.ANDIMAGE_PATH, cover);
            video.save();
            UserService.setCollectOrDiscollectThisVideo(video, true, count);
        }
        TestSupport.waitFor(() -> saved.get() == 2, 5000);
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        final ListView videos = page((ViewPager) screen.findViewById(R.id.collect_vp), 0);
        // Both favourites must be listed before any cancel is tapped, or the second getView would
        // have no row.
        TestSupport.waitFor(() -> TestSupport.rows(videos).getCount() == 2, 5000);

        View first = TestSupport.rows(videos).getView(0, null, videos);
        View second = TestSupport.rows(videos).getView(1, null, videos);
        first.findViewById(R.id.collect_item_cancel).performClick();
        // The pauses let the first removal start before the second tap, so the list must cope with
        // two removals still waiting for their answers.
        Thread.sleep(300);
        second.findViewById(R.id.collect_item_cancel).performClick();
        Thread.sleep(300);
        TestSupport.waitFor(() -> TestSupport.rows(videos).getCount() == 0, 5000);
    }
}
