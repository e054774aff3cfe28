/*
 * Loads AVAudio listening records in ascending order field, with the audioPath pointer filled in.
 * getRadioTable fetches them all and posts a RadioPageEvent with code 1 on the default EventBus.
 * The other methods hand a window of at most limit items to the caller's callback.
 * getRadioTableByIdWithLimit chains two queries: it looks up an audio's order by objectId, then
 * reads from that order onward. audioCount blocks the calling thread.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.ixleria.english.donutabc.entity.avobject.AVAudio;
import com.ixleria.english.donutabc.service.event.RadioPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 听力service
 */
public class RadioService {

    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVAudio.class );
    }


    //TODO : 列表应该分段获取
    public static void getRadioTable(){
        Debug.print("getRadioTable start!");
        AVQuery<AVAudio> query = AVQuery.getQuery(AVAudio.class);
        query.orderByAscending("order");

        //include pointer
        query.include("audioPath");
        query.findInBackground(new FindCallback<AVAudio>() {
            @Override
            public void done(List<AVAudio> radioTable, AVException e) {
                Debug.print("find done!");
                // The event is posted whether or not e is set, always with code 1.
                eventBus.post(new RadioPageEvent<AVAudio>(radioTable, 1));
            }
        });
    }


    public static int audioCount() throws AVException {
        AVQuery<AVAudio> query = AVQuery.getQuery(AVAudio.class);
        // count() is a synchronous network call, so it must run off the main thread; failures
        // surface as AVException.
        return query.count();
    }

    public static void getRadioById(String audioId, FindCallback<AVAudio> findBack){
        AVQuery<AVAudio> query = AVQuery.getQuery(AVAudio.class);
        query.whereEqualTo("objectId", audioId);
        query.include("audioPath");

        query.findInBackground(findBack);
    }

    public static void getRadioTableWithLimitAndStart(int limit, int order, boolean isforward, FindCallback<AVAudio> findBack){
        AVQuery<AVAudio> query = AVQuery.getQuery(AVAudio.class);
        query.orderByAscending("order");
        // Forward gives order >= order. Backward with order 30 and limit 10 asks for order > 20,
        // so consecutive orders give 21..30. Backward with order 5 and limit 10 asks for order <
        // 5, giving 1..4.
        if(isforward){
            query.whereGreaterThanOrEqualTo("order", order);
        }else{
            if(order-limit>0)query.whereGreaterThan("order",order-limit);
            else query.whereLessThan("order", order);
        }
        query.setLimit(limit);
        query.include("audioPath");
        query.findInBackground(findBack);
    }

    public static void getRadioTableByIdWithLimit(String id, final int limit, final FindCallback<AVAudio> findBack){
        getRadioById(id, new FindCallback<AVAudio>() {
            @Override
            public void done(List<AVAudio> list, AVException e) {
                // An unknown id yields an empty list and a null error, and no second query runs.
                if(e==null && list.isEmpty()){
                    findBack.done(list, null);
                }
                else if(e==null){
                    // The id matched at least one audio here, so the first item is read.
                    int order = list.get(0).getInt("order");
                    AVQuery<AVAudio> query = AVQuery.getQuery(AVAudio.class);
                    query.orderByAscending("order");
                    // The window starts at the found item's own order, so that item comes first.
                    query.whereGreaterThanOrEqualTo("order", order);
                    query.setLimit(limit);
                    query.include("audioPath");
                    query.findInBackground(findBack);
                }
                else {
                    e.printStackTrace();
                    // On lookup failure, the caller gets a null list together with the exception.
                    findBack.done(null, e);
                }
            }
        });
    }


    public static void getRadioTableByThemeWithLimit(int limit, int theme, FindCallback<AVAudio> findback){
        //to do 获取跟主题相关的一部分绘本
    }
}
