package com.ixleria.english.donutabc.util;

import android.os.Environment;

import com.ixleria.english.donutabc.App;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The app's folders on external storage, under "<storage>/donut/" (the folder the video code
 * also names). Each getter creates its folder and returns it with a trailing "/".
 */
public class PathUtils {

    private static String getRootPath() {
        return dir(Environment.getExternalStorageDirectory().getPath() + "/donut/");
    }

    private static String dir(String path) {
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        return path;
    }

    public static String getDownLoadPath() {
        return dir(getRootPath() + "download/");
    }

    public static String getPhotoPath() {
        return dir(getRootPath() + "photo/");
    }

    /** Holds imageTemp/, recordTemp/ and MP3Temp/ of the community editor. */
    public static String getBBSTempPath() {
        String p = dir(getRootPath() + "bbs/");
        dir(p + "imageTemp/");
        dir(p + "recordTemp/");
        dir(p + "MP3Temp/");
        return p;
    }

    public static String getTempPath() {
        return dir(getRootPath() + "temp/");
    }

    public static String getAudioTestResPath() {
        return dir(getRootPath() + "audiotest/");
    }

    /** The database folder in the app's private storage (callers add "/" and the file name). */
    public static String getDBPath() {
        return dir(App.ctx.getDatabasePath("donut").getParentFile().getPath());
    }

    /** Folder of the stored login ("signe.keystore"). */
    public static String getDBPathTest() {
        return dir(getRootPath() + "db/");
    }

    /** Unit packages src_level_L_unit_U.donut. */
    public static String getUnitResPath() {
        return dir(getRootPath() + "unit/");
    }

    public static String getThemePath() {
        return dir(getRootPath() + "theme/");
    }

    /** Picture-book packages reading_img_N.donut and reading_audio_N.donut. */
    public static String getStoryResPath() {
        return dir(getRootPath() + "story/");
    }

    /** The child's recordings of a picture book. */
    public static String getStoryTempPath() {
        return dir(getRootPath() + "storytemp/");
    }

    public static String getparkGamePath() {
        return dir(getRootPath() + "parkgame/");
    }

    public static String getShareTempPath() {
        return dir(getRootPath() + "share/");
    }

    /** A file path: where the current theme's share icon is downloaded. */
    public static String getThemIconTempPath() {
        return getShareTempPath() + "theme_icon.png";
    }

    public static String getVideoPath() {
        return dir(getRootPath() + "video/");
    }

    /**
     * Extracts the first .mp4 found under folder inside the zip at zipPath into the temp folder
     * and returns its path, or "" when there is none.
     */
    public static String getZipFileEndWithMP4(String zipPath, String folder) throws ZipException, IOException {
        ZipFile zip = new ZipFile(zipPath);
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        List<?> headers = zip.getFileHeaders();
        for (Object o : headers) {
            FileHeader h = (FileHeader) o;
            String name = h.getFileName().replace('\\', '/');
            if (!h.isDirectory() && name.startsWith(prefix) && name.toLowerCase().endsWith(".mp4")) {
                String out = dir(getTempPath() + "unitvideo/");
                File target = new File(out, name);
                if (!target.getCanonicalPath().startsWith(new File(out).getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside target folder: " + name);
                }
                zip.extractFile(h, out);
                return target.getAbsolutePath();
            }
        }
        return "";
    }
}
