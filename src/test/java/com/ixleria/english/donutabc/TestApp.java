/*
 * Sets App's statics before the shared reset, then lets App start as usual.
 */
package com.ixleria.english.donutabc;

import java.lang.reflect.Field;

/** The app as each test starts it (robolectric.properties): a fresh launch, without statics left by an earlier test. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Static initialisers that the reset runs may read the app already.
        ctx = this;
        try {
            // The private instance is set by reflection because the reset skips App, which leaves
            // both fields as set here.
            Field instance = App.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, this);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        TestSupport.freshApp();
        super.onCreate();
    }
}
