/*
 * Maps the cloud class "GameTest" to an AVObject subclass with its keys; Test_CLASS repeats the
 * annotation's name and must change with it.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("GameTest")
public class AVGameTest extends AVObject {
    public final static String Test_CLASS = "GameTest";
    public final static String NAME = "name";
    public final static String TITLE = "title";
    public final static String ORDER = "order";
    public final static String ZIPFILE = "zipfile";
}
