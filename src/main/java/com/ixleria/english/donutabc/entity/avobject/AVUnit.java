/*
 * Maps the Unit cloud class to an AVObject subclass and names the columns of a course unit row as
 * keys for get and put.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Description: 课程
 */
@AVClassName(AVUnit.CLASS)
public class AVUnit extends AVObject {

    public final static String CLASS = "Unit";

    public final static String NAME = "name";

    /**
     * The stored key is all lower case, totalstep.
     */
    public final static String TOTAL_STEP = "totalstep";

    public static final String LEVEL = "level";

    public static final String UNIT = "unit";
    public static final String VERSION = "version";
    public static final String ZIPFILE = "zipfile";

    public static final String DESCRIBE = "describe";

}
