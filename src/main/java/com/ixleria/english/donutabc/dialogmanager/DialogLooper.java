/*
 * Shows queued dialogs one at a time by priority. addDialog registers a dismiss listener that
 * drops the dialog from the shared DialogQueue, and loop() keeps asking that queue to post its top
 * dialog to a Handler, which shows it on the Handler's thread.
 */
package com.ixleria.english.donutabc.dialogmanager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.growingio.android.sdk.agent.VdsAgent;

/**
 * Use for queue dialogs and age max priority
 *
 */
public class DialogLooper {
    public Handler handler;
    final DialogQueue dialogQueue;


    public DialogLooper() {
        super();
        // The no-argument Handler binds to the Looper of the thread running this constructor, so
        // dialogs are shown on that thread, not on the thread running loop().
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Dialog dialog = (Dialog) msg.obj;
                if (dialog instanceof Dialog) {
                    VdsAgent.showDialog((Dialog) dialog);
                } else {
                    ((Dialog) dialog).show();
                }

            }
        };
        this.dialogQueue = new DialogQueue(handler);
    }

    public void addDialog(final Dialog dialog, int priority) {
        // This replaces any dismiss listener already set on the dialog; once dismissed, the dialog
        // leaves the queue so the next-highest priority can be shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog_) {
                dialogQueue.removeDialog(dialog);
            }
        });
        dialogQueue.addDialog(dialog, priority);
    }

    public final void loop() {
        while (true) {
            dialogQueue.loop();
        }
    }


}
