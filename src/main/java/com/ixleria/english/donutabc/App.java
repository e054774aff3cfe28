/*
 * Sets up the process once at start-up, then holds app-wide state that other code reaches through
 * getInstance() or the static ctx. onCreate records the instance and starts tracking activities
 * through lifecycle callbacks. It then initialises the LeanCloud, analytics, sharing and push
 * libraries, registers the backend entity classes and starts two background services. The server
 * clock pairs one server time reading with the uptime at that moment, so getServerTime can move it
 * forward without asking the server again. The newest theme, the issue week and the purchase
 * switch are filled in later from the home page record, and stay null, 0 or false until those
 * callbacks arrive.
 */
package com.ixleria.english.donutabc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.GetServerDateCallback;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVDevices;
import com.ixleria.english.donutabc.entity.avobject.AVDonutCoin;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.ixleria.english.donutabc.service.*;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;

/**
 * The application: SDK set-up, the list of open activities, the server clock and the weekly
 * theme shared by every screen.
 */
public class App extends Application {

    /** LeanCloud application settings (the local store stand-in accepts any values). */
    public static String AV_APP_ID = "AV_APP_ID_PLACEHOLDER";
    public static String AV_APP_KEY = "AV_APP_KEY_PLACEHOLDER";

    /**
     * Set at the start of onCreate, so static helpers can reach resources or build URIs without
     * being handed a context; it is null before onCreate runs.
     */
    public static Context ctx;
    private static App instance;

    /**
     * Holds activities from creation to destruction, in creation order; being private, it is only
     * changed by the lifecycle callbacks and read by cloaseAppActivity.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * The newest published theme, replaced on each successful setNewEastTheme; currentAVTheme is
     * the theme in use and is copied from it only while it is still null.
     */
    private AVTheme newEastTheme;
    private AVTheme currentAVTheme;
    /**
     * The issue number from the home page record; it stays 0 until a home page has been read.
     */
    private int pushWeek;
    /**
     * Stays false until setShowBuy's query returns, and keeps its value when that query fails.
     */
    private boolean showBuy;

    // Server clock: the server time read at the last round trip and the uptime it was read at.
    private long serverTimeAtSync = -1;
    /**
     * A serverTimeAtSync of -1 means no sync has happened yet; elapsedRealtime keeps counting in
     * deep sleep and does not move when the user changes the wall clock, so the difference from
     * now is the real time passed.
     */
    private long elapsedAtSync;

