/*
 * Maps the cloud class "CoinOrder" to an AVObject subclass with its field keys. Most keys start
 * with a capital, as in "ProductId" and "OrderCode", but PLATFORM is lowercase "platform".
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("CoinOrder")
public class AVCoinOrder extends AVObject {
    public final static String CLASS = "CoinOrder";
    public final static String ID = "objectId";
    public final static String PRODUCTID = "ProductId";
    public final static String USERNAME = "UserName";
    public final static String STATUS = "Status";
    public final static String UUID = "UUID";
    public final static String PLATFORM = "platform";
    public final static String ORDERCODE = "OrderCode";
    public final static String VERSION = "Version";
}
