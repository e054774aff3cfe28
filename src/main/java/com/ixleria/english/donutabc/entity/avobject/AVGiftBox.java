/*
 * Maps the cloud class "GiftboxActivity" to an AVObject subclass; the cloud name differs from the
 * Java name, so CLASSNAME and the annotation carry it. Most keys are capitalised, while ACTION and
 * NAME are lowercase.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("GiftboxActivity")
public class AVGiftBox extends AVObject {
    public final static String CLASSNAME = "GiftboxActivity";
    public final static String ACTIVITYSTARTTIME = "ActivityStartTime";
    public final static String ACTIVITYENDTIME = "ActivityEndTime";
    public final static String MINDONUTCOIN = "MinDonutCoin";
    public final static String MAXDONUTCOIN = "MaxDonutCoin";
    public final static String NEXTTIME = "NextTime";
    public final static String INFOMATION = "Infomation";
    public final static String ACTION = "action";
    public final static String NAME = "name";
}
