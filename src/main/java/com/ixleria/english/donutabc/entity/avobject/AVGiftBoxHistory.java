/*
 * Maps the cloud class "GiftboxActivityHistory" to an AVObject subclass with two capitalised keys,
 * "GiftboxActivityId" and "UserId".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("GiftboxActivityHistory")
public class AVGiftBoxHistory extends AVObject {
    public final static String CLASSNAME = "GiftboxActivityHistory";
    public final static String GIFTBOXACTIVITYID = "GiftboxActivityId";
    public final static String USERID = "UserId";
}
