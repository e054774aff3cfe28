/*
 * Builds and posts system notifications through a singleton whose NotificationManager is fetched
 * from App.ctx on first use. newBaseNotify returns a builder with placeholder text, which
 * notifyPush and notifyMessage replace with real title and text before posting. notifyPush uses
 * the push type both as the notification id and as the PendingIntent request code, so a new push
 * of a type replaces the shown one of that type. notifyMessage always posts with id 0 and opens
 * the home screen when tapped.
 */
package com.ixleria.english.donutabc.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import android.support.v4.app.NotificationCompat;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.video.VideoActivity;

public class DonutNotificationCenter {

    private static DonutNotificationCenter instance;

    /**
     * Created on the first call and reused after that, with no locking around the null check.
     */
    public static DonutNotificationCenter getInstance() {
        if (instance == null) {
            instance = new DonutNotificationCenter();
        }
        return instance;
    }

    private NotificationManager mNotificationManager;

    public NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) App.ctx
                    .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    public NotificationCompat.Builder newBaseNotify(int icon, String ticker, Bitmap largeIcon, PendingIntent intent) {

        // The title, text and info strings are placeholders; both notify methods overwrite the
        // text they show.
        return new NotificationCompat.Builder(App.ctx)
                .setContentTitle("setContentTitle").setWhen(System.currentTimeMillis())
                .setContentText("setContentText")
                .setContentInfo("setContentInfo").setSmallIcon(icon).setContentIntent(intent)
                .setLargeIcon(largeIcon).setTicker(ticker);
    }

    public static Notification apiNie() {
        return null;
    }

    public static void cancel() {

    }

    public void notifyPush(DonutPushCenter.DonutPush push)
    {
        Bitmap largeIcon = BitmapFactory.decodeResource(App.ctx.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder buider = newBaseNotify(R.drawable.ic_launcher, push.getMessage(),
                largeIcon, getPushContentIntent(push));
        buider.setContentTitle(push.title);
        buider.setContentText(push.message);
        buider.setContentInfo("");
        // Setting max and progress to 0 with indeterminate false shows no progress bar.
        buider.setProgress(0, 0, false);
        buider.setAutoCancel(true);

        // Using the type as the id means a later push of the same type replaces the earlier
        // notification instead of adding another.
        getNotificationManager().notify(push.getType(), buider.build());
    }

    private PendingIntent getPushContentIntent(DonutPushCenter.DonutPush push) {

        Intent mIntent = null;
        PendingIntent pendingIntent = null;

        // Only VIDEO_PUSH builds an intent; for every other type pendingIntent stays null and the
        // notification gets no content intent.
        switch (push.getType()) {
            case DonutPushCenter.VIDEO_PUSH:
                mIntent = new Intent(App.ctx, VideoActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Intent.ACTION_VIEW);
                // The push's objid is passed to VideoActivity under the "video_id" extra.
                mIntent.putExtra("video_id", push.objid);
                // FLAG_UPDATE_CURRENT swaps in the new extras when a pending intent with this
                // request code already exists, so a tap opens the latest video sent.
                pendingIntent = PendingIntent.getActivity(App.ctx,
                        push.getType(), mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                break;

        }

        return pendingIntent;
    }

    public void notifyMessage(String title,String message)
    {
        Bitmap largeIcon = BitmapFactory.decodeResource(App.ctx.getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder buider = newBaseNotify(R.drawable.ic_launcher, message,
                largeIcon, getAppIntent());
        buider.setContentTitle(title);
        buider.setContentText(message);
        buider.setContentInfo("");
        // Replaces the ticker passed to newBaseNotify with a fixed string, so the message argument
        // is shown only as the content text.
        buider.setTicker("欢迎小主回来，签到成功！");
        buider.setProgress(0, 0, false);
        buider.setAutoCancel(true);
        buider.setDefaults(Notification.DEFAULT_SOUND);

        // With the fixed id 0, each call replaces the previous one, as does a notifyPush of type
        // APP_LOCAL_PUSH, which is also 0.
        getNotificationManager().notify(0, buider.build());
    }

    public PendingIntent getAppIntent() {

        Intent mIntent = null;
        PendingIntent pendingIntent = null;

        mIntent = new Intent(App.ctx, HomeActivity40.class);
        // The flag and the fixed request code 0 make every call return an intent that opens
        // HomeActivity40.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mIntent.setAction(Intent.ACTION_VIEW);
        pendingIntent = PendingIntent.getActivity(App.ctx,
                0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return pendingIntent;
    }

}
