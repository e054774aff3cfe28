/*
 * Drives one splash launch against a server account and a device database that each hold records
 * the other lacks, then checks the merge both ways. The server side is a user with two coin
 * records and a child course whose unit 2 has steps 1 and 2 and three stars. The device holds one
 * coin record that matches a server one, one of its own, and step 3 of that unit. Once the splash
 * starts its next screen, the local tables must hold the union with the shared coin kept once. The
 * server must have received the device-only coin and step.
 */
package com.ixleria.english.donutabc.synchronization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.TestSupport;
import com.ixleria.english.donutabc.db.ChildCourseDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.DonutCoinDBModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.User;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.entry.EntrySplashActivity;
import com.ixleria.english.donutabc.ui.entry.EntryVedioActivity;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MySyncTaskTest {

    /** A later launch: the splash syncs the account's coin log and course progress both ways, then goes on. */
    @Test
    public void splashSyncBringsServerCoinsAndUnitsIntoTheLocalDb() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, since setup() runs create, start and resume in one
        // go.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Set before the splash is built, so its launch logic sees the setting on the first pass.
        SystemSettingHelper.setFirstIn(app, true);

        // On the server: a logged-in account with a coin record, one more that the device also has, and
        // unit 2 of level 1 in progress.
        AVUser user = UserService.singUp("Donut13900000001", UserService.DEFAULT_PASSWORD);
        user.setMobilePhoneNumber("13900000001");
        user.put("nickname", "Lily");
        user.getRelation(User.MY_DONUT_COIN).add(coin(1500000000000L, 50, "每日登录"));
        // Same date, number and info as the second device record saved below, so the merge must
        // count them as one record, not two.
        user.getRelation(User.MY_DONUT_COIN).add(coin(1500000050000L, 10, "第3期:Zoo-玩游戏"));
        user.save();
        AVChild child = UserService.getUserChild(user);
        // The server unit has steps 1 and 2 and three stars. The device row below adds step 3, so
        // a merged row reads 1,1,1, then zeros, with star count 3.
        AVChildUnit unit = new AVChildUnit();
        unit.put(AVChildUnit.UNIT_NUM, 2);
        unit.put(AVChildUnit.P1, 1);
        unit.put(AVChildUnit.P2, 1);
        unit.put(AVChildUnit.STAR_NUM, 3);
        unit.save();
        AVChildCourse course = new AVChildCourse();
        course.put(AVChildCourse.LEVEL_NUM, 1);
        course.put(AVChildCourse.WORD_TOTAL_NUM, 12);
        // Linked unit into course into child, each saved after its relation is filled, so the sync
        // can reach the unit from the user's child.
        course.getRelation(AVChildCourse.UNIT_INFO).add(unit);
        course.save();
        child.getRelation(AVChild.MY_COURSE).add(course);
        child.save();
        // On this device: a coin earned and step 3 of the same unit done before the login.
        DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(new Date(1500000100000L), 3, "每日分享"));
        DonutCoinDBControl.getInstanc().save(new DonutCoinDBModel(new Date(1500000050000L), 10, "第3期:Zoo-玩游戏"));
        ChildUnitDBControl.getInstanc().save(new ChildUnitDBModel(0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 2, 1, 0, 1));

        EntrySplashActivity splash = Robolectric.buildActivity(EntrySplashActivity.class,
                new Intent(app, EntrySplashActivity.class)).setup().get();
        // The splash syncs in both directions before moving on, hence a much wider bound than the
        // one-second waits on other screens.
        Intent next = TestSupport.nextStarted(20000);

        assertNotNull("the splash goes on after the sync", next);
        assertEquals(EntryVedioActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("精彩内容马上呈现...", ((TextView) splash.findViewById(R.id.loading_init_title)).getText().toString());
        // a later launch builds no catalogue
        assertEquals(0, UnitDBControl101.getInstanc().findAllLevelGrup().size());
        // the record on both sides is kept once
        List<DonutCoinDBModel> coins = DonutCoinDBControl.getInstanc().findDonutCoinDBModels();
        // Two server records plus two device records, less the one they share: 2 + 2 - 1 = 3.
        assertEquals(3, coins.size());
        // A server-only record, looked up by its info text, shows that the download kept its
        // change number of 50.
        DonutCoinDBModel fromServer = DonutCoinDBControl.getInstanc().getDonutCoinDBModelByCoinInfo("每日登录");
        assertNotNull(fromServer);
        assertEquals(50, fromServer.getChangNumber());
        ChildUnitDBModel local = ChildUnitDBControl.getInstanc().findChildUnitByLevelAndUnit(1, 2);
        // Ten step flags in order, then the star count. '1110000000|3' means steps 1 and 2 from
        // the server, step 3 from the device, and three stars.
        assertEquals("1110000000|3", "" + local.getP1() + local.getP2() + local.getP3() + local.getP4() + local.getP5()
                + local.getP6() + local.getP7() + local.getP8() + local.getP9() + local.getP10() + "|" + local.getStarNum());
        // Course fields come down too, not only unit rows.
        assertEquals(12, ChildCourseDBControl.getInstanc().findChildCouseByLevel(1).getWordTotalNum());
        // The signed-up account's name, phone and nickname are copied into the local user table.
        UserDBModel account = UserDBControl.getInstanc().findUserDBModel();
        assertEquals("Donut13900000001", account.getUserName());
        assertEquals("13900000001", account.getMobilePhoneNumber());
        assertEquals("Lily", account.getNickName());
        // and the other way: the device's coin and step reach the server
        assertEquals(3, user.getRelation(User.MY_DONUT_COIN).getQuery(AVDonutCoin.class).count());
        // Re-read from the server, since this object still holds the values it was saved with.
        unit.fetch();
        assertEquals(1, unit.getInt(AVChildUnit.P3));
    }

    /**
     * Saves each coin before returning it, so the caller adds stored records to the user's
     * relation.
     */
    private static AVDonutCoin coin(long date, int number, String info) throws Exception {
        AVDonutCoin coin = new AVDonutCoin();
        coin.put(AVDonutCoin.CHANGE_DATE, new Date(date));
        coin.put(AVDonutCoin.CHANGE_NUMBER, number);
        coin.put(AVDonutCoin.COIN_INFO, info);
        coin.save();
        return coin;
    }
}
