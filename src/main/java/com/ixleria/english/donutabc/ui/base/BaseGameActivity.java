/*
 * Gives Cocos2d-x game screens a ctx and an EventBus subscription through BaseActivity's shared
 * helpers, and exposes the native addSearchPath call.
 */
package com.ixleria.english.donutabc.ui.base;

import android.content.Context;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base of the Cocos2d-x game screens: ctx, the engine's resource search paths, and the EventBus
 * subscription of the screen's onEvent* handlers.
 */
public class BaseGameActivity extends Cocos2dxActivity {

    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // Registered in onCreate and not in onStart as BaseActivity does, so events keep arriving
        // while the game screen is stopped, until onDestroy.
        BaseActivity.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.unregister(this);
    }

    /**
     * Adds a folder (an unzipped .donut package) to the engine's resource search paths.
     * Implemented in the native engine; call it on the GL thread.
     */
    public static native void addSearchPath(String path);
}
