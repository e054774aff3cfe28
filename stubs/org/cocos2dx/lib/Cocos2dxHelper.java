// Stand-in for cocos2d-x's Cocos2dxHelper (plain stand-in): effects play with MediaPlayer ("archive#/entry" paths read from the zip); search paths are only kept.
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Cocos2dxHelper {
    public static final int INVALID_SOUND_ID = -1;

    private static File cacheDir;
    private static final List<String> searchPaths = new ArrayList<String>();
    private static final HashMap<Integer, MediaPlayer> effects = new HashMap<Integer, MediaPlayer>();
    private static int lastId;

    static void init(Context context) {
        cacheDir = context.getCacheDir();
    }

    public static synchronized void addSearchPath(String path) {
        if (!searchPaths.contains(path)) {
            searchPaths.add(path);
        }
    }

    public static synchronized List<String> getSearchPaths() {
        return new ArrayList<String>(searchPaths);
    }

    // Returns the effect id, or INVALID_SOUND_ID when the file cannot be played.
    public static synchronized int playEffect(String path, boolean loop) {
        // Each call builds and prepares a new MediaPlayer. Stock cocos2d-x plays effects through a
        // SoundPool that keeps loaded sounds.
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(resolve(path).getPath());
            mp.setLooping(loop);
            mp.prepare();
        } catch (Exception e) {
            mp.release();
            return INVALID_SOUND_ID;
        }
        final int id = ++lastId;
        effects.put(id, mp);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                synchronized (Cocos2dxHelper.class) {
                    if (effects.remove(id) != null) {
                        p.release();
                    }
                }
            }
        });
        mp.start();
        return id;
    }

    public static synchronized void stopAllEffects() {
        for (MediaPlayer mp : effects.values()) {
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
        effects.clear();
    }

    // "archive#/entry" is an entry of a zip archive, copied to the cache to be played.
    private static File resolve(String path) throws IOException {
        int cut = path.indexOf("#/");
        if (cut < 0) {
            return new File(path);
        }
        String name = path.substring(cut + 2);
        ZipFile zip = new ZipFile(path.substring(0, cut));
        try {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                throw new FileNotFoundException(path);
            }
            File dir = cacheDir != null ? cacheDir : new File(System.getProperty("java.io.tmpdir"));
            int dot = name.lastIndexOf('.');
            File out = new File(dir, "effect_" + Integer.toHexString(path.hashCode())
                    + (dot > name.lastIndexOf('/') ? name.substring(dot) : ""));
            InputStream in = zip.getInputStream(entry);
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            } finally {
                os.close();
                in.close();
            }
            return out;
        } finally {
            zip.close();
        }
    }
}
