/*
 * Copies achievement progress counts between database records 5 to 16 and a comma-separated string
 * kept in settings under the current user's object id. saveDBToSP writes that string. saveSPToDB
 * reads it back and creates or updates records, mapping string position i to record index i+5.
 * Anonymous or absent users, or a null object id, use the empty id as the key.
 */
package com.ixleria.english.donutabc.achieve;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.util.Debug;

public class AchievementProgressRestore {
    /**
     * isRegister forces the empty id, so the string stored for no signed-in user is read whoever
     * is signed in now.
     */
    public static void saveSPToDB(boolean isRegister){
        String user_object_id = "";
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            user_object_id = user.getObjectId();
        }
        if (user_object_id == null) {
            user_object_id = "";
        }
        if(isRegister){
            user_object_id = "";
        }

        String str_achievement = SystemSettingHelper.getAchievementProgress(App.ctx,
                "" + user_object_id);
        if(str_achievement!=null&&str_achievement.length()>0){
            // "4,0,7" sets records 5, 6 and 7 to 4, 0 and 7; an empty or non-numeric entry makes
            // parseInt throw NumberFormatException, and the records before it stay written.
            String[] achievement_nums = str_achievement.split(",");
            if(achievement_nums!=null){
                AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
                if(achievementDBControl!=null){
                    for(int i=0;i<achievement_nums.length;i++){
                        AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(i + 5);
                        if(achievementDBModel==null){
                            AchievementDBModel newAchievementDBModel = new AchievementDBModel(i+5,Integer.parseInt(achievement_nums[i]));
                            achievementDBControl.save(newAchievementDBModel);
                        }else{
                            achievementDBModel.setIsAchievementCompletedNum(Integer.parseInt(achievement_nums[i]));
                            achievementDBControl.update(achievementDBModel);
                        }
                    }
                }
            }
        }
    }

    public static void saveDBToSP() {
        String user_object_id = "";
        AVUser user = AVUser.getCurrentUser();


        Debug.e("111111111111111111");
        AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
        String str_achieve = "";

        if (achievementDBControl != null) {
            Debug.e("222222222");
            // Twelve records, 5 to 16, are written in order; a missing one becomes 0, and only the
            // last value has no trailing comma, so all missing gives twelve zeros joined by
            // commas.
            for (int i = 5; i <= 16; i++) {
                Debug.e("333333  "+i);
                AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(i);

                if (achievementDBModel == null) {
                    if(i!=16){
                        str_achieve+="0"+",";
                    }else{
                        str_achieve+="0";
                    }
                } else {
                    int num = achievementDBModel.getIsAchievementCompletedNum();
                    if(i!=16){
                        str_achieve+=num+",";
                    }else{
                        str_achieve+=""+num;
                    }

                }
            }
        }


        Debug.e("444444");
        if (user != null && !user.isAnonymous()) {
            user_object_id = user.getObjectId();
        }
        Debug.e("5555");
        if (user_object_id == null) {
            user_object_id = "";
        }
        Debug.e("6666");
        // If getInstanc returned null, str_achieve is still the empty string and that is what gets
        // stored.
        SystemSettingHelper.setAchievementProgress(App.ctx, str_achieve, user_object_id);
    }
}
