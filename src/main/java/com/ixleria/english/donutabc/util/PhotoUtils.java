package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Bitmap helpers with a memory cache: thumbnails from files, images from assets, rounded and
 * circular crops, and saving to a file.
 */
public class PhotoUtils {

    private static final LruCache<String, Bitmap> CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    public static void cachePhoto(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            CACHE.put(key, bitmap);
        }
    }

    public static Bitmap getcachePhoto(String key) {
        return key == null ? null : CACHE.get(key);
    }

    public static void removePhoto(List<String> keys) {
        if (keys == null) {
            return;
        }
        for (String k : keys) {
            if (k != null) {
                CACHE.remove(k);
            }
        }
    }

    /** A thumbnail of the image file at path, cropped to width x height; cached per file version. */
    public static Bitmap getImageThumbnail(String path, int width, int height) {
        String key = path + "#" + width + "x" + height + "#" + new File(path).lastModified();
        Bitmap b = CACHE.get(key);
        if (b == null) {
            b = getImageThumbnailNoCache(path, width, height);
            cachePhoto(key, b);
        }
        return b;
    }

    public static Bitmap getImageThumbnailNoCache(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, opts);
        if (b == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(b, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Decodes an image from the app's assets, or null when it cannot be read. */
    public static Bitmap LoadingBitmapfromAsset(Context ctx, String assetPath) {
        if (assetPath == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = ctx.getAssets().open(assetPath);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Debug.e("PhotoUtils", "asset " + assetPath + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The bitmap with rounded corners and a border of lineWidth px in lineColor. */
    public static Bitmap toRoundCornerwithLine(Bitmap src, int lineColor, int lineWidth) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth(), h = src.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, w, h);
        float radius = Math.min(w, h) / 8f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        if (lineWidth > 0) {
            Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
            line.setStyle(Paint.Style.STROKE);
            line.setColor(lineColor);
            line.setStrokeWidth(lineWidth);
            float half = lineWidth / 2f;
            canvas.drawRoundRect(new RectF(half, half, w - half, h - half), radius, radius, line);
        }
        return out;
    }

    /** The centre square of the bitmap cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap src) {
        if (src == null) {
            return null;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        int left = (src.getWidth() - size) / 2, top = (src.getHeight() - size) / 2;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /** Writes the bitmap to dir/fileName, as PNG when png is true, else as JPEG. */
    public static void saveBitmap(String dir, String fileName, Bitmap bitmap, boolean png) {
        if (bitmap == null) {
            return;
        }
        File folder = new File(dir);
        folder.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(folder, fileName));
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Debug.e("PhotoUtils", "save " + fileName + ": " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
