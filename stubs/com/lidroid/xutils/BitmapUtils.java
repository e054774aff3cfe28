// Stand-in for xUtils 2's BitmapUtils (not served by any registry): loads real images (file path,
// file:// or http(s) URL) off the main thread with BitmapFactory, scaled down to a bound and kept
// in a memory cache, then shows them in the view (image, or background) or hands them to the
// callback on the main thread. The disk cache switch is accepted but nothing is cached on disk.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils");
            t.setDaemon(true);
            return t;
        }
    });
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** Latest uri asked for each view, so a recycled view ignores older loads. */
    private static final Map<View, String> LATEST = new WeakHashMap<View, String>();

    private final Context context;
    private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @SuppressWarnings("deprecation")
    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    @SuppressWarnings("deprecation")
    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
        defaultConfig.setBitmapMaxSize(maxWidth, maxHeight);
        return this;
    }

    public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
        defaultConfig.setAutoRotation(autoRotation);
        return this;
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        return this;
    }

    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig config,
            final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig cfg = config != null ? config : defaultConfig;
        final int[] size = maxSize(cfg);
        final String key = uri + "#" + size[0] + "x" + size[1];
        LATEST.put(container, key);
        Bitmap cached = memoryCacheEnabled && uri != null ? MEMORY.get(key) : null;
        if (cached != null) {
            completed(container, uri, cached, cfg, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (cfg.getLoadingDrawable() != null) {
            show(container, cfg.getLoadingDrawable());
        }
        if (uri == null || uri.length() == 0) {
            failed(container, uri, cfg, callBack);
            return;
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri, size, cfg.isAutoRotation());
                } catch (Exception e) {
                    Log.w(TAG, "cannot load " + uri, e);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!key.equals(LATEST.get(container))) {
                            return;
                        }
                        if (result == null) {
                            failed(container, uri, cfg, callBack);
                            return;
                        }
                        if (memoryCacheEnabled) {
                            MEMORY.put(key, result);
                        }
                        completed(container, uri, result, cfg, callBack, BitmapLoadFrom.URI);
                    }
                });
            }
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap,
            BitmapDisplayConfig cfg, BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, cfg, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            show(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig cfg,
            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, cfg.getLoadFailedDrawable());
        } else if (cfg.getLoadFailedDrawable() != null) {
            show(container, cfg.getLoadFailedDrawable());
        }
    }

    @SuppressWarnings("deprecation")
    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    private int[] maxSize(BitmapDisplayConfig cfg) {
        int w = cfg.getMaxWidth(), h = cfg.getMaxHeight();
        if (w <= 0 || h <= 0) {
            w = context.getResources().getDisplayMetrics().widthPixels;
            h = context.getResources().getDisplayMetrics().heightPixels;
        }
        return new int[]{Math.max(w, 1), Math.max(h, 1)};
    }

    /** Decodes the image, subsampled so that it is not much larger than the bound. */
    private static Bitmap load(String uri, int[] size, boolean autoRotation) throws Exception {
        BitmapFactory.Options o = new BitmapFactory.Options();
        String path = null;
        byte[] data = null;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            URLConnection c = new URL(uri).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            InputStream in = c.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
        } else {
            // xUtils also reads uris that start with assets/ from the app's assets, while this
            // stub treats them as file paths, so such loads fail.
            path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
            if (path == null || !new File(path).isFile()) {
                return null;
            }
        }
        o.inJustDecodeBounds = true;
        decode(path, data, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= size[0] && o.outHeight / (o.inSampleSize * 2) >= size[1]) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, data, o);
        if (bitmap != null && autoRotation && path != null) {
            int degrees;
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
            if (degrees != 0) {
                Matrix m = new Matrix();
                m.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }
        }
        return bitmap;
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options o) {
        return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, o)
                : BitmapFactory.decodeFile(path, o);
    }
}
