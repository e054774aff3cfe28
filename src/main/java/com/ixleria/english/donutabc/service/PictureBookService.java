/*
 * Runs background queries over AVPictureBookList records for the picture-book screens. Each finder
 * builds a new AVQuery, filters on isShow, isLock, isTuiJian or the age and theme tags, fills the
 * image, imgZip and audioZip pointers, and sorts by orderNumber. Most finders hand results to the
 * caller's callback. The no-argument findTuiJianPictureBook instead posts them on the default
 * EventBus as a HomePageEvent with code 8. AVinit registers the subclass so the SDK can return
 * typed AVPictureBookList objects.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.service.event.HomePageEvent;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * 绘本服务
 */
public class PictureBookService {

    /**
     * Shared default bus; in this class, only the no-argument findTuiJianPictureBook posts to it.
     */
    private static EventBus eventBus = EventBus.getDefault();

    public static void AVinit(Context context) {
        // The context argument is not used; registration alone lets queries yield
        // AVPictureBookList instances.
        AVObject.registerSubclass(AVPictureBookList.class );
    }

    /**
     * find all pictureBooks
     * @param findCallback
     */
    public static void findAllPictureBook(FindCallback<AVPictureBookList> findCallback) {
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        //include pointers
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        // Only shown books are returned, and any record whose isTuiJian equals 5 is left out.
        query.whereEqualTo("isShow",true);
        query.whereNotEqualTo("isTuiJian",5);
        // Highest orderNumber comes first.
        query.orderByDescending("orderNumber");
        query.findInBackground(findCallback);
    }


    /**
     * find purchasable pictureBooks (isLock == 1)
     * @param findCallback
     */
    public static void findPurchasePictureBook(FindCallback<AVPictureBookList> findCallback) {
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        //include pointers
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.whereEqualTo("isShow",true);
        query.whereEqualTo("isLock", 1);
        query.whereNotEqualTo("isTuiJian",5);
        query.orderByDescending("orderNumber");
        query.findInBackground(findCallback);
    }


    /**
     * find share-to-unlock pictureBooks (isLock == 2)
     * @param findCallback
     */
    public static void findSharePictureBook(FindCallback<AVPictureBookList> findCallback) {
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        //include pointers
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.whereEqualTo("isShow",true);
        query.whereEqualTo("isLock", 2);
        query.whereNotEqualTo("isTuiJian",5);
        query.orderByDescending("orderNumber");
        query.findInBackground(findCallback);
    }

    /**
     * find TuiJian pictureBooks
     */
    public static void findTuiJianPictureBook() {
        // Delegates to the callback overload. On success the list is posted with code 8; on
        // failure the stack trace is only printed and no event is sent, so subscribers hear
        // nothing.
        findTuiJianPictureBook(new FindCallback<AVPictureBookList>() {
            @Override
            public void done(List<AVPictureBookList> pictureBookLists, AVException e) {
                if (e == null) {
                    eventBus.post(new HomePageEvent<>(pictureBookLists, 8));
                } else {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * find TuiJian pictureBooks
     * @param findCallback
     */
    public static void findTuiJianPictureBook(FindCallback<AVPictureBookList> findCallback) {
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        // Any positive isTuiJian matches, 5 included, unlike the other finders, which exclude 5.
        query.whereGreaterThan("isTuiJian",0);
        query.whereEqualTo("isShow",true);
        //include pointers
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.orderByDescending("orderNumber");
        query.findInBackground(findCallback);
    }

    /**
     * find recommand pictureBooks
     * @param findCallback
     */
    public static void findRecommandPictureBook(FindCallback<AVPictureBookList> findCallback, String age, String themeType) {
        // themeType must not be null. A value such as "animal,color" becomes two typeTag queries
        // joined by or, so a book needs only one of the tags.
        String[] themeTypes = themeType.split(",");

        AVQuery<AVPictureBookList> age_query = AVQuery.getQuery(AVPictureBookList.class);
        age_query.whereEqualTo("isShow",true);
        // whereContains is a substring match, so an age of "3" matches any ageTag that contains
        // "3".
        age_query.whereContains("ageTag", age);

        AVQuery<AVPictureBookList> theme_type_query = null;
        AVQuery<AVPictureBookList>[] queries = new AVQuery[themeTypes.length];
        if(themeTypes != null && themeTypes.length > 0) {
            for (int i = 0; i < themeTypes.length; i++) {
                AVQuery<AVPictureBookList> theme_type_query_ = AVQuery.getQuery(AVPictureBookList.class);
                theme_type_query_.whereContains("typeTag", themeTypes[i]);
                queries[i] = theme_type_query_;
            }

            //组合查询
            theme_type_query = AVQuery.or(Arrays.asList(queries));
        }

        // A book must match the age query and one of the theme tags, plus the isTuiJian check below.
        AVQuery<AVPictureBookList> query2 = AVQuery.and(theme_type_query == null
                ? Arrays.asList(age_query) : Arrays.asList(age_query, theme_type_query));
        query2.orderByDescending("orderNumber");
        // isShow is required only through age_query, and since the queries are joined by and, it
        // still applies to every result.
        query2.whereNotEqualTo("isTuiJian",5);

        //include pointers
        query2.include("image");
        query2.include("imgZip");
        query2.include("audioZip");

        query2.findInBackground(findCallback);
    }

    /**
     * get Picture Book By orderNumber
     */
    public static void findPictureBookByOrderNumber(int orderNumber, GetCallback getCallback) {
        AVQuery<AVPictureBookList> query = AVQuery.getQuery(AVPictureBookList.class);
        // If several records share this orderNumber, one is returned; no sort order is set, so
        // this code does not fix which.
        query.whereEqualTo("orderNumber", orderNumber);
        //include pointers
        query.include("image");
        query.include("imgZip");
        query.include("audioZip");
        query.getFirstInBackground(getCallback);
    }

}
