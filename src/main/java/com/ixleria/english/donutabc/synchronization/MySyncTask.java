/*
 * Runs a fixed chain of synchronizations off the main thread as an Android AsyncTask and publishes
 * a text message before each step. onPreExecute first stops all downloads. doInBackground then
 * runs the user, coin, course, report and achievement syncs in that order. Subclasses receive the
 * progress text through onProgress, and the stored exception (or null) through onPost, both on the
 * main thread.
 */
package com.ixleria.english.donutabc.synchronization;

import android.content.Context;
import android.os.AsyncTask;

import com.ixleria.english.donutabc.AppService;

public abstract class MySyncTask extends AsyncTask<Void, String, Void> {

    public static final int SYNC_NONE = 0;
    public static final int SYNC_START = 1;
    public static final int SYNC_FAILE = 2;
    public static final int SYNC_SUCCESS = 3;
    protected Context ctx;
    SyncUser syncUser;
    SyncCourse syncCourse;
    SynResultReport synResultReport;
    SyncDonutCoin syncDonutCoin;
    SyncAchievehment syncAchievehment;
    Exception exception;
    /**
     * Starts as SYNC_NONE; this class only reads and writes it through its accessors and never
     * changes it during the task.
     */
    int state = SYNC_NONE;

    public MySyncTask(Context context) {
        ctx = context;
        syncUser = new SyncUser();
        syncCourse = new SyncCourse();
        synResultReport = new SynResultReport();
        syncDonutCoin = new SyncDonutCoin();
        syncAchievehment = new SyncAchievehment();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        AppService.getDownloadManager().stopAllDownload();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        onProgress(values);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            publishProgress("同步用户信息...");
            syncUser.run();
            publishProgress("同步纳币明细...");
            syncDonutCoin.run();
            publishProgress("同步课程信息...");
            syncCourse.run();
            publishProgress("同步成绩报告单...");
            synResultReport.run();
            publishProgress("同步成就...");
            syncAchievehment.run();
            publishProgress("精彩内容马上呈现...");
        } catch (Exception e) {
            e.printStackTrace();
            exception = e;
        }

        return null;
    }

    protected abstract void onProgress(String[] values);

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onPost(exception);
    }

    protected abstract void onPost(Exception exception);

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
