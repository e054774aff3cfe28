/*
 * Maps the AndUpdateInfo cloud class to an AVObject subclass and wraps some of its columns in
 * typed getters and setters built on getInt, getString, getAVFile and put.
 */
package com.ixleria.english.donutabc.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName(AVUpdateInfo.CLASS)
public class AVUpdateInfo extends AVObject {

    public static final String CLASS = "AndUpdateInfo";

    /**
     * Unlike the final keys elsewhere, these are plain static fields; the accessors below read
     * them on each call.
     */
    public static String VERSION = "version";
    public static String DOWN_URL = "DownUrl";

    public static String LOGS = "logs";
    public static String DOWNNUMBER = "downnumber";

    public int getVersion() {
        return getInt(VERSION);
    }

    public void setVersion(int version) {
        put(VERSION, version);
    }

    /**
     * Returns the URL of the file stored under DownUrl, or null when the row holds no file there.
     */
    public String getApkUrl() {
        return getAVFile(DOWN_URL) == null ? null : getAVFile(DOWN_URL).getUrl();
    }

    public void setApkUrl(String url) {
    }

    public String getLogs() {
        return getString(LOGS);
    }

    public void setLogs(String logs) {
        put(LOGS, logs);
    }

}
