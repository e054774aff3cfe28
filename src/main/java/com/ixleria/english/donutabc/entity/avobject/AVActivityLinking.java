/*
 * Maps the cloud class "ActivityLinking" to an AVObject subclass and holds the key strings for its
 * fields. ACTIVITYLINKING_CLASS repeats the annotation's name, so the two must change together.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("ActivityLinking")
public class AVActivityLinking extends AVObject {
    public final static String ACTIVITYLINKING_CLASS = "ActivityLinking";
    public static final String UNITNUMBER = "unitNumber";
    public static final String LEVELNUMBER = "levelNumber";
    public static final String THEMEORDER = "themeOrder";
    public static final String WEBURL = "webUrl";
    public static final String URLTYPE = "urlType";
}
