/*
 * Maps the cloud class "InviteRecord" to an AVObject subclass with its field keys. Go by the
 * strings rather than the constant names, since ADDTESS holds "address".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("InviteRecord")
public class AVInviteRecord extends AVObject {
    public final static String CLASS = "InviteRecord";
    public final static String INVITEPHONE = "invitePhone";
    public final static String SENDPHONE = "sendPhone";
    public final static String HASSENT = "hasSent";
    public final static String ADDTESS = "address";
    public final static String GIFTTYPE = "giftType";
    public final static String SENDNAME = "sendName";
}
