/*
 * Uploads a 3000-byte APK to the server and starts UpdateService with its URL and version 7.
 * Checks that the file lands under the download path and that an install intent for it is started.
 * Also checks the sizes the service records for version 7 in SystemSettingHelper.
 */
package com.ixleria.english.donutabc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Test
    public void newVersionIsDownloadedToAFileAndOfferedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 3000 bytes is the length the downloaded file must match.
        AVFile apk = new AVFile("DonutABC.apk", new byte[3000]);
        apk.save();
        // Version 7 gives the target name DonutABC_7.apk.
        Intent start = new Intent(app, UpdateService.class).putExtra("downUrl", apk.getUrl()).putExtra("version", 7);
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        // The first started intent, awaited up to 10000, is the installer's.
        Intent install = TestSupport.nextStarted(10000);
        File target = new File(PathUtils.getDownLoadPath() + "DonutABC_7.apk");
        assertEquals(3000, target.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The standard Android package MIME type, which the system installer handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(target.getPath(), install.getData().getPath());
        // the sizes the update dialog checks before installing without a new download
        assertEquals(3000L, (long) SystemSettingHelper.getDownLoadingSize(app, "c7"));
        // Both keys hold the full 3000 bytes once the download ends.
        assertEquals(3000L, (long) SystemSettingHelper.getDownLoadingSize(app, "l7"));
        // Deleting the file confirms it existed and keeps it out of other tests' download folder.
        assertTrue(target.delete());
    }
}
