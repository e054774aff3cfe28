/*
 * Checks what the photo screen opens next in two launch modes, chosen by the auto-jump extra. In
 * photo mode the screen asks a camera app for a picture during setup. A returned bitmap is written
 * as the head file, counts achievement 11 once, and opens the game with the static order and zip
 * path, after which the screen finishes. In speaking mode, skipping the photo opens the speaking
 * test with the static level, title and path, and records no achievement. The static fields are
 * set before each launch because they come back as extras of the next screen.
 */
package com.ixleria.english.donutabc.takephoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraShowActivityTest {

    /**
     * The auto-jump index picks the follow-up screen. The game index of 2 reappears as
     * GameTestGameActivity.gameIndex in the photo test.
     */
    private static CameraShowActivity open(int autoJumpIndex) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraShowActivity.class);
        intent.putExtra(CameraShowActivity.AUTO_JUMP_INDEX, autoJumpIndex);
        intent.putExtra(CameraShowActivity.GAME_INDEX, 2);
        return Robolectric.buildActivity(CameraShowActivity.class, intent).setup().get();
    }

    @Test
    public void thePhotoBecomesTheGameHeadCountsTheAchievementAndOpensTheGame() throws Exception {
        // A camera activity is registered so the image-capture intent resolves under Robolectric's
        // package manager, which otherwise knows no apps.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        CameraShowActivity.order = 4;
        CameraShowActivity.zippath = "/sdcard/theme/playing_4.donut";

        CameraShowActivity activity = open(OpenCourseActivity.AUTOINDEX_QINZI);
        // The capture request is already pending after setup; no click is needed.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Intent photo = new Intent();
        // The picture comes back as a bitmap under the "data" extra, the thumbnail form of an
        // image-capture result.
        photo.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, photo);

        assertTrue(new File(activity.getFilesDir(), CameraShowActivity.HEAD_FILE_NAME).length() > 0);
        // One photo adds exactly one to achievement 11.
        assertEquals(1, AchievementDBControl.getInstanc().findAchievementByIndex(11).getIsAchievementCompletedNum());
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameTestGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(4, game.getIntExtra("order", 0));
        assertEquals("/sdcard/theme/playing_4.donut", game.getStringExtra("zippath"));
        assertEquals(2, GameTestGameActivity.gameIndex);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippingThePhotoOpensTheSpeakingTestWithoutTheAchievement() throws Exception {
        CameraShowActivity.level = 7;
        CameraShowActivity.title = "Zoo talk";
        CameraShowActivity.zippath = "/sdcard/theme/speaking_7.donut";

        CameraShowActivity activity = open(OpenCourseActivity.AUTOINDEX_KOUYU);
        activity.findViewById(R.id.camera_show_skip_btn).performClick();

        Intent test = TestSupport.nextStarted(500);
        assertEquals(AudioTestGameActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(7, test.getIntExtra("level", 0));
        assertEquals("Zoo talk", test.getStringExtra("title"));
        assertEquals("/sdcard/theme/speaking_7.donut", test.getStringExtra("zippath"));
        // Skipping leaves no row at all for achievement 11, not a zero count.
        assertEquals(null, AchievementDBControl.getInstanc().findAchievementByIndex(11));
    }
}
