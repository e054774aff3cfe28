/*
 * Exercises VideoActivityNew against saved AVOS objects. setUp stores a theme, a small video file
 * and an AVVideo pointing to that file, then registers a 60000 ms length for the file's URL with
 * ShadowMediaPlayer. open() starts the screen with both objects as extras. watch() binds the
 * player service, fires the surface callbacks by hand and advances the clock past the video's end.
 * The tests cover four behaviours: the weekly coin award is given once, comments and likes need a
 * signed-in user, and the gift box leads to the theme's community page.
 */
package com.ixleria.english.donutabc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.VideoPlayControlService;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityNewTest {

    /**
     * Both objects are saved again in setUp before every test, so each test starts with new
     * objects that have server ids.
     */
    private AVTheme theme;
    private AVVideo video;

    @Before
    public void setUp() throws Exception {
        theme = new AVTheme();
        theme.put("title", "Zoo");
        theme.save();
        // The bytes only need to exist; the playback length comes from the media info registered
        // for this file's URL below.
        AVFile file = new AVFile("video.mp4", new byte[]{0, 0, 0, 24});
        file.save();
        video = new AVVideo();
        video.put("name", "Zoo video");
        video.put("videoPath", file);
        video.save();
        // A one-minute video as the player would find it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Each call builds and sets up a new activity instance carrying the same video and theme.
     */
    private VideoActivityNew open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivityNew.class);
        intent.putExtra(VideoActivityNew.AV_VIDEO, video);
        intent.putExtra(VideoActivityNew.AV_THEME, theme);
        return Robolectric.buildActivity(VideoActivityNew.class, intent).setup().get();
    }

    /** The surface appears, the screen binds the player service, and the video plays to its end. */
    private void watch(VideoActivityNew activity) {
        Application app = RuntimeEnvironment.getApplication();
        // A service instance is created and its binder registered for the service's component, so
        // the activity's bindService connects to this instance.
        VideoPlayControlService service = Robolectric.buildService(VideoPlayControlService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VideoPlayControlService.class), service.onBind(null));
        SurfaceView surface = (SurfaceView) activity.findViewById(R.id.videoview);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so every callback registered on the fake holder is
        // told surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // 61000 ms is one second past the 60000 ms length set in setUp, so the end of playback has
        // been handled.
        TestSupport.idle(61000);
    }

    @Test
    public void watchingTheWeeksVideoGivesTheWeeklyCoinsOnce() throws Exception {
        // The theme is set as both the newest and the current theme, with push week 3. The
        // expected coin record text is built from week 3 and the title "Zoo".
        App.getInstance().setNewEastTheme(theme);
        App.getInstance().setCurrentAVTheme(theme);
        App.getInstance().setPushWeek(3);
        final DonutCoinDBControl coins = DonutCoinDBControl.getInstanc();

        watch(open());
        // The test waits for the first award to be stored before the second watch, so the second
        // one cannot race it.
        TestSupport.waitFor(() -> coins.getDonutCoinDBModelByCoinInfo("第3期:Zoo-看视频") != null, 10000);
        watch(open());
        Thread.sleep(1500); // the second award runs on its own thread
        TestSupport.idle(500);

        // After two full watches there must be exactly one record worth 5 coins, so a repeat watch
        // of the week's video awards nothing.
        List<DonutCoinDBModel> records = coins.findDonutCoinDBModels();
        assertEquals(1, records.size());
        assertEquals(5, records.get(0).getChangNumber());
        assertEquals("第3期:Zoo-看视频", records.get(0).getCoinInfo());
    }

    @Test
    public void aCommentNeedsALoginIsNotEmptyAndIsPostedAndListed() throws Exception {
        VideoActivityNew activity = open();
        // While signed out, tapping the comment banner must show an AlertDialog, not the input
        // dialog.
        activity.findViewById(R.id.postsview_inputbanner).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.setPassword("secret");
        // signUp leaves this user signed in, which the next tap depends on.
        user.signUp();
        activity.findViewById(R.id.postsview_inputbanner).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        assertTrue(input instanceof PostsInputDialog);
        EditText text = (EditText) input.findViewById(R.id.posts_input_dialog_et);
        // Sending with an empty field only shows a prompt toast, and the dialog stays open.
        input.findViewById(R.id.posts_input_dialog_send_btn).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertTrue(input.isShowing());

        text.setText("I like the lion");
        // The post is saved off the main thread, so the test waits up to 10 s for a row to appear
        // in the list.
        input.findViewById(R.id.posts_input_dialog_send_btn).performClick();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.video_post_new_list)).getRefreshableView();
        TestSupport.waitFor(() -> TestSupport.rows(list).getCount() > 0, 10000);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

        // The post must be reachable through the video's videoPosts relation, with its text under
        // context and the poster under userId.
        List<AVVideoPost> stored = video.getRelation("videoPosts").getQuery(AVVideoPost.class).find();
        assertEquals(1, stored.size());
        assertEquals("I like the lion", stored.get(0).getString("context"));
        assertEquals(user.getObjectId(), stored.get(0).getAVObject("userId").getObjectId());
        // The new post is expected as the last item of the list's adapter.
        AVVideoPost shown = (AVVideoPost) TestSupport.rows(list).getItem(TestSupport.rows(list).getCount() - 1);
        assertEquals("I like the lion", shown.getString("context"));
        TextView number = (TextView) activity.findViewById(R.id.postsview_posts_number);
        // The comment count label updates separately from the list, so it is waited for as well.
        TestSupport.waitFor(() -> "1".equals(number.getText().toString()), 10000);
    }

    @Test
    public void aLikeNeedsALoginAndTogglesTheVideosLike() throws Exception {
        VideoActivityNew activity = open();
        final TextView likes = (TextView) activity.findViewById(R.id.current_video_like_btn);
        // While signed out, tapping like must also show an AlertDialog first.
        likes.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        final AVUser user = new AVUser();
        user.setUsername("Donut13800000000");
        user.setPassword("secret");
        user.signUp();
        likes.performClick();
        // A like shows 1 and adds the video to the user's likeVideos relation. It also raises the
        // stored likeNumber to 1, which is fetched fresh from the server on each poll.
        TestSupport.waitFor(() -> "1".equals(likes.getText().toString()), 10000);
        assertEquals(1, user.getRelation("likeVideos").getQuery(AVVideo.class).count());
        TestSupport.waitFor(() -> AVObject.createWithoutData("Video", video.getObjectId()).fetch()
                .getInt("likeNumber") == 1, 10000);

        // A second tap undoes the like: the label goes back to 0 and the relation is empty again.
        likes.performClick();
        TestSupport.waitFor(() -> "0".equals(likes.getText().toString()), 10000);
        assertEquals(0, user.getRelation("likeVideos").getQuery(AVVideo.class).count());
    }

    @Test
    public void theGiftBoxOpensTheThemesCommunityPageOnceTheCommentsHaveLoaded() throws Exception {
        // activityIsShow set to true makes the gift box visible, and bbsUrl is the page it should
        // open.
        theme.put("activityIsShow", true);
        theme.put("bbsUrl", "http://forum.example/t/zoo");
        theme.save();
        VideoActivityNew activity = open();
        View gift = activity.findViewById(R.id.video_ads_giftbox);
        assertEquals(View.VISIBLE, gift.getVisibility());
        // The box only leads on once the comments have loaded, so the test idles 1000 ms before
        // tapping it.
        TestSupport.idle(1000);

        gift.performClick();
        // A null here would mean the tap started nothing, so the result is checked before it is
        // read.
        Intent next = TestSupport.nextStarted(500);
        assertNotNull(next);
        assertEquals(BBSActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://forum.example/t/zoo", next.getStringExtra("url"));
    }
}
