/*
 * Maps the Reading cloud class to an AVObject subclass; its constants are the column keys callers
 * pass to get and put.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Description: 分级阅读
 */
@AVClassName(AVReading.ADS_CLASS)
public class AVReading extends AVObject {

    // String field names
    public final static String ADS_CLASS = "Reading";
    public final static String THEMEID = "themeId";
    public static final String AUDIOZIP = "audioZip";
    public static final String AUDIOINDEX = "audioIndex";

}