    /** Called once the server time has been refreshed. */
    public interface SetServerTimeSuccessCallback {
        void onSuccess();
    }

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance and ctx are set first, so code run by the set-up steps below can already use
        // App.getInstance() and App.ctx.
        instance = this;
        ctx = this;
        // These callbacks are registered before any activity is created, so the first screen is
        // recorded too; only the created and destroyed callbacks change the list.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                activities.add(a);
            }

            public void onActivityDestroyed(Activity a) {
                activities.remove(a);
            }

            public void onActivityStarted(Activity a) {
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }
        });

        AppUtils.trackActivities(this);

        AVOSCloud.initialize(this, AV_APP_ID, AV_APP_KEY);
        // Registering the subclasses makes queries return these entity types instead of plain
        // AVObject.
        initAVClasses();
        // Pages are counted by hand (onPageStart/onPageEnd) in the activities and fragments.
        MobclickAgent.openActivityDurationTrack(false);
        ShareSDK.initSDK(this);
        DonutPushCenter.getInstance().init();

        // Both services are started each time the process starts; calling startService on a
        // service that is already running only delivers another onStartCommand.
        startService(new Intent(this, TimerLimitService.class));
        startService(new Intent(this, LearnAchievementService.class));
    }

    /** Registers every AVObject subclass with LeanCloud. */
    private void initAVClasses() {
        AchievementService.AVinit(this);
        ActivityLinkingService.AVinit(this);
        AdsService.AVinit(this);
        AnnounceService.AVinit(this);
        AudioTestService.AVinit(this);
        ChildCourseService.AVinit(this);
        ChildService.AVinit(this);
        ChildUnitService.AVinit(this);
        CourseService.AVinit(this);
        DonutOrderService.AVinit(this);
        GameTestService.AVinit(this);
        GiftBoxService.AVinit(this);
        HomePageService.AVinit(this);
        InviteRecordService.AVinit(this);
        MessageService.AVinit(this);
        OrderService.AVinit(this);
        PictureBookReadingService.AVinit(this);
        PictureBookSecTypeService.AVinit(this);
        PictureBookService.AVinit(this);
        PictureBookTypeService.AVinit(this);
        RadioService.AVinit(this);
        RadioXMLYService.AVinit(this);
        ReadingService.AVinit(this);
        RecommendService.AVinit(this);
        StoreConfigService.AVinit(this);
        ThemeService.AVinit(this);
        ThemeTypeService.AVinit(this);
        UnitService.AVinit(this);
        VideoService.AVinit(this);
        // Entities no service registers.
        AVObject.registerSubclass(AVChild.class);
        AVObject.registerSubclass(AVDevices.class);
        AVObject.registerSubclass(AVDonutCoin.class);
        AVObject.registerSubclass(AVUpdateInfo.class);
    }

    /* ------------------------------------ server clock ------------------------------------ */

    /** The server's "now": the last server time read, moved on by the time passed since. */
    public Date getServerTime() {
        // Before the first successful sync, the device clock is the only source.
        if (serverTimeAtSync < 0) {
            return new Date();
        }
        // Example: the server time 1,000,000 ms was read at uptime 50,000 ms; at uptime 53,000 ms
        // this returns 1,003,000 ms.
        return new Date(serverTimeAtSync + SystemClock.elapsedRealtime() - elapsedAtSync);
    }

    /** Reads the time from the backend (one round trip), then calls back on the main thread. */
    public void setServerTimeHttpCallback(final SetServerTimeSuccessCallback callback) {
        AVOSCloud.getServerDateInBackground(new GetServerDateCallback() {
            @Override
            public void done(Date date, AVException e) {
                // On failure the earlier sync, if any, stays in use and the callback is not
                // called, so a caller waiting on it gets no signal.
                if (e != null) {
                    Debug.e("setServerTimeHttpCallback: " + e.getMessage());
                    return;
                }
                // Both values are written together so the pair describes one instant; the uptime
                // is read when the reply arrives.
                serverTimeAtSync = date.getTime();
                elapsedAtSync = SystemClock.elapsedRealtime();
                // A null callback is allowed and just refreshes the clock.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /* ------------------------------------ themes ------------------------------------ */

    public AVTheme getNewEastTheme() {
        return newEastTheme;
    }

    public void setNewEastTheme(AVTheme theme) {
        newEastTheme = theme;
    }

    /**
     * Loads the newest theme: the home page's "themeNew" (with its issue number "pushWeek"), or
     * else the shown theme with the highest orderNumber.
     */
    public void setNewEastTheme() {
        HomePageService.getNewThemeForTask(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage homePage, AVException e) {
                AVTheme theme = null;
                if (e == null && homePage != null) {
                    // themeNew is used only when the query succeeded and the record holds one;
                    // pushWeek is taken from the same record even when themeNew is empty.
                    theme = homePage.getAVObject("themeNew");
                    pushWeek = homePage.getInt("pushWeek");
                }
                if (theme != null) {
                    useNewestTheme(theme);
                    return;
                }
                // isShow is compared as the string "1", so records that store it as a number or
                // boolean do not match; descending order followed by getFirst picks the highest
                // orderNumber.
                AVQuery<AVTheme> query = AVQuery.getQuery(AVTheme.class);
                query.whereEqualTo("isShow", "1");
                query.orderByDescending("orderNumber");
                query.getFirstInBackground(new GetCallback<AVTheme>() {
                    @Override
                    public void done(AVTheme t, AVException e) {
                        // If this query also fails, both theme fields keep their earlier values.
                        if (e == null && t != null) {
                            useNewestTheme(t);
                        }
                    }
                });
            }
        });
    }

    private void useNewestTheme(AVTheme theme) {
        newEastTheme = theme;
        // The theme in use is filled in only while it is null, so a theme set through
        // setCurrentAVTheme is not replaced by a later refresh.
        if (currentAVTheme == null) {
            currentAVTheme = theme;
        }
    }

    public AVTheme getCurrentAVTheme() {
        return currentAVTheme;
    }

    public void setCurrentAVTheme(AVTheme theme) {
        currentAVTheme = theme;
    }

    public int getPushWeek() {
        return pushWeek;
    }

    public void setPushWeek(int week) {
        pushWeek = week;
    }

    /** Reads the home page's "showBuy" switch (whether purchases are offered). */
    public void setShowBuy() {
        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
            @Override
            public void done(AndroidHomePage homePage, AVException e) {
                if (e == null && homePage != null) {
                    showBuy = homePage.getBoolean("showBuy");
                }
            }
        });
    }

    public boolean isShowBuy() {
        return showBuy;
    }

    /* ------------------------------------ housekeeping ------------------------------------ */

    /** Deletes the temporary files: recordings, share images, community drafts, unzipped videos. */
    public void cleanTemp() {
        // A single try covers all four folders, so an exception in one of them skips the folders
        // after it.
        try {
            deleteContents(new File(PathUtils.getTempPath()));
            deleteContents(new File(PathUtils.getStoryTempPath()));
            deleteContents(new File(PathUtils.getShareTempPath()));
            deleteContents(new File(PathUtils.getBBSTempPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deletes the files under dir, keeping the folders.
    private static void deleteContents(File dir) {
        // listFiles returns null for a path that does not exist or is not a folder, so a missing
        // temp path is skipped quietly.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Recursion empties sub-folders but leaves them in place, because delete is only
                // called on files.
                deleteContents(f);
            } else if (!f.delete()) {
                // A file that cannot be deleted is logged, and the remaining files are still
                // tried.
                Debug.e("cleanTemp: cannot delete " + f);
            }
        }
    }

    /** Finishes every open activity (leaving the app). */
    public void cloaseAppActivity() {
        // The loop walks a copy, so changes that the destroy callbacks make to the list cannot
        // disturb it.
        for (Activity a : new ArrayList<Activity>(activities)) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        // The list is cleared at once; the destroy callbacks that follow then find nothing to
        // remove.
        activities.clear();
    }

    /** Tells the Cocos2d-x engine (native) that the game screen is closing. */
    public static native void finishedTheGameEngine();
}
