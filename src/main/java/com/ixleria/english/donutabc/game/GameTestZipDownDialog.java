/*
 * Shows a dialog while one zip resource is downloaded and unzipped, and tells a listener when the
 * resource is ready. onCreate wires up the views and then runs initData, which picks new download,
 * resumed download or resumed unzip from the model's local state. All three go through the shared
 * DownloadManager with one callback class. That callback updates the text and progress bar. On
 * download or unzip success it calls sendPosts, which notifies the listener and dismisses. A
 * failure reveals a retry button that runs initData again. A layout listener dismisses the dialog
 * once its root view slides lower on screen.
 */
package com.ixleria.english.donutabc.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class GameTestZipDownDialog extends Dialog implements View.OnClickListener {

    private Window window;
    private ProgressBar progress;
    private Button redownlaod;
    private LinearLayout redownload_layout;
    private TextView passInfo;
    private TextView title;
    private Context context;
    /**
     * Kept so the global layout listener, registered in onCreate, stays attached to the root
     * view's observer.
     */
    private ViewTreeObserver vto;
    /**
     * Screen y of the root view as recorded by isHide; 0 means no position has been recorded yet.
     */
    private int py;
    public LinearLayout rootview;
    DownloadManager downloadManager;
    private DownloadDBModel mdDownloadDBModel;
    /**
     * Gets refresh(null) once the resource is ready, and only while the dialog is still showing.
     */
    BaseAudioTestZipDialogListener mdialogListener;

    public interface BaseAudioTestZipDialogListener {
        void refresh(Object obj);
    }

    public GameTestZipDownDialog(Context context, DownloadDBModel mData,
                     BaseAudioTestZipDialogListener baseZipDialogListener) {
        super(context, R.style.dialog);
        this.mdialogListener = baseZipDialogListener;
        this.context = context;
        downloadManager = AppService.getDownloadManager();
        mdDownloadDBModel = mData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside taps cannot close the dialog; the back key is handled in onKeyUp instead.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.basezip_down_layout);
        rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
        vto = rootview.getViewTreeObserver();
        // Runs on every layout pass, so the dialog closes as soon as isHide sees the root below
        // its recorded position.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isHide()) GameTestZipDownDialog.this.dismiss();
            }

        });

        progress = (ProgressBar) findViewById(R.id.downbase_downProgressBar);
        passInfo = (TextView) findViewById(R.id.downbase_pass_info);
        redownlaod = (Button) findViewById(R.id.downbase_redownload);
        redownlaod.setOnClickListener(this);
        redownload_layout = (LinearLayout) findViewById(R.id.redownload_layout);
        title = (TextView) findViewById(R.id.down_title);
        title.setText("资源加载：");
        initData();
    }

    private void initData() {
        // Any transfer already attached to the model is cancelled first, so a retry does not run
        // alongside an earlier one.
        if (mdDownloadDBModel.getHandler() != null) {
            mdDownloadDBModel.getHandler().cancel();
        }
        // The local state picks the action: -1 starts a new download, 4 resumes a download, 5
        // resumes unzipping, and any other value starts nothing.
        switch (mdDownloadDBModel.getLocalstate()) {
            case -1:
                AppService.getDownloadManager().addNewDownload(mdDownloadDBModel,
                        new BaseAudioTestZipDownloadRequestCallBack(), null, true);
                break;

            case 4:

                AppService.getDownloadManager().resumeDownload(mdDownloadDBModel,
                        new BaseAudioTestZipDownloadRequestCallBack(), null);
                break;

            case 5:
                AppService.getDownloadManager().resumeUnZip(mdDownloadDBModel,
                        new BaseAudioTestZipDownloadRequestCallBack(), null);
                break;

            default:
                break;
        }
    }

    private void sendPosts() {
        // The listener is skipped if the dialog is no longer showing, but dismiss runs either way.
        if (isShowing() && mdialogListener != null) {
            mdialogListener.refresh(null);
        }
        dismiss();
    }

    private class BaseAudioTestZipDownloadRequestCallBack extends RequestCallBack<File> {
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            passInfo.setText("资源加载完成");
            sendPosts();

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Only the retry row appears; the status text keeps whatever it showed last.
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            passInfo.setText("资源加载中...");
            redownload_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // For example, 512 of 2048 bytes gives 0.25, shown as "25%" with progress 25. A total
            // of 0 gives NaN or Infinity from float division instead of an exception.
            float percent = (float) current / total;
            String strps = String.format("%.0f%%", percent * 100);
            passInfo.setText(strps);
            progress.setProgress((int) (percent * 100));
        }

        @Override
        public void onCancelled() {
            progress.setProgress(0);
        }

        @Override
        public void onZipStart() {
            progress.setProgress(360);
            passInfo.setText("解压开始...");
        }

        @Override
        public void onZipLoading(String name) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
            sendPosts();
        }

    }

    @Override
    public void show() {
        super.show();
        // Width and gravity are reapplied each time the dialog is shown, after the window exists.
        windowDeplay();
    }

    // True when the root view has moved further down the screen than its recorded position.
    private boolean isHide() {
        boolean b = true;
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int y = location[1];
        // For example, a first reading of 300 is recorded. A later 500 returns true and keeps 300.
        // A later 200 returns false and lowers the record to 200, and an equal value returns
        // false.
        if (py == 0) py = y;
        if (y != py) {
            if (y > py) b = true;
            else {
                b = false;
                py = y;
            }
        } else b = false;
        return b;
    }

    private void windowDeplay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float x = (float) (display.getWidth());
        float y = (float) (display.getHeight());
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog spans the full display width and sits at the top; its height is left
        // unchanged.
        lp.width = (int) x;
        lp.gravity = Gravity.TOP;
        window.setAttributes(lp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // stopBaseDawn has an empty body here, so the back key only dismisses the dialog;
            // false is returned in every case.
            stopBaseDawn();
            dismiss();
        }
        return false;
    }
    public void stopBaseDawn() {
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // Reports the click to the GrowingIO analytics SDK before the dialog's own handling.
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.downbase_redownload:
                // Retrying cancels any attached transfer and picks the action again from the
                // model's current local state.
                initData();
                break;
        }
    }

}
