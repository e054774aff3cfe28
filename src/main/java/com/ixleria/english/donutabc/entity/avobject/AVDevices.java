/*
 * Maps the cloud class "Devices" to an AVObject subclass and names the keys of its device and
 * login fields. DEVICEID is all lowercase, "deviceid", unlike the camel-case keys beside it.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Devices")
public class AVDevices extends AVObject {
    public final static String CLASS = "Devices";
    public final static String APPVERSION = "appVersion";
    public final static String CPU = "cpu";
    public final static String DEVICE = "device";
    public final static String DEVICEID = "deviceid";
    public final static String LOGINTIME = "loginTime";
    public final static String NETWORK = "network";
    public final static String RESOLUTION = "resolution";
    public final static String SYSTEMVERSION = "systemVersion";
}
