/*
 * Shows a dialog that downloads two archives one after the other, the first model and then the
 * second, and reports progress, unzip status and failures in one progress bar and text line. Each
 * model's local state picks whether a download is started new, resumed, or skipped as already
 * complete. Two flags record which step has finished, and sendPosts notifies the listener with
 * refresh and closes the dialog only once both are set while the dialog is showing. Pressing back
 * stops both downloads and calls the listener's cancle, and the retry button restarts from the
 * first step.
 */
package com.ixleria.english.donutabc.reading;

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
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class ReadingZipDownDialog extends Dialog implements
        View.OnClickListener {
    private Context context = null;
    private Window window = null;
    public LinearLayout rootview;
    private Button redownlaod;
    private ProgressBar progress;
    private DownloadDBModel mdDownloadDBModel;
    private DownloadDBModel mdDownloadDBModel2;
    private TextView passInfo;
    private int py;
    private ViewTreeObserver vto;
    private LinearLayout redownload_layout;
    private TextView title;
    /**
     * Set by the first step's callbacks or by a first model already in state 5; read only by
     * sendPosts.
     */
    boolean imgDownloadComplete;
    boolean audioDownloadComplete;
    /**
     * The listener may be null, in which case completion never dismisses the dialog by itself; the
     * flags start false so a reused model pair is always checked again.
     */
    public ReadingZipDownDialog(Context context,DownloadDBModel dbModel,DownloadDBModel dbModel2,
                               ReadingZipDialogListener baseZipDialogListener) {
        super(context, R.style.dialog);
        this.mdialogListener = baseZipDialogListener;
        this.context = context;
        this.mdDownloadDBModel = dbModel;
        this.mdDownloadDBModel2 = dbModel2;
        imgDownloadComplete = false;
        audioDownloadComplete = false;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCanceledOnTouchOutside(false);
        this.setContentView(R.layout.basezip_down_layout);
        rootview = (LinearLayout) this.findViewById(R.id.downbase_zip_root);
        vto = rootview.getViewTreeObserver();
        // Layout passes are watched for the root moving down on screen, and the dialog closes when
        // that happens (see isHide).
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isHide()) {
                    ReadingZipDownDialog.this.dismiss();
                }
            }
        });
        progress = (ProgressBar) this
                .findViewById(R.id.downbase_downProgressBar);
        passInfo = (TextView) this.findViewById(R.id.downbase_pass_info);
        redownlaod = (Button) this.findViewById(R.id.downbase_redownload);
        redownlaod.setOnClickListener(this);
        redownload_layout = (LinearLayout) this.findViewById(R.id.redownload_layout);

        title = (TextView) this.findViewById(R.id.down_title);
        // Every run starts on step one of two; the second callback's onStart switches the title to
        // step two.
        title.setText("资源加载：1/2");
        initData();
    }
    private void downimage(){
        // An earlier transfer on this model is cancelled before a new one is queued, so a retry
        // does not leave two transfers writing the same file.
        if (mdDownloadDBModel.getHandler() != null) {
            mdDownloadDBModel.getHandler().cancel();
        }
        switch (mdDownloadDBModel.getLocalstate()) {
            case -1:// 新建下载
                AppService.getDownloadManager().addNewDownload(mdDownloadDBModel,
                        new ReadingZipDownloadRequestCallBack1(), null,true);

                break;
            case 4:// 恢复下载
                AppService.getDownloadManager().resumeDownload(mdDownloadDBModel,
                        new ReadingZipDownloadRequestCallBack1(), null);
                break;
            case 5:// 已下载完成，继续下载音频
                imgDownloadComplete = true;
                downaudio();
                break;
            // Any other state starts nothing, and the dialog then waits on the retry button or
            // back key.
            default:
                break;
        }
    }
    private void downaudio(){
        if (mdDownloadDBModel2.getHandler() != null) {
            mdDownloadDBModel2.getHandler().cancel();
        }
        switch (mdDownloadDBModel2.getLocalstate()) {
            case -1:// 新建下载
                AppService.getDownloadManager().addNewDownload(mdDownloadDBModel2,
                        new ReadingZipDownloadRequestCallBack2(), null,true);
                break;
            case 4:// 恢复下载
                AppService.getDownloadManager().resumeDownload(mdDownloadDBModel2,
                        new ReadingZipDownloadRequestCallBack2(), null);
                break;
            // When both models are already in state 5 at onCreate, sendPosts runs here before the
            // dialog counts as showing, so show() calls it again afterwards.
            case 5:// 已下载完成
                audioDownloadComplete = true;
                sendPosts();
                break;
            default:
                break;
        }
    }
    private void initData() {
        downimage();
    }

    private class ReadingZipDownloadRequestCallBack1 extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {

            // The audio step is started as soon as the first file arrives; onZipSuccessed later
            // sets the same flag again and calls sendPosts, which does nothing until the second
            // flag is set.
            passInfo.setText("资源加载完成");
            imgDownloadComplete = true;
            downaudio();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The progress value is left where it stopped; the retry button becomes visible so
            // initData can restart.
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            passInfo.setText("0.0%");
            redownload_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // For example, current 512 of total 2048 gives 0.25, shown as "25%" with the bar at
            // 25; if total is 0 the float division gives NaN or Infinity instead of throwing.
            float count = (float) current / (float) total;
            String counts = String.format("%.0f%%", count * 100);
            passInfo.setText(counts);
            count = count * 100;
            progress.setProgress((int) count);
        }

        @Override
        public void onCancelled() {
            progress.setProgress(0);
        }

        @Override
        public void onZipStart() {
            // The bar is pinned full during unzipping because no per-file progress is reported.
            progress.setProgress(100);
            passInfo.setText("解压开始...");
        }

        @Override
        public void onZipLoading(String currentFileName) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
            imgDownloadComplete = true;
            sendPosts();
        }

    }

    private class ReadingZipDownloadRequestCallBack2 extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {

            passInfo.setText("资源加载完成");
            audioDownloadComplete = true;
            sendPosts();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            passInfo.setText("0.0%");
            title.setText("资源加载：2/2");
            // The bar is reset because it still shows the first step's final value.
            progress.setProgress(0);
            redownload_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            float count = (float) current / (float) total;
            String counts = String.format("%.0f%%", count * 100);
            passInfo.setText(counts);
            count = count * 100;
            progress.setProgress((int) count);
        }

        @Override
        public void onCancelled() {
            progress.setProgress(0);
        }

        @Override
        public void onZipStart() {
            progress.setProgress(100);
            passInfo.setText("解压开始...");

        }

        @Override
        public void onZipLoading(String currentFileName) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
            audioDownloadComplete = true;
            sendPosts();
        }

    }
    /**
     * Runs after every completion path and from show(); both flags and a non-null listener are
     * needed, and nothing happens while the dialog is not showing.
     */
    private void sendPosts() {
        if (isShowing()) {
            if (mdialogListener != null&&imgDownloadComplete&&audioDownloadComplete) {
                mdialogListener.refresh(null);
                dismiss();
            }
        }
    }
    @Override
    public void show() {
        super.show();
        windowDeplay();
        // Catches the case where both steps finished during onCreate, before isShowing() was true.
        sendPosts();
    }

    /**
     * py holds the root's last recorded y position on screen, with 0 meaning not yet recorded. For
     * example, a first layout at y=120 stores 120, a later layout at y=300 returns true, and one
     * at y=80 stores 80 and returns false.
     */
    private boolean isHide() {
        // 获取root在窗体的坐标
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int rootInvisibleHeight = location[1];
        if (py == 0) {
            py = rootInvisibleHeight;
        }
        if (rootInvisibleHeight != py) {
            // 布局下移时隐藏，上移时记录新位置
            if (rootInvisibleHeight > py) {
                return true;
            } else {
                py = rootInvisibleHeight;
                return false;
            }
        }
        return false;
    }

    /**
     * Stretches the dialog window to the full display width and anchors it to the top edge; it
     * runs after super.show() because the window attributes are applied to the created window.
     */
    private void windowDeplay() {
        WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

        float width = d.getWidth();
        float height = d.getHeight();
        window = this.getWindow(); // 得到对话框
        WindowManager.LayoutParams wl = window.getAttributes();

        // 设置宽度
        wl.width = (int) width;
        wl.gravity = Gravity.TOP;
        window.setAttributes(wl);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false lets the default key handling still run after the downloads are stopped.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                stopBaseDawn();
                dismiss();
                break;
        }
        return false;
    }

    /**
     * The listener is told first, then both downloads are stopped; the second model is only
     * stopped when the first is non-null.
     */
    public void stopBaseDawn() {
        if (mdialogListener != null) {
            mdialogListener.cancle();
        }
        if (mdDownloadDBModel != null) {
            AppService.getDownloadManager().stopDownload(mdDownloadDBModel);
            AppService.getDownloadManager().stopDownload(mdDownloadDBModel2);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.downbase_redownload:
                // Re-running from the first step is enough, because a model already in state 5
                // skips straight on to the next step.
                initData();
                break;
            default:
                break;
        }

    }

    public interface ReadingZipDialogListener {
        public void refresh(Object object);
        public void cancle();
    }

    ReadingZipDialogListener mdialogListener;

}
