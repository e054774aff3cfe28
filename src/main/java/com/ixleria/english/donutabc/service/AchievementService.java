/*
 * Reads and writes a user's achievement records, stored as AVAchievement objects linked to the
 * user through the "AchievementRelation" relation. Every call here is synchronous (find, save), so
 * it blocks the calling thread and throws AVException on failure. AVinit must register the
 * subclass before queries can return typed AVAchievement objects.
 */
package com.ixleria.english.donutabc.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;

import java.util.List;

public class AchievementService {
    public static void AVinit(Context context) {
        AVObject.registerSubclass(AVAchievement.class);
    }
   //获得当前用户当前所有已完成的成就
    public static List<AVAchievement> getAllCompletedAchievement(AVUser currentUser) throws AVException {
        AVRelation<AVAchievement> relation = currentUser.getRelation("AchievementRelation");
        AVQuery<AVAchievement> query = relation.getQuery();
        return query.find();
    }
    //判断当前用户类编号为index的成就是否已经完成
    public static Object[] isAchievemenyCompletedByIndex(AVUser currentUser,int index) throws AVException {
        // Slot 0 of the result holds one of these codes: 2 means no record of this type exists, 1
        // means a record exists with isComplete equal to 1, and 0 means a record exists but
        // isComplete is something else. Slot 1 holds that record, or null for code 2.
        int res[] = {0,1,2};
        AVRelation<AVAchievement> relation = currentUser.getRelation("AchievementRelation");
        AVQuery<AVAchievement> query = relation.getQuery();
        // Only the first match is used, so at most one record is fetched even when a type has
        // duplicates.
        query.limit(1);
        query.whereEqualTo("achievementType", index);
       List<AVAchievement> avAchievements= query.find();
        if(avAchievements==null|| avAchievements.size()==0){
            return new Object[]{res[2],null};
        }
        int isCompleted= ((Integer) avAchievements.get(0).getNumber("isComplete")).intValue();
        if(isCompleted==1){
            return new Object[]{res[1],avAchievements.get(0)};
        }else {
            return new Object[]{res[0],avAchievements.get(0)};
        }

    }
    //添加已完成的当前用户第index种成就
    public static void addCompletedAchievemetByIndex(AVUser currentUser,int index) throws AVException {
        AVAchievement achievement=new AVAchievement();
        achievement.put("achievementType",index);
        achievement.put("isComplete",1);
        // The achievement is saved before it goes into the relation, because a relation can only
        // point at an object that already has a server id. Saving the user afterwards stores the
        // new link.
        achievement.save();
        AVRelation<AVAchievement> relation = currentUser.getRelation("AchievementRelation");
        relation.add(achievement);
        currentUser.save();
   }


}
