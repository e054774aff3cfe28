/*
 * Tests the download centre's video tab under Robolectric. Videos are planted as 32-byte files in
 * the download folder and registered with the download manager, so the screen lists them; a course
 * unit is planted too, to check that video deletes leave it in place. One test plays and deletes
 * through the rows and the delete-all button. The other holds back the delete's AsyncTask until
 * the activity is destroyed and then runs it.
 */
package com.ixleria.english.donutabc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.video.VideoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    private static File downloadedVideo(String name) throws Exception {
        File file = new File(PathUtils.getDownLoadPath() + name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[32]);
        out.close();
        AppService.getDownloadManager().isCanDownThisDownloadInfo("file://" + file.getPath(), 2, name,
                name, file.getPath(), 32);
        return file;
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert, which both the row's delete icon
        // and delete-all raise.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Fragment videoTab(DownloadActivity centre) {
        // The tab is found by class among the fragments the manager holds; null means it was never
        // created.
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadVideoFragment) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void videoTabPlaysAndDeletesDownloadedVideosOnly() throws Exception {
        // A downloaded unit is added so the test can check that deleting videos leaves course
        // files alone.
        File unit = DownloadCourseActivity20Test.downloadedUnit(1, 1);
        File first = downloadedVideo("video_a.mp4");
        File second = downloadedVideo("video_b.mp4");

        DownloadActivity centre = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Fragment videoTab = videoTab(centre);
        assertNotNull("the four tabs are created", videoTab);
        final ListView list = (ListView) videoTab.getView().findViewById(R.id.contener);
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is the first video; with both registered, video_a lists before video_b.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("video_a.mp4", ((TextView) row.findViewById(R.id.name)).getText().toString());

        row.findViewById(R.id.item).performClick();
        // Waits up to 1000 ms for the next started activity, which must be the player, given the
        // file's own path.
        Intent play = TestSupport.nextStarted(1000);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(first.getPath(), play.getStringExtra(VideoActivity.VIDEO_LOCAL_PATH));

        row.findViewById(R.id.delete_icon).performClick();
        confirm();
        // The delete ends asynchronously, so the list count is polled rather than checked at once.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        assertFalse(first.exists());

        videoTab.getView().findViewById(R.id.delete_all).performClick();
        confirm();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0, 5000);
        assertFalse(second.exists());
        assertTrue("the course units stay", unit.exists());
        // After both videos are gone, the manager still holds one record for class 1, the planted
        // unit.
        assertEquals(1, AppService.getDownloadManager().getDownloadedDbModelByClazz(1).size());
    }

    @Test
    public void aDeleteEndingAfterTheScreenIsLeftOnlyDeletes() throws Exception {
        File video = downloadedVideo("video_a.mp4");
        downloadedVideo("video_b.mp4");
        ActivityController<DownloadActivity> centre = Robolectric.buildActivity(DownloadActivity.class).setup();
        List<Runnable> deletes = new ArrayList<Runnable>();
        // Every AsyncTask started from here on is queued in deletes instead of running, so the
        // delete can be held back until after destroy.
        ShadowPausedAsyncTask.overrideExecutor(deletes::add);
        ListView list = (ListView) videoTab(centre.get()).getView().findViewById(R.id.contener);
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete_icon).performClick();
        confirm();
        TestSupport.idle(100);
        // Destroying first and then running the queued tasks checks that a delete finishing after
        // the screen is gone still removes the file without throwing.
        centre.pause().stop().destroy();
        for (Runnable delete : deletes) {
            delete.run();
        }
        TestSupport.idle(100);
        assertFalse(video.exists());
    }
}
