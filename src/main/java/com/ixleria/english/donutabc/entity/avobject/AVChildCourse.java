package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * The annotation name must match CLASS. Each constant is a field key on the ChildCourse cloud
 * class.
 */
@AVClassName("ChildCourse")
public class AVChildCourse extends AVObject {
    public final static String CLASS = "ChildCourse";
    public final static String ID = "objectId";
    public final static String DESCRIBE = "describe";
    public final static String PROGRESS = "progress";
    public final static String UNIT_INFO = "unitInfo";
    public final static String VERSION = "version";
    public final static String WORD_TOTAL_NUM = "wordTotalNum";
    public final static String SENTENCE_TOTAL_NUM = "sentenceTotalNum";
    public final static String LEVEL_NUM = "levelNum";
    public final static String UNIT = "unit";
    public final static String TOTAL_STEP = "totalStep";
    public final static String COMPLETE_UNIT_NUM = "completeUnitNum";
    public final static String TEST_RESULT = "testResult";
    public final static String CHILD_ID = "childID";
}
