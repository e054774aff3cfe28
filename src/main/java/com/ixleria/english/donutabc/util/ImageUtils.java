package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.ixleria.english.donutabc.App;

import java.io.File;

/**
 * Image helpers: file check, tinting a drawable, and the picker and camera intents.
 */
public class ImageUtils {

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Shows drawableRes in view, tinted with the colour "rrggbb" (no leading '#', as AchievementConstant holds them). */
    public static void changeViewColor(Context ctx, ImageView view, int drawableRes, String color) {
        Drawable d = ContextCompat.getDrawable(ctx, drawableRes);
        if (d == null) {
            return;
        }
        d = d.mutate();
        d.setColorFilter(Color.parseColor("#" + color), PorterDuff.Mode.SRC_IN);
        view.setImageDrawable(d);
    }

    /** Pick an image from the gallery. */
    public static Intent choosePicture() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        return Intent.createChooser(intent, null);
    }

    /** Pick an image through the document picker (Android 4.4 and later). */
    public static Intent choosePictureL() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /** Where takeBigPicture has the camera app write its photo. */
    public static File bigPictureFile() {
        return new File(PathUtils.getTempPath(), "camera.jpg");
    }

    /** Take a photo with the camera app; it writes the full-size photo to bigPictureFile(). */
    public static Intent takeBigPicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(App.ctx,
                App.ctx.getPackageName() + ".fileprovider", bigPictureFile()));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
