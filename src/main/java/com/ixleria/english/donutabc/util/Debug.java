package com.ixleria.english.donutabc.util;

import android.util.Log;

/**
 * The app's logging facade over android.util.Log. Turn {@link #DEBUG} off to silence it.
 */
public class Debug {

    public static boolean DEBUG = true;
    private static final String TAG = "donutabc";

    /** "Class.method(File:line)" of the code that called into Debug. */
    private static String where() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        for (StackTraceElement e : st) {
            if (!e.getClassName().equals(Debug.class.getName())) {
                return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "."
                        + e.getMethodName() + "(" + e.getFileName() + ":" + e.getLineNumber() + ")";
            }
        }
        return "";
    }

    public static void print(Object msg) {
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void printline(Object msg) {
        if (DEBUG) Log.d(TAG, where() + " " + msg);
    }

    public static void printline(Class<?> clazz, Object msg) {
        if (DEBUG) Log.d(clazz.getSimpleName(), where() + " " + msg);
    }

    public static void printlili() {
        if (DEBUG) Log.d("lili", where());
    }

    public static void printlili(Object msg) {
        if (DEBUG) Log.d("lili", where() + " " + msg);
    }

    public static void d(Object msg) {
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, Object msg) {
        if (DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void e(Object msg) {
        if (DEBUG) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> clazz, Object msg) {
        if (DEBUG) Log.e(clazz.getSimpleName(), String.valueOf(msg));
    }

    public static void e(boolean a, boolean b, boolean c) {
        if (DEBUG) Log.e(TAG, a + " " + b + " " + c);
    }
}
