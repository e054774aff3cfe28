/*
 * Shows the about-us dialog over an otherwise empty screen and closes the screen when the dialog
 * is dismissed, so the activity lasts exactly as long as the dialog.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.content.DialogInterface;
import android.os.Bundle;

import com.ixleria.english.donutabc.ui.dialog.AboutUsDialog;
import com.ixleria.english.donutabc.ui.entry.EntryBaseActivity;

/**
 * "About us" from MeFragment: shows AboutUsDialog (app name and version) and closes with it.
 */
public class AboutUsActivity extends EntryBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AboutUsDialog dialog = new AboutUsDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The activity ends however the dialog is dismissed, so no empty screen is left
                // behind.
                finish();
            }
        });
        dialog.show();
    }
}
