/*
 * A plain Activity base for entry screens and simple screens. It sets ctx, subscribes the screen
 * to EventBus from onCreate until onDestroy through BaseActivity's helpers, and offers a spinner
 * with a fixed message.
 */
package com.ixleria.english.donutabc.ui.entry;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.ixleria.english.donutabc.ui.base.BaseActivity;

/**
 * Base of the entry screens (splash, login, register, binding) and of some simple screens: ctx,
 * a spinner dialog, and the EventBus subscription of a screen that has onEvent* handlers.
 */
public class EntryBaseActivity extends Activity {

    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        // register silently skips screens without onEvent* methods, so every subclass can pass
        // through here.
        BaseActivity.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.unregister(this);
    }

    /** Shows a "please wait" spinner; the caller dismisses it. */
    public ProgressDialog showSpinnerDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("请稍候...");
        dialog.setIndeterminate(true);
        // Cancelable, so back closes it; callers still keep the returned dialog to dismiss it when
        // their work ends.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }
}
