/*
 * Maps the cloud class "Announce" to an AVObject subclass with its field keys. Constant names and
 * stored keys differ in places, so go by the strings: PICTURE holds "Image" and ANNOUNCENUMBER
 * holds "AnnounceNo".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Announce")
public class AVAnnounce extends AVObject{

    public final static String CLASS = "Announce";

    public final static String OBJECTID = "objectId";
    public final static String ANNOUNCENUMBER = "AnnounceNo";
    public final static String TYPE = "type";
    public final static String PICTURE = "Image";
    public final static String TITLE = "title";
    public final static String TEXT1 = "text1";
    public final static String TEXT2 = "text2";
    public final static String BTNTITLE = "btnTitle";
    public final static String BTNTYPE = "btnType";

}
