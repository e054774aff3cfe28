// Stand-in for langdi's RecordManager (plain stand-in, no recorder engine here): the singleton the game screens create.
package com.langdi.jni;

public class RecordManager {
    private static RecordManager instance;

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }
}
