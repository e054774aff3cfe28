/*
 * Builds an about dialog whose version line is read from the installed package each time the
 * dialog is created; the close button dismisses it.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

/**
 * "About us": the app's name and installed version, closed with its button.
 */
public class AboutUsDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public AboutUsDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_about_us);
        TextView version = (TextView) findViewById(R.id.dialog_about_us_version);
        try {
            // Gives the app name followed by " V" and the package's versionName.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version.setText(context.getString(R.string.app_name) + " V" + name);
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package is not found; only the app name is then shown.
            version.setText(R.string.app_name);
        }
        findViewById(R.id.dialog_about_us_close).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Any view given this listener closes the dialog; only the close button is wired to it.
        VdsAgent.onClick(this, view);
        dismiss();
    }
}
