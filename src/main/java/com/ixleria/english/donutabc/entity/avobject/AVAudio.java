/*
 * Maps the cloud class "Audio" to an AVObject subclass and names its field keys. Image paths are
 * kept under two separate keys, IOS_IMAGE_PATH and AND_IMAGE_PATH. CLASS must match the
 * annotation's name.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Audio")
public class AVAudio extends AVObject {
    public final static String CLASS="Audio";
    public final static String NAME = "name";
    public final static String IOS_IMAGE_PATH = "iosImagePath";
    public final static String LIKE_NUMBER = "likeNumber";
    public final static String DISLIKE_NUMBER = "dislikeNumber";
    public final static String AUDIO_PATH = "audioPath";
    public final static String AND_IMAGE_PATH = "andImagePath";
    public final static String VIEW_NUMBER = "viewNumber";
    public final static String OBJECT_ID = "objectId";
    public final static String ORDER = "order";
    public final static String DESCRIBE = "describe";
}
