/*
 * Reads and creates AVChildUnit records reached through a course's unitInfo relation. It can also
 * collect the units of every course a child has, through the child's myCourse relation. All
 * queries skip the cache and run in the background. Creating a unit chains two saves: first the
 * unit itself, then the course that links to it.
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
import com.ixleria.english.donutabc.entity.avobject.AVChildUnit;

import java.util.List;

public class ChildUnitService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVChildUnit.class);
    }

    /**
    获得用户所有课程的所有单元列表
     */
    public static void getChildUnitByChild(AVChild child, final FindCallback callback) {
        AVRelation<AVChildCourse> relation = child.getRelation("myCourse");
        AVQuery<AVChildCourse> query = relation.getQuery();

           query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        // Starts one unit query per course, all sharing the same callback. The callback therefore
        // runs once per course with that course's units, in no fixed order. Example: a child with
        // 3 courses causes 3 callback calls. If the course query fails or returns no courses, the
        // callback is never called.
        query.findInBackground(new FindCallback<AVChildCourse>() {
                                   @Override
                                   public void done(List<AVChildCourse> list, AVException e) {
                                       if (e == null) {
                                           if (list != null) {
                                               for (int i = 0; i < list.size(); i++) {
                                                   ChildUnitService.getChildUnitByCourse(list.get(i),callback);
                                               }
                                           }
                                       }
                                   }
                               }
        );

    }

    /**
     * 获得该课程下的所有的单元
     *
     * @param findCallback 回调
     */
    public static void getChildUnitByCourse(AVChildCourse childCourse, FindCallback<AVChildUnit> findCallback) {
        AVRelation<AVChildUnit> relation = childCourse.getRelation("unitInfo");
        AVQuery<AVChildUnit> query = relation.getQuery();

        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(findCallback);

    }
    /**
     * 获得该课程下的指定的单元
     * @param unit 单元编号
     * @param findCallback 回调
     */
    public static void getChildUnitByCourseAndUnit(AVChildCourse childCourse,int unit, FindCallback<AVChildUnit> findCallback) {
        AVRelation<AVChildUnit> relation = childCourse.getRelation("unitInfo");
        AVQuery<AVChildUnit> query = relation.getQuery();

        // Matches only the unit whose unitNum equals unit. The list is empty when that unit has
        // not been created.
        query.whereEqualTo("unitNum", unit);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(findCallback);
    }

    /**
     * 更新课程信息
     *
     * @param avChildUnit       avChildUnit
     * @param avSaveCallback 回调
     */
    public static void updateChildUnit(AVChildUnit avChildUnit, SaveCallback avSaveCallback) {
        avChildUnit.saveInBackground(avSaveCallback);
    }

    /**
     * 创建课程信息
     *
     * @param childCourse   childCourse
     * @param childUnit     childUnit信息
     * @param avSaveCallback 回调
     */
    public static void addChildUnit(final AVChildCourse childCourse, final AVChildUnit childUnit, final SaveCallback avSaveCallback) {
        // The unit is saved before it is added to the relation, because only saved objects can be
        // linked. A failed unit save goes to the callback, and the course is left unchanged.
        childUnit.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVObject> relation = childCourse.getRelation("unitInfo");
                    relation.add(childUnit);
                    childCourse.saveInBackground(avSaveCallback);
                } else if (avSaveCallback != null) {
                    avSaveCallback.done(e);
                }
            }
        });
    }
    /**
     * Variant without a callback: errors from either save are silently dropped.
     */
    public static void addChildUnit(final AVChildCourse childCourse, final AVChildUnit childUnit) {
        childUnit.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    AVRelation<AVObject> relation = childCourse.getRelation("unitInfo");
                    relation.add(childUnit);
                    childCourse.saveInBackground();
                }
            }
        });
    }


}
