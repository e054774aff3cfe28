/*
 * Maps the RadioXMLY cloud class to an AVObject subclass and holds its column keys, so radio track
 * rows are read with get and put through these names.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVRadioXMLY.CLASS)
public class AVRadioXMLY extends AVObject {

    public static final String CLASS = "RadioXMLY";

    public static final String OBJECT_ID = "objectId";
    public static final String NAME = "name";
    public static final String PLAY_URL = "playUrl";
    public static final String THEME_ORDER = "themeOrder";
    public static final String TRACK_ID = "trackId";

}
