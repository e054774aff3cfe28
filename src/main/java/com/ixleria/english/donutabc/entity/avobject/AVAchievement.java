/*
 * Binds the cloud class "Achievement" to this AVObject subclass and names its field keys; CLASS
 * must stay equal to the annotation's name.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Achievement")
public class AVAchievement extends AVObject{

    public final static String CLASS = "Achievement";

    public final static String OBJECTID = "objectId";
    public final static String ACHIEVEMENTTYPE = "achievementType";
    public final static String ISCOMPLETE = "isComplete";
}
