/*
 * Reads and stores a child's AVChildCourse records through the child's myCourse relation.
 * getChildAllCourse and updateChildCourse are synchronous and throw AVException. addCourse first
 * looks up the user's child through UserService, then chains background saves of the course and
 * the child.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVChildCourse;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
    @描述:数据服务层，完成AVOS的CRUD,UI相关的回调交其调用函数处理
 */
public class CourseService {
    private static EventBus eventBus = EventBus.getDefault();

    /* ---------------------------------------------------------cache------------------------------------------------ */

    private static Map<String, AVVideo> videosCache = new HashMap<String, AVVideo>();


    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVChildCourse.class);
    }


    /* ---------------------------------------------------------course------------------------------------------------ */

    /**
     * 获取孩子的全部课程
     */
    public static List getChildAllCourse(AVChild child) throws AVException {
        AVRelation<AVChildCourse> relation = child.getRelation("myCourse");
        AVQuery<AVChildCourse> query = relation.getQuery();
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        // Returns every linked course as a raw List of AVChildCourse, including those with
        // levelNum 0, and blocks until the network call finishes.
        return query.find();
    }

    public static void updateChildCourse(AVChildCourse avChildCourse) throws AVException {
         avChildCourse.save();
    }

    /**
     * 创建课程信息
     * @param avUser avUser
     * @param childCourse childCourse
     * @param saveCallback saveCallback
     */
    public static void addCourse(final AVUser avUser, final AVChildCourse childCourse, final SaveCallback saveCallback) {
        // The child lookup must succeed and return at least one child. Only the first child in the
        // list gets the course.
        UserService.getUserChild(avUser, new FindCallback<AVChild>() {
            @Override
            public void done(List<AVChild> childlist, AVException e) {
                // If the child lookup fails, nothing is saved and saveCallback is never called.
                if (e == null) {
                    final AVChild child = childlist.get(0);
                    childCourse.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                AVRelation<AVObject> relation = child.getRelation("myCourse");
                                relation.add(childCourse);
                                child.saveInBackground(saveCallback);
                            } else {
                                // A failed course save is only printed. saveCallback is not called
                                // in this case, and the child is not changed.
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }
        });
    }
}
