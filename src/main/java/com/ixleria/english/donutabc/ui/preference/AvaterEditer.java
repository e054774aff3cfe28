package com.ixleria.english.donutabc.ui.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;

import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;

import java.io.File;
import java.io.InputStream;

/**
 * Takes a photo or picks one from the gallery, for an avatar or a community image. The host
 * activity (an AvaterEditerSetter) receives the editor and hands it its activity result; the
 * picture is then saved as PNG (cut to a centred square when crop is set) and its path goes to
 * the callback.
 */
public class AvaterEditer {

    public interface AvaterEditerCallBack {
        void onAvaterGet(String path);
    }

    public interface AvaterEditerSetter {
        void setAvaterEditer(AvaterEditer ae);
    }

    public static final int REQUEST_CAMERA = 931;
    public static final int REQUEST_GALLERY = 932;
    private static final int AVATER_SIZE = 300;
    private static final int MAX_SIDE = 1280;

    private final Activity activity;
    public final String fileName;
    private final boolean crop;
    private final AvaterEditerCallBack callBack;

    private AvaterEditer(Activity activity, String fileName, boolean crop, AvaterEditerCallBack callBack) {
        this.activity = activity;
        this.fileName = fileName;
        this.crop = crop;
        this.callBack = callBack;
    }

    /** Without cropping (the community images). */
    public static void chooseAvaterMethod(Activity activity, String fileName, AvaterEditerCallBack callBack) {
        chooseAvaterMethod(activity, fileName, false, callBack);
    }

    /** Asks "camera or gallery" and starts the chosen one for a result. */
    public static void chooseAvaterMethod(final Activity activity, String fileName, boolean crop,
            AvaterEditerCallBack callBack) {
        AvaterEditer editer = new AvaterEditer(activity, fileName, crop, callBack);
        if (activity instanceof AvaterEditerSetter) {
            ((AvaterEditerSetter) activity).setAvaterEditer(editer);
        }
        new AlertDialog.Builder(activity).setTitle("选择图片")
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (which == 0) {
                                activity.startActivityForResult(ImageUtils.takeBigPicture(), REQUEST_CAMERA);
                            } else {
                                activity.startActivityForResult(Build.VERSION.SDK_INT >= 19
                                        ? ImageUtils.choosePictureL() : ImageUtils.choosePicture(), REQUEST_GALLERY);
                            }
                        } catch (Exception e) {
                            Utils.toast(activity, "无法打开相机或相册");
                        }
                    }
                }).show();
    }

    /** Avatar result: saved as PathUtils.getPhotoPath() + fileName + ".temp". */
    public void onActivivtyResult(int requestCode, int resultCode, Intent data) {
        String path = save(requestCode, resultCode, data, PathUtils.getPhotoPath() + fileName + ".temp");
        if (path != null && callBack != null) {
            callBack.onAvaterGet(path);
        }
    }

    /** Community image result: saved as bbs imageTemp/fileName.temp; true when one was saved. */
    public boolean saveBBSImage(int requestCode, int resultCode, Intent data) {
        String path = save(requestCode, resultCode, data, PathUtils.getBBSTempPath() + "imageTemp/" + fileName + ".temp");
        if (path != null && callBack != null) {
            callBack.onAvaterGet(path);
        }
        return path != null;
    }

    private String save(int requestCode, int resultCode, Intent data, String path) {
        if (resultCode != Activity.RESULT_OK || (data == null && requestCode != REQUEST_CAMERA)
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return null;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA) {
            // the camera has written its full-size photo where takeBigPicture pointed it
            bitmap = decode(Uri.fromFile(ImageUtils.bigPictureFile()));
        } else if (data.getData() != null) {
            bitmap = decode(data.getData());
        }
        if (bitmap == null) {
            return null;
        }
        if (crop) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, AVATER_SIZE, AVATER_SIZE);
        }
        File file = new File(path);
        file.delete();
        PhotoUtils.saveBitmap(file.getParent(), file.getName(), bitmap, true);
        return file.isFile() ? path : null;
    }

    /** Decodes the picked or taken image, scaled down by powers of two to at most MAX_SIDE. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = activity.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Debug.e(AvaterEditer.class, "decode " + uri + ": " + e);
            return null;
        }
    }
}
