/*
 * Maps the ThemeReading cloud class to an AVObject subclass and names its columns, so a theme's
 * reading rows are read with these keys.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVThemeReading.ADS_CLASS)
public class AVThemeReading extends AVObject {

    // String field names
    public final static String ADS_CLASS = "ThemeReading";
    public final static String NAME = "name";
    public final static String THEME_ID = "themeId";
    public static final String AUDIOINDEX = "audioIndex";
    public static final String IMG_ZIP = "imgZip";
    public static final String AUDIO_ZIP = "audioZip";

}
