/*
 * Serves one ImageView per page and decodes each picture straight from the zip every time a view
 * is bound, with no cache. The page list holds 0-based page indexes: getView adds 1 to form the
 * entry name, and loadPage tries each image type in order and returns the first match. Each call
 * opens and closes its own ZipFile, so the adapter keeps no file open between views.
 */
package com.ixleria.english.donutabc.reading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixleria.english.donutabc.util.Debug;

import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The pages of the flip book (ReadForMeActivity, MakeStoryBookActivity): page i shows the picture
 * imgResPath/p(i+1).png (or .jpg) read from the book's image zip, named like the page audio
 * p(i+1).mp3. A page whose picture is missing stays blank.
 */
public class BookPageAdapter1 extends BaseAdapter {

    /**
     * The order matters: a page that has both files shows the .png.
     */
    private static final String[] IMAGE_TYPES = {".png", ".jpg"};

    private Context context;
    private List<Integer> pages;
    private String zipPath;
    private String imgResPath;

    public BookPageAdapter1(Context context, List<Integer> pages, String zipPath, String imgResPath) {
        this.context = context;
        this.pages = pages;
        this.zipPath = zipPath;
        this.imgResPath = imgResPath;
    }

    @Override
    public int getCount() {
        // A null page list counts as an empty book instead of throwing.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when the list hands back an ImageView and builds one otherwise.
        // Either way the bitmap is replaced, so a recycled view doesn't keep its old page.
        ImageView page = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_XY);
        // An entry value of 0 loads p1. A null bitmap clears the view, which leaves the page
        // blank.
        page.setImageBitmap(loadPage(pages.get(position) + 1));
        return page;
    }

    /** The picture of page number (1-based), or null. */
    private Bitmap loadPage(int number) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            for (String type : IMAGE_TYPES) {
                ZipEntry entry = zip.getEntry(imgResPath + "/p" + number + type);
                if (entry != null) {
                    InputStream in = zip.getInputStream(entry);
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            }
            Debug.e("BookPageAdapter1", "no picture for page " + number + " in " + zipPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed in finally, so the zip is released whether the picture was found, missing, or
            // failed to decode.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }
}
