/*
 * Maps the cloud class "Message" to an AVObject subclass with its field keys, including "haveRead"
 * and "relationUserId"; CLASS must match the annotation's name.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Message")
public class AVMessage extends AVObject {
    public final static String CLASS = "Message";
    public final static String TEXT = "text";
    public final static String TYPE = "type";
    public final static String ORDER = "order";
    public final static String HAVEREAD = "haveRead";
    public final static String RELATION_USERID = "relationUserId";
}
