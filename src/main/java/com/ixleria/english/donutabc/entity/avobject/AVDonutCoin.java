/*
 * Maps the cloud class "DonutCoin" to an AVObject subclass with its keys. The stored strings are
 * what count, so CHANGE_DATE is "changDate".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("DonutCoin")
public class AVDonutCoin extends AVObject {

    public static final String CLASS ="DonutCoin";
    public static final String OBJECT_ID = "objectId";
    public static final String CHANGE_DATE = "changDate";
    public static final String CHANGE_NUMBER = "changNumber";
    public static final String COIN_INFO = "coinInfo";

}
