// Stand-in for GrowingIO's Configuration (plain stand-in): holds the options passed at start, nothing is sent.
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean debugMode;

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
