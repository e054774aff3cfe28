// Stand-in for GrowingIO's GrowingIO entry point (plain stand-in): start and page/view tagging do nothing.
package com.growingio.android.sdk.collection;

import android.app.Activity;
import android.app.Application;
import android.view.View;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        return INSTANCE;
    }

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public GrowingIO setPageGroup(Activity activity, String group) {
        return this;
    }

    public GrowingIO setPS1(Activity activity, String value) {
        return this;
    }

    public static void setViewContent(View view, String content) {
    }
}
