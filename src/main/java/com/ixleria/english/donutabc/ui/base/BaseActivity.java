/*
 * Gives FragmentActivity screens a ctx set in onCreate, plus spinner and keyboard helpers. It
 * subscribes the screen to the default EventBus from onStart until onDestroy. The static
 * register/unregister pair is shared with the other base classes, which subscribe in onCreate
 * instead.
 */
package com.ixleria.english.donutabc.ui.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base of the app's screens: the ctx field, a spinner dialog, hiding the keyboard, and the
 * EventBus subscription of the screen's onEvent* handlers.
 */
public class BaseActivity extends FragmentActivity {

    protected Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After the subclass's onCreate, because some subclasses register there themselves.
        register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onStart. Both helpers check isRegistered, so a screen that
        // is stopped and started again is subscribed once and removed once.
        unregister(this);
    }

    /** Shows a spinner with the given message; the caller dismisses it. */
    public Dialog showSpinnerDialog(String text) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        // Cancelable, so the user can close it with back before the caller dismisses it.
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    public void hideSoftInputView() {
        // With no focused view there is no window token, and the keyboard is left alone.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Subscribes the object once; an object without onEvent* methods is left out. */
    public static void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // The isRegistered check makes repeated calls harmless, since EventBus throws when the
        // same object registers twice.
        if (!bus.isRegistered(subscriber)) {
            try {
                bus.register(subscriber);
            } catch (EventBusException e) {
                // no onEvent* handler: nothing to deliver
            }
        }
    }

    public static void unregister(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        // Checked so that unregistering an object that never subscribed does nothing.
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }
}
