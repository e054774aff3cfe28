package com.ixleria.english.donutabc;

/** The app as each test starts it (robolectric.properties): a fresh launch, without statics left by an earlier test. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        TestSupport.freshApp();
        super.onCreate();
    }
}
