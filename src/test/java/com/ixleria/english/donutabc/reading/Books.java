/*
 * Fixtures for picture-book tests. save() builds an AVPictureBookList with its listing fields and
 * attaches a cover PNG, an image zip and an audio zip as AVFiles made from in-memory bytes.
 * assertClosesWithoutPageData() plants a broken image archive on storage and checks that a reading
 * screen refuses it. png() and zip() produce the bytes both of them use. PAGE1 and PAGE2 let tests
 * compare the text a screen shows with the text that was stored.
 */
package com.ixleria.english.donutabc.reading;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Picture books put into the LeanCloud stand-in as the server holds them: cover, image zip, audio zip. */
public final class Books {

    public static final String PAGE1 = "A cat sits.";
    public static final String PAGE2 = "The cat runs.";

    private Books() {
    }

    /** A book of two read pages and a closing page; isLock 0 free, 1 coins, 2 share; isTuiJian 5 limited free. */
    public static AVPictureBookList save(int order, int isLock, int isTuiJian, int price) throws Exception {
        AVPictureBookList book = new AVPictureBookList();
        book.put("orderNumber", order);
        book.put("name", "Book " + order);
        book.put("title", "绘本" + order);
        book.put("describe", "About book " + order);
        book.put("isLock", isLock);
        book.put("isTuiJian", isTuiJian);
        book.put("price", price);
        book.put("isShow", true);
        book.put("ageTag", "3");
        book.put("typeTag", "animal");
        // Every entry in both zips sits under updateRes/read_<order>/, so book 7's files go to
        // updateRes/read_7/.
        String dir = "updateRes/read_" + order + "/";
        book.put("image", new AVFile("cover" + order + ".png", png()));
        // book_num1_info.json is an array of three pages; the third has an empty English line and
        // is the closing page, while only p1 and p2 get pictures and audio.
        book.put("imgZip", new AVFile("img" + order + ".zip", zip(
                dir + "book_num1_info.json",
                ("[{\"english\":\"" + PAGE1 + "\",\"chinese\":\"猫坐着。\"},"
                        + "{\"english\":\"" + PAGE2 + "\",\"chinese\":\"猫跑了。\"},"
                        + "{\"english\":\"\",\"chinese\":\"完\"}]").getBytes("UTF-8"),
                dir + "p1.png", png(), dir + "p2.png", png())));
        book.put("audioZip", new AVFile("audio" + order + ".zip", zip(
                dir + "p1.mp3", new byte[64], dir + "p2.mp3", new byte[64])));
        book.save();
        return book;
    }

    /**
     * Opens a reading screen on book 8, whose downloaded image archive lacks its page data
     * (book_num1_info.json): the screen says so and closes, and its later lifecycle runs.
     */
    static void assertClosesWithoutPageData(Class<? extends Activity> screen, String orderExtra, String titleExtra)
            throws Exception {
        // Write permission is granted so the screen's storage access is allowed under the shadow
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The archive is named for order 8 and holds only p1.png, so it unpacks but the page JSON
        // is missing.
        FileOutputStream out = new FileOutputStream(PathUtils.getStoryResPath() + "reading_img_8.donut");
        out.write(zip("updateRes/read_8/p1.png", png()));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(orderExtra, "8").putExtra(titleExtra, "Book 8");
        // Finishing during setup does not stop the controller, so pause, stop and destroy are
        // driven afterwards and must not throw on the half-loaded screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        TestSupport.toastShown("绘本数据读取失败");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    public static byte[] png() {
        // An 8x8 ARGB bitmap; PNG is lossless and ignores the quality argument, and the bytes
        // decode back into a real image.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Entries as name, bytes, name, bytes... */
    static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        // Steps by two over name/bytes pairs; an odd count fails on entries[i + 1], and a wrong
        // type at either position fails its cast.
        for (int i = 0; i < entries.length; i += 2) {
            out.putNextEntry(new ZipEntry((String) entries[i]));
            out.write((byte[]) entries[i + 1]);
            out.closeEntry();
        }
        // Closing the stream writes the zip's central directory; the bytes are a valid zip only
        // after that.
        out.close();
        return bytes.toByteArray();
    }
}
