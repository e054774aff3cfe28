/*
 * Maps the cloud class "PictureBookSecType" to an AVObject subclass with its field keys, including
 * "pictureBookRelation"; CLASS must stay equal to the annotation's name.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("PictureBookSecType")
public class AVPictureBookSecType extends AVObject {
    public final static String CLASS = "PictureBookSecType";
    public static final String PICTUREBOOKRELATION = "pictureBookRelation";
    public static final String ISSHOW = "isShow";
    public static final String SECORDER = "secOrder";
    public static final String TITLE = "title";
    public static final String OBJECT_ID = "objectId";
}
