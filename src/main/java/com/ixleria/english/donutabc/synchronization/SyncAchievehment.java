/*
 * Replaces the local achievement table with the current user's achievements fetched from the cloud
 * relation, skipping missing or anonymous users. Each fetched record keeps only its
 * achievementType and isComplete integers.
 */
package com.ixleria.english.donutabc.synchronization;

import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVAchievement;

import java.util.ArrayList;
import java.util.List;

public class SyncAchievehment extends SyncInterface {
    /**
     * Both save hooks are empty; the whole exchange happens in doSync.
     */
    @Override
    protected void doSaveToDataBase() throws Exception {

    }

    @Override
    protected void doSaveToServer() throws Exception {

    }

    @Override
    protected void doSync() throws Exception {
        AVUser user = AVUser.getCurrentUser();
        if(user!=null&&!user.isAnonymous()) {


            AVRelation<AVAchievement> relation = user.getRelation("AchievementRelation");
            AVQuery<AVAchievement> query = relation.getQuery();
            // find runs synchronously and throws on failure before deleteAll is reached, so a
            // failed query leaves the local table as it was.
            List<AVAchievement> achievements_res = query.find();
            AchievementLCDBControl achievementLCDBControl = AchievementLCDBControl.getInstanc();
            // Clearing happens before the models are built, so an empty server result leaves the
            // local table empty.
            achievementLCDBControl.deleteAll();
            List<AchievementLCDBModel> achievementLCDBModels = new ArrayList<AchievementLCDBModel>();
            for (AVAchievement achievement : achievements_res) {
                AchievementLCDBModel achievementLCDBModel = new AchievementLCDBModel(achievement.getInt("achievementType"), achievement.getInt("isComplete"));
                achievementLCDBModels.add(achievementLCDBModel);
            }

            achievementLCDBControl.saveOrUpdateAll(achievementLCDBModels);
        }
    }
}
