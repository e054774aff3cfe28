package com.ixleria.english.donutabc.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip file into a folder, synchronously in the constructor (callers run it off the
 * main thread). Entries that would land outside the folder are refused.
 */
public class UnZip {

    private boolean success;

    public UnZip(File zipFile, String targetDir) {
        try {
            unzip(zipFile, new File(targetDir));
            success = true;
        } catch (IOException e) {
            Debug.e("UnZip", zipFile + ": " + e);
        }
    }

    /** False when the zip could not be read or written out whole. */
    public boolean isSuccess() {
        return success;
    }

    private static void unzip(File zipFile, File target) throws IOException {
        String root = target.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            boolean empty = true;
            while ((entry = zin.getNextEntry()) != null) {
                empty = false;
                File out = new File(target, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    copy(zin, os, buf);
                } finally {
                    os.close();
                }
            }
            // a file that is not a zip reads as one without entries
            if (empty) {
                throw new IOException("No zip entries");
            }
        } finally {
            zin.close();
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buf) throws IOException {
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
