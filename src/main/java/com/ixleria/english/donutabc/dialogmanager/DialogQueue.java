/*
 * Holds dialog and priority pairs in insertion order. On each loop() call it picks the
 * highest-priority entry and posts it to the handler unless that dialog is already showing.
 * Entries leave the list only through removeDialog.
 */
package com.ixleria.english.donutabc.dialogmanager;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 验证当前的dialog如果所有的权重值都比当前dialog低,则显示
 *
 */
public class DialogQueue {

    private List<HashMap<String, Object>> dialogs = new ArrayList<HashMap<String, Object>>();
    private Handler handler;

    public DialogQueue(Handler handler) {
        super();
        this.handler = handler;
    }

    protected void addDialog(Dialog dialog, int priority) {

        HashMap<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put("dialog", dialog);
        dialogMap.put("priority", priority);

        dialogs.add(dialogMap);
    }

    protected void removeDialog(Dialog dialog) {
        // Matches by reference and removes only the first match, so a dialog added twice stays
        // queued once.
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).get("dialog") == dialog) {
                dialogs.remove(i);
                break;
            }
        }
    }

    protected int getNumOfDilogInQueue() {
        return dialogs.size();
    }

    protected void loop() {
        Dialog dialog = null;
        int priority = 0;
        // The strict > means ties go to the earliest entry and priorities of 0 or less are never
        // chosen; for example, priorities 2, 5, 5 pick the first 5.
        for (int i = 0; i < dialogs.size(); i++) {
            if ((Integer) dialogs.get(i).get("priority") > priority) {
                dialog = (Dialog) dialogs.get(i).get("dialog");
                priority = (Integer) dialogs.get(i).get("priority");
            }
        }

        // While the chosen dialog is not yet showing, every call posts it again.
        if (dialog == null || dialog.isShowing()) {

        } else {
            Message msg = handler.obtainMessage();
            msg.obj = dialog;
            handler.sendMessage(msg);
        }

    }
}
