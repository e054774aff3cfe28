package com.ixleria.english.donutabc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

    @Test
    public void theSongVideoOfAUnitComesOutOfItsPackage() throws Exception {
        // A unit package where UnitItemAcitvity40 downloads it; VipVedioActivity reads its song folder.
        String pack = PathUtils.getUnitResPath() + "src_level_2_unit_3.donut";
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
        put(zip, "res/pub_element/L2U2/song/other.mp4", "other unit");
        put(zip, "res/pub_element/L2U3/song/words.txt", "not a video");
        put(zip, "res/pub_element/L2U3/song/song.mp4", "the song");
        zip.close();

        String video = PathUtils.getZipFileEndWithMP4(pack, "res/pub_element/L2U3/song");

        assertTrue(video.startsWith(PathUtils.getTempPath()));
        assertEquals("the song", new String(Files.readAllBytes(new File(video).toPath()), "UTF-8"));
        assertEquals("", PathUtils.getZipFileEndWithMP4(pack, "res/pub_element/L2U4/song"));
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }
}
