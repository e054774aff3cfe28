/*
 * Binds the cloud class PictureBookType to an AVObject subclass and lists its column keys as
 * constants, so callers read and write picture-book category rows with get and put instead of raw
 * strings.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVPictureBookType.CLASS)
public class AVPictureBookType extends AVObject {

    public static final String CLASS = "PictureBookType";
    public static final String THEMEBBSURL = "themeBbsUrl";
    public static final String OBJECT_ID = "objectId";
    public static final String NAME = "name";
    public static final String ISSHOW = "isShow";
    public static final String ORDER = "order";

    public static final String DESPIC = "desPic";
    public static final String DESPIC_PHONE = "desPic_phone";
    public static final String DESCRIBE = "describe";
    public static final String SECTYPERELATION = "secTypeRelation";

}
