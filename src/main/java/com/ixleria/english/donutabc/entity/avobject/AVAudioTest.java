/*
 * Maps the cloud class "AudioTest" to an AVObject subclass with its field keys. ZIPFILE and
 * ZIPFILENEW are distinct keys whose strings differ in case as well as suffix ("zipfile" and
 * "zipFileNew"), so each must be written exactly.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("AudioTest")
public class AVAudioTest extends AVObject {
    public final static String Test_CLASS = "AudioTest";
    public final static String NAME = "name";
    public final static String TITLE = "title";
    public final static String ORDER = "order";
    public final static String THEMEIMAGE = "themeImage";
    public final static String IMAGE1 = "image1";
    public final static String IMAGE2 = "image2";
    public final static String IMAGE3 = "image3";
    public final static String ZIPFILE = "zipfile";
    public final static String ZIPFILENEW="zipFileNew";
    public final static String DESCRIBE = "describe";
}
