/*
 * Runs the splash screen on a first launch with one unit record on the server and checks what it
 * set up. It saves an AVUnit for level 2 unit 3 with an uploaded zip, starts the splash and waits
 * for the next activity. It then compares the local unit database with the bundled courselist.json
 * asset: one level group per "group" entry, one unit per "level" entry, one item per "step" entry.
 * Finally it checks the unit's zip was registered as a download with type "2_3" and a save path
 * naming the level and unit.
 */
package com.ixleria.english.donutabc.ui.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.download.DownLoadDBControl;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntrySplashActivityTest {

    @Test
    public void firstLaunchBuildsTheCatalogueAndRegistersUnitDownloads() throws Exception {
        AVUnit unit = new AVUnit();
        unit.put("level", 2);
        unit.put("unit", 3);
        // The zip's bytes do not matter; its URL is what the download lookup below matches on.
        AVFile zip = new AVFile("u.donut", new byte[]{1, 2, 3});
        zip.save();
        unit.put("zipfile", zip);
        unit.save();

        Robolectric.buildActivity(EntrySplashActivity.class, new Intent(App.ctx, EntrySplashActivity.class)).setup();
        // Waits up to 20 seconds for the splash to start the next screen; every check after this
        // assumes setup was done by then.
        Intent next = TestSupport.nextStarted(20000);

        assertEquals(EntryVedioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SystemSettingHelper.getFirstIn(App.ctx));
        JSONArray groups = new JSONObject(AppUtils.inputStream2String(App.ctx.getAssets().open("courselist.json")))
                .getJSONArray("group");
        UnitDBControl101 db = UnitDBControl101.getInstanc();
        assertEquals(groups.length(), db.findAllLevelGrup().size());
        // The database numbers levels and units from 1 while the JSON arrays start at 0, hence l +
        // 1 and u + 1; the third group's second "level" entry is checked as level 3, unit 2.
        for (int l = 0; l < groups.length(); l++) {
            JSONArray units = groups.getJSONObject(l).getJSONArray("level");
            assertEquals(units.length(), db.findUnitByLevelId(l + 1).size());
            for (int u = 0; u < units.length(); u++) {
                assertEquals(units.getJSONObject(u).getJSONArray("step").length(),
                        db.findAllUnitItemByType(l + 1, u + 1).size());
            }
        }
        // Found by the zip's URL; the type joins level and unit with an underscore, and the file
        // name repeats them.
        DownloadDBModel download = DownLoadDBControl.getInstance().findByDownloadUrl(zip.getUrl());
        assertNotNull(download);
        assertEquals("2_3", download.getType());
        assertTrue(download.getFileSavePath().endsWith("src_level_2_unit_3.donut"));
    }
}
