/*
 * Shows a full-screen update prompt whose button either installs an already downloaded APK or
 * starts UpdateService to download it. A click closes the dialog. With a download URL, it builds
 * the APK path from version, then checks the file and the stored downloading and complete sizes.
 * If they match, it launches the package installer. Otherwise the network type decides: mobile
 * data asks for confirmation first, no network shows a notice, and type 4 downloads at once. The
 * back key is consumed, so only the button closes the dialog.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVUpdateInfo;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;

import java.io.File;

/**
 * 版本更新的提示
 */
public class VersionUpdateDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button button;
    private Display display;
    private Window window;
    /**
     * Null when the single-argument constructor is used, and then a click only dismisses.
     */
    private String downUrl;
    private int version;
    private AVUpdateInfo info;

    public VersionUpdateDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    public VersionUpdateDialog(Context context, String downUrl, int version, AVUpdateInfo info) {
        super(context, R.style.dialog);
        this.context = context;
        this.downUrl = downUrl;
        this.version = version;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_verson_update);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        button = (Button) findViewById(R.id.dialog_version_update_btn);
        button.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        windowDeplay();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void windowDeplay() {
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        lp.width = (int) (screenWidth);
        lp.height = (int) (screenHeight);
        window.setAttributes(lp);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        dismiss();
        if (downUrl != null) {
            // e.g. version 58 gives DonutABC_58.apk. The name is appended directly to
            // PathUtils.getDownLoadPath(), so that path has to end with a separator.
            final String apkname = "DonutABC_" + version + ".apk";
            String downfilePath = PathUtils.getDownLoadPath() + apkname;
            if (localHasAPK(downfilePath)) {
                Intent intent = getInstallIntent(downfilePath);
                context.startActivity(intent);
            } else {
                // Any type outside 0 to 4 matches no branch, and nothing happens after the
                // dismiss.
                int networktype = NetWorkUtils.getNetWorkType(context);
                Debug.printline("" + networktype);
                // 1-3: mobile network, 0: no network, 4: download directly
                if (networktype == 1 || networktype == 2 || networktype == 3) {

                    MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(context);
                    dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
                        @Override
                        public void onClick(MobileNetworkInUseDialog dialog) {
                            // The download starts only once the user accepts using mobile data.
                            todoDown();
                        }
                    });
                    dialog.show();

                } else if (networktype == 0) {
                    Debug.printline("");
                    NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(context);
                    dialog.show();
                } else if (networktype == 4) {
                    todoDown();
                }
            }
        }
    }

    /**
     * True only when the file exists and the sizes stored under "l" and "c" plus the version are
     * both nonzero and equal. For version 58, l58 = 2048 with c58 = 2048 gives true; 1024 against
     * 2048, or either size 0, gives false.
     */
    private boolean localHasAPK(String downfilePath) {
        boolean ishas = false;
        File file = new File(downfilePath);
        if (file.exists()) {
            long loadingSize = SystemSettingHelper.getDownLoadingSize(context, "l" + version);
            long compliteSize = SystemSettingHelper.getDownLoadingSize(context, "c" + version);
            Debug.printline("loadingSize:" + loadingSize + "__compliteSize:" + compliteSize);
            if (loadingSize != 0 && compliteSize != 0) {//存过
                if (loadingSize == compliteSize) {//比对相同 大小相等
                    ishas = true;
                }
            }
        }
        return ishas;
    }

    private Intent getInstallIntent(String filePath) {
        Intent intent = new Intent();
        // Starts the installer in a new task, so the call also works when the stored context is
        // not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        String type = "application/vnd.android.package-archive";
        File f = new File(filePath);
        // A file URI with the APK MIME type lets the system package installer handle the view
        // action.
        intent.setDataAndType(Uri.fromFile(f), type);
        return intent;
    }

    //开始下载
    private void todoDown() {
        UpdateService.saveDownNumber(info);
        // The cast requires the context to be an Activity. The service receives the URL and
        // version under the "downUrl" and "version" extra keys.
        Intent startIntent = new Intent((Activity) context, UpdateService.class);
        startIntent.putExtra("downUrl", downUrl);
        startIntent.putExtra("version", version);
        context.startService(startIntent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
