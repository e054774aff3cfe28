/*
 * Maps the Recommend cloud class to an AVObject subclass and names its columns, so recommendation
 * rows are read and written through these constant keys.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * 推荐
 */
@AVClassName(AVRecommend.Recommend_CLASS)
public class AVRecommend extends AVObject {
    public static final String Recommend_CLASS = "Recommend";

    public static final String ORDER = "order";
    public static final String TYPE = "type";
    public static final String SOURCEID = "sourceid";
    public static final String PLAYURL = "playUrl";
    public static final String NAME = "name";
}
