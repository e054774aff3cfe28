// Stand-in for GrowingIO's VdsAgent (plain stand-in, no analytics): tracking hooks do nothing; the show/set calls do the real call they replace.
package com.growingio.android.sdk.agent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

public class VdsAgent {

    // Called instead of toast.show().
    public static void showToast(Toast toast) {
        toast.show();
    }

    // Called instead of dialog.show().
    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    // Called instead of builder.show().
    public static void showAlertDialogBuilder(AlertDialog.Builder builder) {
        builder.show();
    }

    // Called instead of webView.setWebChromeClient(client).
    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    // Tracking hooks: nothing to record here.
    public static void onClick(Object thiz, View v) {
    }

    public static void onClick(Object thiz, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object thiz, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object thiz, CompoundButton button, boolean checked) {
    }

    public static void onStopTrackingTouch(Object thiz, SeekBar seekBar) {
    }

    public static void onOptionsItemSelected(Object thiz, MenuItem item) {
    }

    public static void handleClickResult(Boolean result) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
    }
}
