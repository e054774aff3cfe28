/*
 * Plays two roles. Instances made by getInstance are plain helpers that query the newest update
 * record and show VersionUpdateDialog, while the system-started service downloads one APK. The
 * download reports through xUtils callbacks: progress updates a notification and two stored sizes
 * per version, and success replaces the notification with an install action, launches the
 * installer and stops the service. The handler field is both the download in flight and the guard
 * against a second start; onDestroy cancels it.
 */
package com.ixleria.english.donutabc.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;

import android.support.v4.app.NotificationCompat;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.ui.dialog.VersionUpdateDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * App self-update. Started with the extras "downUrl" and "version": downloads the APK to
 * PathUtils.getDownLoadPath() + "DonutABC_<version>.apk" with a progress notification, keeps the
 * sizes the update dialogs check ("l"/"c" + version), then offers the installer.
 * The static helpers read the installed version and the newest AVUpdateInfo.
 */
public class UpdateService extends Service {

    /**
     * One id shared by the progress and the finished notification, so each notify replaces the
     * previous one.
     */
    private static final int NOTIFY_ID = 0x7d0;

    private Context context;
    /**
     * Set once per service instance; while it is non-null, further starts are ignored.
     */
    private HttpHandler<File> handler;

    /** A helper for checkUpdate() on the given screen. */
    public static UpdateService getInstance(Context context) {
        // The instance is used only through its stored context, for checkUpdate, not as a running
        // service.
        UpdateService service = new UpdateService();
        service.context = context;
        return service;
    }

    /** Shows the update dialog on the screen when the server has a newer version. */
    public void checkUpdate() {
        getNewVersionNum(new GetCallback<AVUpdateInfo>() {
            @Override
            public void done(AVUpdateInfo info, AVException e) {
                // A query error or a missing record ends silently, with no dialog and no toast.
                if (e != null || info == null) {
                    return;
                }
                int version = info.getInt(AVUpdateInfo.VERSION);
                // The dialog appears only for a strictly higher versionCode, e.g. server 12
                // against installed 11, and is skipped when the screen is already finishing.
                if (version > getVersionCode(context)
                        && !(context instanceof Activity && ((Activity) context).isFinishing())) {
                    new VersionUpdateDialog(context, info.getString(AVUpdateInfo.DOWN_URL), version, info).show();
                }
            }
        });
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package lookup fails, which any positive server version exceeds.
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty name when the package lookup fails.
            return "";
        }
    }

    /** The update record with the highest version. */
    public static void getNewVersionNum(GetCallback<AVUpdateInfo> callback) {
        AVQuery<AVUpdateInfo> query = AVQuery.getQuery(AVUpdateInfo.class);
        // checkUpdate treats an error and a null record alike.
        query.orderByDescending(AVUpdateInfo.VERSION);
        query.getFirstInBackground(callback);
    }

    /** Counts one more download of this version. */
    public static void saveDownNumber(AVUpdateInfo info) {
        if (info != null) {
            // Sent as an increment rather than a fetched-then-set value, and saved without waiting
            // for the result.
            info.increment(AVUpdateInfo.DOWNNUMBER);
            info.saveInBackground();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service; binding isn't supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String downUrl = intent == null ? null : intent.getStringExtra("downUrl");
        // A restart without an intent, a missing URL, or a download already running is ignored.
        // START_NOT_STICKY means the service is not recreated after the process is killed, so a
        // lost download doesn't resume.
        if (downUrl == null || handler != null) {
            return START_NOT_STICKY;
        }
        final int version = intent.getIntExtra("version", 0);
        // A missing version extra gives 0, so the file becomes DonutABC_0.apk.
        final String target = PathUtils.getDownLoadPath() + "DonutABC_" + version + ".apk";
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
                .setContentText("正在下载新版本").setWhen(System.currentTimeMillis());
        // The two flags ask xUtils to resume an existing partial file and not to rename the target
        // from the response.
        handler = new HttpUtils().download(downUrl, target, true, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // "c"+version holds the total and "l"+version the bytes received so far; the
                // update dialogs compare this pair to see whether the APK is complete.
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "c" + version, total);
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "l" + version, current);
                // E.g. 3,000,000 of 12,000,000 bytes gives 25. An unknown total (0 or less) shows
                // an indeterminate bar at 0%.
                int percent = total > 0 ? (int) (current * 100 / total) : 0;
                nm.notify(NOTIFY_ID, builder.setProgress(100, percent, total <= 0)
                        .setContentInfo(percent + "%").build());
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // Both sizes are set to the real file length, so the stored pair marks the
                // download complete even if the reported total differed.
                long size = new File(target).length();
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "c" + version, size);
                SystemSettingHelper.setDownLoadingSize(UpdateService.this, "l" + version, size);
                Intent install = getInstallIntent(target);
                // FLAG_UPDATE_CURRENT refreshes an earlier pending intent with the same request
                // code, and FLAG_IMMUTABLE keeps the install intent fixed.
                nm.notify(NOTIFY_ID, builder.setProgress(0, 0, false).setContentInfo("")
                        .setContentText("下载完成，点击安装").setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(UpdateService.this, 0, install,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                        .build());
                // A failed launch is only logged; the finished notification stays posted.
                try {
                    startActivity(install);
                } catch (Exception e) {
                    Debug.e(UpdateService.class, "install: " + e);
                }
                stopSelf();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Debug.e(UpdateService.class, "download failed: " + msg);
                // The progress notification is removed, so no stale bar remains.
                nm.cancel(NOTIFY_ID);
                Utils.toast(UpdateService.this, "新版本下载失败，请稍后再试");
                stopSelf();
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a download still running when the service is stopped or destroyed.
        if (handler != null) {
            handler.cancel();
        }
    }

    private static Intent getInstallIntent(String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the installer is started from a service context, not from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        return intent;
    }
}
