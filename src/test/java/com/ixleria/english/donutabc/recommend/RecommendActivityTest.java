/*
 * Checks the recommendation screen, which fills two pull-to-refresh lists, audios and videos, from
 * AVRecommend records. recommend saves one record of a given type. The audio carries its own name
 * and play URL, while the video carries only a source id pointing at an AVVideo whose name the
 * list must show. Once each list has one row, the test reads the buttons from the adapters.
 * Tapping the audio must start the radio screen and play it, and tapping the video must start the
 * video screen with that AVVideo.
 */
package com.ixleria.english.donutabc.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVRecommend;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.radio.RadioBaseActivity;
import com.ixleria.english.donutabc.video.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /**
     * type selects the list. The video record passes a null name and relies on sourceId, while the
     * audio passes a null sourceId and a name of its own.
     */
    private static void recommend(String type, String name, String sourceId, int order) throws Exception {
        AVRecommend r = new AVRecommend();
        r.put(AVRecommend.TYPE, type);
        r.put(AVRecommend.NAME, name);
        r.put(AVRecommend.SOURCEID, sourceId);
        r.put(AVRecommend.PLAYURL, "file:///sdcard/morning.mp3");
        r.put(AVRecommend.ORDER, order);
        r.save();
    }

    private static ListView list(RecommendActivity screen, int id) {
        // getRefreshableView gives the inner ListView that the adapter is bound to and that
        // TestSupport.rows reads.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void recommendedRadiosPlayAndVideosOpen() throws Exception {
        AVTheme theme = new AVTheme();
        // The theme is saved first, so it has an id when the video points at it.
        theme.save();
        AVVideo video = new AVVideo();
        video.put(AVVideo.NAME, "Zoo video");
        video.put(AVVideo.THEME, theme);
        video.save();
        // The two records go to different lists, so each list holds exactly one row whatever the
        // orders are.
        recommend("audio", "Morning song", null, 2);
        recommend("video", null, video.getObjectId(), 1);

        RecommendActivity screen = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        final ListView audios = list(screen, R.id.recommend_audio_lv);
        final ListView videos = list(screen, R.id.recommend_video_lv);
        TestSupport.waitFor(() -> TestSupport.rows(audios).getCount() == 1 && TestSupport.rows(videos).getCount() == 1, 5000);
        // getView with a null convertView inflates a new row outside the list. The test expects
        // each row to be a Button whose click listener works on this detached view.
        Button videoItem = (Button) TestSupport.rows(videos).getView(0, null, videos);
        assertEquals("Zoo video", videoItem.getText().toString());
        Button audioItem = (Button) TestSupport.rows(audios).getView(0, null, audios);
        assertEquals("Morning song", audioItem.getText().toString());

        audioItem.performClick();
        Intent radioIntent = TestSupport.nextStarted(1000);
        assertEquals(RadioBaseActivity.class.getName(), radioIntent.getComponent().getClassName());
        RadioBaseActivity radio = Robolectric.buildActivity(RadioBaseActivity.class, radioIntent).setup().get();
        // on a mobile network the radio asks first
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final TextView playing = (TextView) radio.findViewById(R.id.radio_txt_name);
        TestSupport.waitFor(() -> "Morning song".equals(playing.getText().toString()), 5000);

        videoItem.performClick();
        Intent videoIntent = TestSupport.nextStarted(5000);
        assertEquals(VideoActivity.class.getName(), videoIntent.getComponent().getClassName());
        // The AVVideo arrives as a Parcelable extra. A matching object id shows that the source id
        // was resolved to the saved video.
        AVObject shown = videoIntent.getParcelableExtra(VideoActivity.AV_VIDEO);
        assertNotNull(shown);
        assertEquals(video.getObjectId(), shown.getObjectId());
    }
}
