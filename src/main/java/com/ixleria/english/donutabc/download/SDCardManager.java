/*
 * Records downloaded course files in a local database, checks them, and unpacks downloaded
 * archives onto storage. saveInfoToSDCard routes by class number. Archive classes 1, 3 and 6 are
 * unpacked on a shared nine-thread pool by an AsyncTask that reports start, loading, success or
 * failure through the caller's RequestCallBack. Classes 2 and 5 store one record holding the
 * file's MD5. Later, checkSDCardStorgeByClazz tests that every recorded path for a class and type
 * still exists, and removeCourseUnits deletes those files and their records. The constructor must
 * run before any unpacking, because it creates the static pool.
 */
package com.ixleria.english.donutabc.download;

import android.content.Context;
import android.os.AsyncTask;

import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SDCardManager {
    /**
     * Database access for the file records; the class 1 save after unpacking reaches it through
     * AppService.getSDCardManager() rather than through this instance.
     */
    private SDCardDBControl sdCardDBControl;
    private Context context;
    private List<SDCardDBModel> lostList;
    private static final int TASK_COUNT = 9;
    /**
     * Static pool for unpacking tasks. Each constructor call replaces it with a new pool of
     * TASK_COUNT threads, so up to nine archives can unpack at once.
     */
    private static ExecutorService TASK_EXECUTOR;

    public SDCardManager(Context context1) {
        TASK_EXECUTOR = Executors.newFixedThreadPool(TASK_COUNT);
        context = context1;
        sdCardDBControl = new SDCardDBControl();
    }

    public List<SDCardDBModel> getLostList() {
        return lostList;
    }

    /**
     * Chooses the work from the download's class. requestCallBack is used only on the unpacking
     * path. Classes 2 and 5 run synchronously on the caller's thread and read the whole file to
     * hash it. Any other class does nothing.
     */
    public void saveInfoToSDCard(DownloadDBModel downloadInfo, RequestCallBack requestCallBack) {
        String name = "";
        String filemd5 = "";
        String fileSavePath = "";
        int clazz = 0;
        String type = "";
        String unZipPath = "";
        name = downloadInfo.getFileName();
        fileSavePath = downloadInfo.getFileSavePath();
        clazz = downloadInfo.getClazz();
        switch (clazz) {
            case 1:
                // Archive classes ignore the stored save path and read the archive from the
                // download folder plus its file name; only the destination differs: unit, audio
                // test or story resources.
                unZipPath = PathUtils.getUnitResPath();
                fileSavePath = PathUtils.getDownLoadPath() + downloadInfo.getFileName();
                type = downloadInfo.getType();
                saveInfoToSDCardUnZip(fileSavePath, unZipPath, clazz, type, requestCallBack);
                break;
            case 3:
                unZipPath = PathUtils.getAudioTestResPath();
                fileSavePath = PathUtils.getDownLoadPath() + downloadInfo.getFileName();
                type = downloadInfo.getType();
                saveInfoToSDCardUnZip(fileSavePath, unZipPath, clazz, type, requestCallBack);
                break;
            case 6:
                unZipPath = PathUtils.getStoryResPath();
                fileSavePath = PathUtils.getDownLoadPath() + downloadInfo.getFileName();
                type = downloadInfo.getType();
                saveInfoToSDCardUnZip(fileSavePath, unZipPath, clazz, type, requestCallBack);
                break;
            case 2:
                name = downloadInfo.getFileName();
                // fileSavePath still holds the value stored in downloadInfo here, so the hash
                // covers the file where it was saved.
                filemd5 = makeMD5forFile(fileSavePath);
                type = downloadInfo.getType();
                saveInfoToSDCard(name, filemd5, fileSavePath, clazz, type);
                break;
            case 5:
                name = downloadInfo.getFileName();
                filemd5 = makeMD5forFile(fileSavePath);
                type = downloadInfo.getType();
                fileSavePath = downloadInfo.getFileSavePath();
                saveInfoToSDCard(name, filemd5, fileSavePath, clazz, type);
                break;
            default:
                break;
        }

    }


    /**
     * filepath is the archive and fileSavePath the destination folder. onPreExecute,
     * onProgressUpdate and onPostExecute run on the main thread and doInBackground on a
     * TASK_EXECUTOR thread, so every callback method fires on the main thread.
     */
    private void saveInfoToSDCardUnZip(String filepath, String fileSavePath, int clazz, String type, RequestCallBack requestCallBack) {
        final String filepath1 = filepath;
        final String savePath1 = fileSavePath;
        final int clazz1 = clazz;
        final String type1 = type;
        final RequestCallBack requestCallBack1 = requestCallBack;
        AsyncTask<Void, String, Void> unzipthred = new AsyncTask<Void, String, Void>() {
            // Filled by the listener on the pool thread, one model per extracted file; the class 1
            // save thread reads it afterwards.
            List<SDCardDBModel> sdcardDBModels = new ArrayList<SDCardDBModel>();
            // Set by doUnZip when an IOException ends extraction; onPostExecute checks it to
            // choose failure over success.
            Exception exception;

            @Override
            protected void onPreExecute() {
                requestCallBack1.onZipStart();
                Debug.printline("++++++++++++++++onZipStart");
            }

            @Override
            protected Void doInBackground(Void... strings) {
                UnZipListener unZipListener = new UnZipListener() {
                    @Override
                    public void onZip(File file, String fileSavePath) {
                        // Archives of type "0_0" are unpacked but yield no records. Each record
                        // carries an empty MD5, the entry's file name without folders, and the
                        // full output path.
                        if (!type1.equals("0_0")) {
                            String name = file.getName();
                            String filemd5 = "";
                            SDCardDBModel model = new SDCardDBModel();
                            model.setName(name);
                            model.setFilemd5(filemd5);
                            model.setFilesavePath(fileSavePath);
                            model.setClazz(clazz1);
                            model.setType(type1);
                            sdcardDBModels.add(model);
                        }
                    }
                };
                // Triggers onProgressUpdate once, so onZipLoading is called a single time before
                // extraction starts, not once per entry.
                publishProgress("");
                doUnZip(filepath1, savePath1, unZipListener);
                // Only class 1 persists the collected records; for classes 3 and 6 the list is
                // built but not saved.
                if (clazz1 == 1) {
                    saveAllSDCardDBModel();
                }

                return null;
            }

            public void saveAllSDCardDBModel() {
                // Saving runs on its own thread, so doInBackground can return and onZipSuccessed
                // can fire before the records reach the database.
                new Thread() {
                    @Override
                    public void run() {
                        Debug.printline("save sdcard msg to db-------");
                        SDCardDBControl sdCardDBControl = AppService.getSDCardManager().sdCardDBControl;
                        sdCardDBControl.saveInfoAll(sdcardDBModels);
                        Debug.printline("save sdcard msg to db-------");
                    }
                }.start();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                requestCallBack1.onZipLoading("");
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (exception != null) {
                    requestCallBack1.onZipFailer(exception);
                } else {
                    requestCallBack1.onZipSuccessed();
                    Debug.printline("++++++++++++++++type:" + type1 + "--clazz" + clazz1 + " onZipSuccessed");
                }
            }

            // Streams entries in archive order. Directory entries are created under savePath. For
            // file entries the entry name is appended directly to savePath with no separator
            // inserted, so savePath needs a trailing separator for files to land inside it. Each
            // target is checked with isInsideDir before writing. A target outside the folder stops
            // the whole run with an IOException, which is kept in exception. Files written before
            // that stay on disk.
            private Void doUnZip(String filePath, String savePath, UnZipListener unZipListener) {
                ZipEntry zipEntry = null;
                File file = new File(filePath);
                String unzipfile = file.getAbsolutePath();
                try {
                    String ofile = savePath;

                    ZipInputStream zin = new ZipInputStream(new FileInputStream(unzipfile));
                    try {

                    while ((zipEntry = zin.getNextEntry()) != null) {
                        if (zipEntry.isDirectory()) {
                            File tmpdir = new File(ofile, zipEntry.getName());
                            if (!isInsideDir(new File(ofile), tmpdir)) {
                                throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                            }
                            if (!tmpdir.exists()) {
                                boolean b = tmpdir.mkdirs();
                                if (b) {
                                } else {
                                    // A directory that cannot be created ends the loop, and
                                    // entries after it are not extracted.
                                    break;
                                }
                            }
                            zin.closeEntry();
                        }
                        // This is not an else branch. After a directory entry the test is false,
                        // so control goes back to the loop.
                        if (!zipEntry.isDirectory()) {
                            // A relative File built from the entry name; this is what the listener
                            // receives, and its getName() drops any folders in the entry.
                            file = new File(zipEntry.getName());
                            ofile = savePath;
                            File fo = new File(ofile);
                            if (!fo.exists()) {
                                fo.mkdir();
                            }
                            String fileSavePath = ofile + file.getPath();
                            if (!isInsideDir(fo, new File(fileSavePath))) {
                                throw new IOException("Zip entry outside target folder: " + zipEntry.getName());
                            }
                            FileOutputStream fout = new FileOutputStream(ofile + file.getPath());
                            DataOutputStream dout = new DataOutputStream(fout);
                            byte[] b = new byte[1024];
                            int len = 0;
                            // Reads until the end of the current entry, not the end of the
                            // archive, because ZipInputStream returns -1 at the end of each entry.
                            while ((len = zin.read(b)) != -1) {
                                dout.write(b, 0, len);
                            }
                            dout.close();
                            fout.close();
                            zin.closeEntry();
                            if (unZipListener != null) {
                                unZipListener.onZip(file, fileSavePath);
                            }
                        }
                    }
                    } finally {
                        // Closed in finally so the archive file is released even when an entry
                        // fails the folder check.
                        zin.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }
        };
        unzipthred.executeOnExecutor(TASK_EXECUTOR);
    }

    public interface UnZipListener {
        public void onZip(File file, String fileSavePath);
    }

    /**
     * Compares canonical paths, which resolve ".." segments and links. A separator is added to the
     * base before the prefix test. For base /data/res, the path /data/res/a.png passes and
     * /data/res2/a.png does not. The base itself also passes.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Stores one record synchronously, with the five values set on the model as given.
     */
    public void saveInfoToSDCard(String name, String filemd5, String fileSavePath, int clazz, String type) {
        SDCardDBModel model = new SDCardDBModel();
        model.setName(name);
        model.setFilemd5(filemd5);
        model.setFilesavePath(fileSavePath);
        model.setClazz(clazz);
        model.setType(type);
        sdCardDBControl.saveInfo(model);
    }

    //=============================================================
    //================sdcard status===========================
    //=============================================================
    public boolean checkSDCardStorgeByClazz(int clazz, String type) {
        // True only when at least one record exists for the class and type and every recorded path
        // still exists. For example, three records with the second file deleted return false on
        // the second pass. A null list and an empty list both give false, so an unknown course
        // counts as not stored.
        boolean result = true;
        List<SDCardDBModel> arr = sdCardDBControl.findSDCardByClazz(clazz, type);
        if (arr == null || arr.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < arr.size(); i++) {
                String savePath = arr.get(i).getFilesavePath();
                File file = new File(savePath);
                if (!file.exists()) {
                    return false;
                }
            }
            return true;
        }
    }

    private String makeMD5forFile(String filePath) {
        File file = new File(filePath);
        return file != null ? makeMD5forFile(file) : "";
    }

    /**
     * Feeds the file to an MD5 digest in 1024-byte blocks. Any exception, such as a missing file,
     * gives "". The hex text comes from BigInteger, which drops leading zeros: a digest starting
     * with byte 0x0a yields text starting with "a", so the result can be shorter than 32
     * characters.
     */
    private String makeMD5forFile(File file) {
        MessageDigest digest = null;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return bigInt.toString(16);
    }

    private List<SDCardDBModel> checkSDCardStorgeByClazz() {
        return null;
    }

    /**
     * Deletes each recorded file that exists, then removes the same records from the database. The
     * records go even when a file was already gone or delete returned false.
     */
    public void removeCourseUnits(int clazz, String type) {
        String fileSavePath;
        List<SDCardDBModel> sdCardDBModels = sdCardDBControl.findSDCardByClazz(clazz, type);
        for (int i = 0; i < sdCardDBModels.size(); i++) {
            fileSavePath = sdCardDBModels.get(i).getFilesavePath();
            File file = new File(fileSavePath);
            if (file.exists()) {
                file.delete();
            }
        }
        sdCardDBControl.removeSDCardDBModels(sdCardDBModels);
    }


    /**
     * Removes the database records only; files on storage are left in place.
     */
    public void removeCourse(int clazz, String type) {
        sdCardDBControl.removeSDCardDBmodel(clazz, type);
    }
}
