/*
 * Tests the handling of download notification clicks. Two downloads to the same apk file are
 * queued in Robolectric's DownloadManager: one is marked running, the other successful. A
 * notification-click broadcast is then sent for each. The running download must start nothing,
 * while the finished one must start an ACTION_VIEW intent for the apk with the Android
 * package-archive MIME type.
 */
package com.ixleria.english.donutabc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixleria.english.donutabc.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownLoadingItemClickReceiverTest {

    @Test
    public void tappingAFinishedDownloadOffersItToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri apk = Uri.fromFile(new File(app.getExternalFilesDir(null), "DonutABC.apk"));
        long running = dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/a.apk")).setDestinationUri(apk));
        long done = dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/b.apk")).setDestinationUri(apk));
        // No real download happens, so the statuses are set on the shadow requests. Both requests
        // share one destination, so only the status and the id tell them apart.
        shadowOf(shadowOf(dm).getRequest(done)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(shadowOf(dm).getRequest(running)).setStatus(DownloadManager.STATUS_RUNNING);

        Intent click = new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{running});
        app.sendBroadcast(click);
        // A null from a 200 ms wait means no activity was started for the running download.
        assertNull("a download still running opens nothing", TestSupport.nextStarted(200));

        // putExtra replaces the id array on the same intent, so the second broadcast names only
        // the finished download.
        click.putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{done});
        app.sendBroadcast(click);
        Intent install = TestSupport.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk, install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
