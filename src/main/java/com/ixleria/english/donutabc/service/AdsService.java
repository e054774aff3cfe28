/*
 * Queries AVAds records for different screens of the app. Home banners and the fans image are
 * posted on the shared EventBus as HomePageEvent objects tagged with codes 1 and 6. The other
 * lookups pass the caller's FindCallback straight to a background query. Most lookups match a
 * fixed label in the describe field and sort by order from highest to lowest. Only the home
 * banners filter by platform and type and sort lowest first.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.service.event.HomePageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AdsService {
    private static EventBus eventBus = EventBus.getDefault();


    public static void AVinit(Context context) {

        AVObject.registerSubclass(AVAds.class);
    }


    /* ---------------------------------------------------------finds------------------------------------------------ */


    /**
     * 加载首页banner广告
     */
    public static void findHomeAds() {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        // Only records with platform 2 and type 1 count as home banners. The ascending sort puts
        // order 1 before order 2.
        query.whereEqualTo("platform", 2);
        query.whereEqualTo("type", 1);
        query.orderByAscending("order");


        query.findInBackground(new FindCallback<AVAds>() {
            @Override
            public void done(List<AVAds> list, AVException e) {
                // On failure nothing is posted, so subscribers waiting for code 1 get no event at
                // all.
                if (e == null) {
                    eventBus.post(new HomePageEvent<List<AVAds>>(list, 1));
                }
            }
        });
    }

    public static void displayAds(AVAds avads, ImageView view) {

    }

    /**
     * 加载公开课广告
     *
     * @param findCallback findCallback
     */
    public static void findOpenCourseAds(FindCallback<AVAds> findCallback) {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        // Matches only records whose describe equals this exact label. The highest order comes
        // first.
        query.whereEqualTo("describe", "公开课广告");
        query.orderByDescending("order");
        query.findInBackground(findCallback);
    }

    /**
     * 加载视频区广告
     *
     * @param findCallback 回调
     */
    public static void findVideoAds(FindCallback<AVAds> findCallback) {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        query.whereEqualTo("describe", "视频区广告");
        query.orderByDescending("order");
        query.findInBackground(findCallback);
    }

    /**
     * 获得首页公告
     * @param callback 回调
     */
    public static void findNoticeAds(FindCallback<AVAds> callback) {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        query.whereEqualTo("describe", "首页公告");
        query.orderByDescending("order");
        query.findInBackground(callback);
    }

    /**
     * 获得柚滋福利图片
     */
    public static void findFansAds() {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        query.whereEqualTo("describe", "纳粉福利");
        query.orderByDescending("order");
        query.findInBackground(new FindCallback<AVAds>() {
            @Override
            public void done(List<AVAds> list, AVException e) {
                if (e == null) {
                    if (list.size() > 0) {
                        // Keeps only the records whose publishType is 0 and posts the first of
                        // them. After the descending sort, that is the one with the highest order.
                        // Example: orders 5, 3 and 1 with publishType 1, 0 and 0 post the record
                        // with order 3. If no record has publishType 0, nothing is posted.
                        List<AVAds> avAdsList = new ArrayList<AVAds>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getInt("publishType") == 0) {
                                avAdsList.add(list.get(i));
                            }
                        }
                        if (!avAdsList.isEmpty()) {
                            AVAds adsFans = avAdsList.get(0);
                            eventBus.post(new HomePageEvent<AVAds>(adsFans,6));
                        }
                    }
                }
            }
        });
    }

    /**
     * 获得柚滋直播的直播课信息
     * @param findCallback 回调
     */
    public static void findLiveLesson(FindCallback<AVAds> findCallback) {
        AVQuery<AVAds> query = AVQuery.getQuery(AVAds.class);
        query.whereEqualTo("describe", "纳币直播");
        query.orderByDescending("order");
        query.findInBackground(findCallback);
    }

}
