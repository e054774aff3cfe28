/*
 * Reads and creates AVChildCourse records reached through a child's myCourse relation. Queries
 * skip the cache, run in the background and report to the caller's FindCallback. Adding a course
 * chains two background saves: first the course, then the child that now links to it.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;

public class ChildCourseService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVChildCourse.class);
    }

    /**
     * 获取主课程
     *
     * @param findCallback 回调
     */
    public static void getChildCourse(AVChild child, FindCallback<AVChildCourse> findCallback) {
        AVRelation<AVChildCourse> relation = child.getRelation("myCourse");
        AVQuery<AVChildCourse> query = relation.getQuery();
        // Leaves out every course whose levelNum is 0.
        query.whereNotEqualTo("levelNum", 0);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(findCallback);

    }

    /**
     * 根据课程等级获取课程
     *  @param levelNum 课程等级
     * @param findCallback 回调
     */
    public static void getChildCourseByLevel(AVChild child, int levelNum, FindCallback<AVChildCourse> findCallback) {
        AVRelation<AVChildCourse> relation = child.getRelation("myCourse");
        AVQuery<AVChildCourse> query = relation.getQuery();
        query.whereEqualTo("levelNum", levelNum);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(findCallback);
    }

    /**
     * 更新课程信息
     *
     * @param avChildCourse avChildCourse
     * @param saveCallback  回调
     */
    public static void updateChildCourse(AVChildCourse avChildCourse, SaveCallback saveCallback) {
        avChildCourse.saveInBackground(saveCallback);
    }

    /**
     * 创建课程信息
     *
     * @param child child
     * @param childCourse childCourse
     * @param saveCallback saveCallback
     */
    public static void addChildCourse(final AVChild child, final AVChildCourse childCourse, final SaveCallback saveCallback) {
        // The course must be saved before it goes into the relation, because the relation can only
        // hold an object that already has a server id. Saving the child afterwards stores the
        // link.
        childCourse.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVObject> relation = child.getRelation("myCourse");
                    relation.add(childCourse);
                    child.saveInBackground(saveCallback);
                } else if (saveCallback != null) {
                    saveCallback.done(e);
                }
            }
        });
    }

    /**
     * Same chain without a callback. Errors from either save are dropped, and the caller cannot
     * tell when the link is stored.
     */
    public static void addChildCourse(final AVChild child, final AVChildCourse childCourse) {
        childCourse.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVObject> relation = child.getRelation("myCourse");
                    relation.add(childCourse);
                    child.saveInBackground();
                }
            }
        });
    }


}
