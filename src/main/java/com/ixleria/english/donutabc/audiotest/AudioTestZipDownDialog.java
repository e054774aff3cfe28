/*
 * Shows a dialog that downloads, or resumes, the zip described by a DownloadDBModel through
 * AppService's download manager, and reports progress, unzip steps and errors in its views. On
 * success it calls the listener's refresh while still showing, then dismisses. On failure it
 * reveals a redownload button that runs the same start logic again. Pressing back stops the
 * download, calls the listener's cancle, and dismisses. A global layout listener dismisses the
 * dialog once its root view has moved down the screen from where it was first seen.
 */
package com.ixleria.english.donutabc.audiotest;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class AudioTestZipDownDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private Button redownlaod;
    private Window window;
    public LinearLayout rootview;
    private ViewTreeObserver vto;
    /**
     * The first screen y of the root view seen by isHide; 0 means not yet recorded.
     */
    private int py = 0;
    private ProgressBar progress;
    private DownloadDBModel mdDownloadDBModel;
    private TextView passInfo;
    private TextView title;
    private LinearLayout redownload_layout;

    public AudioTestZipDownDialog(Context context, DownloadDBModel downloadManager, BaseAudioTestZipDialogListener baseZipDialogListener) {
        super(context, R.style.dialog);
        this.mdialogListener = baseZipDialogListener;
        this.context = context;
        this.mdDownloadDBModel = downloadManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.basezip_down_layout);
        rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
        vto = rootview.getViewTreeObserver();
        // Checked on every layout pass of the dialog.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isHide()) {
                    AudioTestZipDownDialog.this.dismiss();
                }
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
        //判断是否是重新下载
        if (mdDownloadDBModel.getHandler() != null) {
            mdDownloadDBModel.getHandler().cancel(); //这个cancel 先把所有动作都停下来 然后开始别的下载
        }
        // Local state -1 starts a new download and 4 resumes one; any other state starts nothing
        // and leaves the views as inflated.
        switch (mdDownloadDBModel.getLocalstate()) {
            case -1:
                AppService.getDownloadManager().addNewDownload(mdDownloadDBModel,
                        new BaseAudioTestZipDownloadRequestCallBack(), null, true);
                break;
            case 4:
                AppService
                        .getDownloadManager()
                        .resumeDownload(mdDownloadDBModel,
                                new BaseAudioTestZipDownloadRequestCallBack(), null);
                break;
            default:
                break;
        }
    }

    private class BaseAudioTestZipDownloadRequestCallBack extends
            RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            passInfo.setText("资源加载完成");
            sendPosts();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // A failure only reveals the redownload row; the dialog stays open.
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            passInfo.setText("资源加载中...");
            redownload_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // The fraction of bytes received: 512 of 2048 gives 0.25, shown as "25%" with a
            // progress of 25.
            float percent=((float)current/total);
            String percentStr=String.format("%.0f%%", percent*100);
            passInfo.setText(percentStr);
            float progress_ = percent*100;
            progress.setProgress((int) progress_);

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
        public void onZipLoading(String msg) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
        }

    }

    BaseAudioTestZipDialogListener mdialogListener;

    private void sendPosts() {
        // refresh runs only while the dialog is showing and a listener exists; dismiss runs either
        // way.
        if (this.isShowing() && mdialogListener != null) {
            mdialogListener.refresh(null);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are set after super.show, once the window is shown.
        windowDeplay();
    }


    /**
     * 判断根布局是否下移
     */
    private boolean isHide() {
        // Returns true only when the root is lower than the recorded y; if it has moved up, the
        // higher position becomes the new reference. With py at 100, a y of 300 hides the dialog,
        // while a y of 80 keeps it and sets py to 80. A first y of 0 leaves py at 0, so the next
        // reading is recorded instead.
        boolean hide = true;
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int y = location[1];
        if (py == 0) {
            py = y;
        }

        if (y != py) {
            if (y > py) {
                hide = true;
            } else {
                py = y;
                hide = false;
            }
        } else {
            hide = false;
        }

        return hide;
    }


    private void windowDeplay() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        float downScale = 1f;
        float downScaleH = 1f;
        // Both scales are 1, so the dialog takes the full display width; the height value is not
        // applied.
        float screenWidth = (float) (display.getWidth() * downScale);
        float screenHeight = (float) (display.getHeight() * downScaleH);
        window = getWindow(); // 得到对话框
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        // Gravity TOP pins the dialog to the top of the screen.
        lp.gravity = android.view.Gravity.TOP;
        window.setAttributes(lp);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key stops the download before dismissing; returning false leaves the event
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopBaseDawn();
            dismiss();
        }
        return false;
    }

    public void stopBaseDawn() {
        if (mdialogListener != null)
            mdialogListener.cancle();
        if (mdDownloadDBModel != null) {
            AppService.getDownloadManager().stopDownload(mdDownloadDBModel);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the redownload button is handled; initData cancels any running handler first, then
        // restarts from the model's local state.
        if (v.getId() == R.id.downbase_redownload) {
            initData();
        }
    }

    public interface BaseAudioTestZipDialogListener {
        void refresh(Object object);

        void cancle();
    }
}
