/*
 * Runs one capture round before a game. The caller fills the static fields and calls
 * toCameraActivity, and onCreate starts the camera once. onActivityResult saves the returned
 * picture, counts the achievement and hands over to the game screen, then finishes. The static
 * fields are read only in openGame, so they must be set before the user gets that far; otherwise
 * the game receives 0 and null. The intent extras carry only which screen to open and the game
 * index.
 */
package com.ixleria.english.donutabc.takephoto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.game.GameTestGameActivity;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo step before a theme's game or speaking test (logged-in users without achievement 11,
 * "有头有脸"): takes a photo with the camera app, saves it as files/mygifthead.png, the head the
 * games read, counts achievement 11, then opens the game. Skipping opens the game without a photo.
 */
public class CameraShowActivity extends BaseActivity {

    /** Set by OpenCourseActivity before launching: game order, package path, test level, title. */
    public static int order;
    /**
     * These are static, so they outlive this screen and keep whatever the last caller set; a
     * process restart resets them to 0 and null.
     */
    public static String zippath;
    public static int level;
    public static String title;

    public static final String AUTO_JUMP_INDEX = "autoJumpIndex";
    public static final String GAME_INDEX = "gameIndex";
    /**
     * Written into the app's private files folder and overwritten by each successful save.
     */
    public static final String HEAD_FILE_NAME = "mygifthead.png";
    private static final int REQUEST_TAKE_PHOTO = 1;

    @ViewInject(R.id.camera_show_photo_iv)
    private ImageView photoIv;
    private int autoJumpIndex;
    private int gameIndex;

    /** autoJumpIndex: OpenCourseActivity.AUTOINDEX_QINZI (game) or AUTOINDEX_KOUYU (speaking). */
    public static void toCameraActivity(Context context, int autoJumpIndex, int gameIndex) {
        Intent intent = new Intent(context, CameraShowActivity.class);
        intent.putExtra(AUTO_JUMP_INDEX, autoJumpIndex);
        intent.putExtra(GAME_INDEX, gameIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_show);
        ViewUtils.inject(this);
        // A missing extra falls back to the game path, not the speaking test.
        autoJumpIndex = getIntent().getIntExtra(AUTO_JUMP_INDEX, OpenCourseActivity.AUTOINDEX_QINZI);
        gameIndex = getIntent().getIntExtra(GAME_INDEX, 0);
        // The camera starts only on first creation; after recreation, for example on rotation, the
        // pending result still reaches onActivityResult, and starting again would open a second
        // camera.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private void takePhoto() {
        // no output location: the camera hands back the small photo that the head needs
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app handles image capture; the screen then stays open
        // with its take and skip buttons.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } else {
            Utils.toast("没有找到可用的相机");
        }
    }

    @OnClick({R.id.camera_show_take_btn, R.id.camera_show_skip_btn})
    public void onClick(View v) {
        // Any other id, which here is the skip button, opens the game without a photo.
        if (v.getId() == R.id.camera_show_take_btn) {
            takePhoto();
        } else {
            openGame();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled photo leaves the screen open: take again or skip.
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK || data == null
                || data.getExtras() == null) {
            return;
        }
        // Because takePhoto sets no output location, the camera returns a small bitmap in the
        // "data" extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        // The achievement is counted and the game opened only after the file is written; if the
        // save fails, the user stays here to retry or skip.
        if (photo != null && savePhoto(photo)) {
            photoIv.setImageBitmap(photo);
            setPhotoAchievement();
            openGame();
        } else {
            Utils.toast("照片保存失败");
        }
    }

    private boolean savePhoto(Bitmap photo) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing head file before the new picture is written.
            out = new FileOutputStream(new File(getFilesDir(), HEAD_FILE_NAME));
            // The result is whatever compress reports; PNG is lossless, so the quality value of
            // 100 has no effect.
            return photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Debug.e("CameraShowActivity", e.getMessage());
            return false;
        } finally {
            // A failure to close is only logged and does not change the value already returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Debug.e("CameraShowActivity", e.getMessage());
                }
            }
        }
    }

    /** Counts achievement 11 once more, creating it with count 1 the first time. */
    private void setPhotoAchievement() {
        AchievementDBControl control = AchievementDBControl.getInstanc();
        AchievementDBModel model = control.findAchievementByIndex(11);
        // Example: no record yields (11, 1); an existing count of 2 becomes 3. Each successful
        // photo adds one.
        if (model == null) {
            control.save(new AchievementDBModel(11, 1));
        } else {
            model.setIsAchievementCompletedNum(model.getIsAchievementCompletedNum() + 1);
            control.update(model);
        }
    }

    /** Opens the game as OpenCourseActivity does without the photo step. */
    private void openGame() {
        Intent intent;
        // The speaking test takes level and title, while the game path takes order; both get
        // zippath below.
        if (autoJumpIndex == OpenCourseActivity.AUTOINDEX_KOUYU) {
            intent = new Intent(this, AudioTestGameActivity.class);
            intent.putExtra("level", level);
            intent.putExtra("title", title);
        } else {
            // A gameIndex of 0 leaves GameTestGameActivity.gameIndex as it was.
            if (gameIndex != 0) {
                GameTestGameActivity.gameIndex = gameIndex;
            }
            intent = new Intent(this, GameTestGameActivity.class);
            intent.putExtra("order", order);
            intent.putExtra("title", "title");
        }
        intent.putExtra("zippath", zippath);
        startActivity(intent);
        // The screen finishes so that Back from the game skips this screen.
        finish();
    }
}
