/*
 * Maps the cloud class "DonutOrder" to an AVObject subclass and names the keys of its order
 * fields, such as state, start and expiry times, amount and coins. The camel-case strings must
 * match the stored field names exactly, and CLASS must equal the annotation's name.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("DonutOrder")
public class AVDonutOrder extends AVObject {
    public final static String CLASS = "DonutOrder";
    public final static String USERPHONE = "userPhone";
    public final static String ORDERSTATE = "orderState";
    public final static String STARTTIME = "startTime";
    public final static String EXPIREDTIME = "expiredTime";
    public final static String PRODUCTNAME = "productName";
    public final static String PRODUCTDES = "productDes";
    public final static String AMOUNT = "amount";
    public final static String GETCOIN = "getCoin";
    public final static String TIMEOUTMINUTES = "timeOutMinutes";
    public final static String KOOORDERNUMBER="kooOrderNumber";
    public final static String FROMDETAIL="fromDetail";
    public final static String FROMPLATFORM="fromPlatform";
}
