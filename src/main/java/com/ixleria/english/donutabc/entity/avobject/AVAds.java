/*
 * Maps the cloud class "Ads" to an AVObject subclass. The first group of constants are field key
 * strings, which must match the stored names exactly, including case, as in "showPic_phone" and
 * "hrefUrl". The ACTION_ constants are short lowercase words rather than keys. ADS_CLASS repeats
 * the annotation's name and must change with it.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Ads")
public class AVAds extends AVObject {
    public final static String ADS_CLASS = "Ads";
    public final static String TYPE = "type";
    public final static String DESCRIBE = "describe";
    public final static String ACTION = "action";
    public final static String IMAGE = "image";
    public final static String PLATFORM = "platform";
    public final static String NAME = "name";
    public final static String ORDER = "order";
    public final static String NEWTYPE = "newType";
    public final static String IMAGESCALE = "imageScale";
    public final static String SHOWPIC = "showPic";
    public final static String SHOWPIC_PHONE = "showPic_phone";
    public final static String PUBLISHTYPE = "publishType";
    public final static String HREFURL = "hrefUrl";
    //use for action
    public final static String ACTION_VIDEO = "video";
    public final static String ACTION_AUDIO = "audio";
    public final static String ACTION_ACTIVITY = "activity";
    public final static String ACTION_REGISTER = "register";
    public final static String ACTION_MORE = "more";

}
