/*
 * Downloads and unpacks the base course zip (clazz 1, type "0_0") in a dialog anchored to the top
 * of the screen, and keeps that job in the static field DownloadManager.baseZipDBModel. The view
 * setup in onCreate ends with a call to initData. initData cancels the handler of any earlier
 * model, reloads the stored record and then resumes the download, resumes the unzip, or looks up
 * the level 0, unit 0 record to start a new download. The inner callback updates the bar and text,
 * and once unzipping succeeds it calls sendPosts to notify the listener and dismiss. The retry
 * button reruns initData, and a global layout listener dismisses the dialog when the root view
 * moves down.
 */
package com.ixleria.english.donutabc.download;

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

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.util.PathUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.List;

public class BaseZipDownDialog extends Dialog implements View.OnClickListener {

    /**
     * Called with refresh(null) once unzipping finishes, but only while the dialog is showing; it
     * may be null.
     */
    BaseZipDialogListener mdialogListener;

    private ViewTreeObserver vto;
    public LinearLayout rootview;
    private Window window;
    /**
     * Baseline on-screen y of the root view, kept by isHide; zero means no baseline has been
     * recorded yet.
     */
    private int py;
    private TextView passInfo;
    private ProgressBar progress;
    private Button redownlaod;
    private LinearLayout redownload_layout;
    private Context context;
    DownloadManager downloadManager;

    public BaseZipDownDialog(Context context,
                              BaseZipDialogListener dialogListener) {
        super(context, R.style.dialog);
        this.mdialogListener = dialogListener;
        this.context = context;
        this.downloadManager = AppService.getDownloadManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.basezip_down_layout);

        rootview = (LinearLayout) findViewById(R.id.downbase_zip_root);
        vto = rootview.getViewTreeObserver();
        // Runs on every layout pass of the root view and dismisses the dialog when isHide reports
        // that the view was pushed below its baseline.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                boolean hide = isHide();
                if (hide) {
                    dismiss();
                }
            }
        });
        redownload_layout = (LinearLayout)findViewById(R.id.redownload_layout);
        progress = (ProgressBar)findViewById(R.id.downbase_downProgressBar);
        passInfo = (TextView)findViewById(R.id.downbase_pass_info);
        redownlaod = (Button)findViewById(R.id.downbase_redownload);
        redownlaod.setOnClickListener(this);
        initData();

    }

    /**
     * Non-static so it can write to this dialog's views; initData passes a new instance to every
     * resume or add call.
     */
    private class BaseZipDownloadRequestCallBack extends RequestCallBack<File> {

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            passInfo.setText("资源加载");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // Shows the retry row, whose button calls initData again.
            redownload_layout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onStart() {
            passInfo.setText("资源加载中...");
            // Hides the retry row again when a retried transfer starts.
            redownload_layout.setVisibility(View.GONE);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // current is cast to float first so the division is not done in integers; for example
            // 512 of 2048 gives 0.25, so the text reads 25% and the bar is set to 25.
            float prec = (float)current/total;
            String percent = String.format("%.0f%%", prec*100);//百分比语句
            passInfo.setText(percent);
            progress.setProgress((int) (100*prec));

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
        public void onZipLoading(String passName) {
            passInfo.setText("解压中...");
        }

        @Override
        public void onZipSuccessed() {
            passInfo.setText("解压完成");
            // Finishing the unzip is the point where the dialog's work is done.
            sendPosts();
        }
    }
    public interface BaseZipDialogListener {
         void refresh(Object obj);
    }
    private void initData(){
        if(DownloadManager.baseZipDBModel!=null)
        {
            // Stops the handler of the previous shared model before the field is replaced, so a
            // retry does not leave the old transfer attached.
            DownloadManager.baseZipDBModel.getHandler().cancel();
        }
        // Returns null when no record for clazz 1 and type "0_0" is stored, which leads to the
        // first-download branch.
        DownloadManager.baseZipDBModel = downloadManager.getDownloadDBModelByClazzAndType(1,"0_0");
        if(DownloadManager.baseZipDBModel!=null)
        {
            int intState = DownloadManager.baseZipDBModel.getLocalstate();
            long downloadProgress = DownloadManager.baseZipDBModel.getDownloadProgress();
            long filesize = DownloadManager.baseZipDBModel.getFileLength();
            // The download is complete by byte count; if the file is found locally it is unzipped
            // unless the state is 5, and if not the download is run again; progress above the file
            // length does nothing.
            if(downloadProgress==filesize){
                if(AppService.getDownloadManager().checkLocalStrageHasDownItem(DownloadManager.baseZipDBModel))//如果还没解压完成就去解压，否则不做操作
                {
                    if(intState!= 5){
                        AppService.getDownloadManager().resumeUnZip(DownloadManager.baseZipDBModel, new BaseZipDownloadRequestCallBack(), null);
                    }

                }
                else
                {
                    AppService.getDownloadManager().resumeDownload(DownloadManager.baseZipDBModel, new BaseZipDownloadRequestCallBack(), null);
                }
            }else if(downloadProgress<filesize){
                AppService.getDownloadManager().resumeDownload(DownloadManager.baseZipDBModel,new BaseZipDownloadRequestCallBack(),null);
            }

        }
        else//启动首次下载动作
        {
            // With no stored record, the unit record for level 0, unit 0 supplies the zip's URL
            // and size.
            UnitService.getOneUnitInfoByLevelAndUnit(0, 0, new FindCallback<AVUnit>() {
                @Override
                public void done(List<AVUnit> list, AVException e) {
                    if (e == null) {

                        AVFile zipfile = list.get(0).getAVFile("zipfile");
                        String url = zipfile.getUrl();
                        // Takes the part after the last slash, so ".../abc.zip" gives "abc.zip",
                        // which is then appended to the download directory.
                        String fileName = url.substring(url.lastIndexOf("/") + 1);
                        String target = PathUtils.getDownLoadPath()+fileName;

                        String type = "0" + "_" + "0";
                        long filesize = zipfile.getSize();

                        DownloadManager.baseZipDBModel = new DownloadDBModel();
                        DownloadManager.baseZipDBModel.setFileName(fileName);
                        DownloadManager.baseZipDBModel.setDownloadUrl(url);
                        DownloadManager.baseZipDBModel.setAutoRename(false);
                        DownloadManager.baseZipDBModel.setAutoResume(true);
                        DownloadManager.baseZipDBModel.setType(type);
                        DownloadManager.baseZipDBModel.setClazz(DownloadManager.FILE_TYPE_COURSE);
                        DownloadManager.baseZipDBModel.setFileSavePath(target);
                        File file = new File(target);
                        // A partial file resumes the download, a file of exactly the expected size
                        // goes straight to unzipping, and a larger file starts nothing.
                        if (file.exists()) {
                            long filedownprogress = file.length();
                            if (filedownprogress < filesize) {
                                AppService.getDownloadManager().resumeDownload(DownloadManager.baseZipDBModel, new BaseZipDownloadRequestCallBack(), null);
                            } else if (filedownprogress == filesize) {
                                AppService.getDownloadManager().resumeUnZip(DownloadManager.baseZipDBModel, new BaseZipDownloadRequestCallBack(), null);
                            }
                        } else {
                            // addNewDownload uses clazz 1 here; when it returns a model, that
                            // model replaces the one built above and state 1 is written to the
                            // database.
                            DownloadDBModel downloadDBModelTemp = AppService.getDownloadManager().addNewDownload(url,
                                    fileName,
                                    target,
                                    1,
                                    type,
                                    new BaseZipDownloadRequestCallBack(),
                                    null);

                            if (downloadDBModelTemp != null) {
                                DownloadManager.baseZipDBModel = downloadDBModelTemp;
                                DownloadManager.baseZipDBModel.setLocalstate(1);
                                AppService.getDownloadManager().getDownloadDBControl().update(DownloadManager.baseZipDBModel);
                            }
                        }
                    } else {
                        // A failed query is only printed, so no callback runs and the views keep
                        // their current state.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * The listener hears only when the dialog is still on screen, but the dialog is dismissed in
     * either case.
     */
    private void sendPosts() {
        if (isShowing()) {
            if (mdialogListener != null) {
                mdialogListener.refresh(null);
            }
        }
        this.dismiss();
    }


    @Override
    public void show() {
        super.show();
        // The window size and position are set again on every show.
        windowDeplay();
    }

    /**
     * The first call records a baseline y. A later y below the baseline returns true, and a higher
     * y moves the baseline up and returns false. For example, with a baseline of 300, a y of 600
     * returns true and a y of 200 makes 200 the new baseline. A first y of 0 leaves py at 0, so a
     * baseline is recorded again on the next call.
     */
    private boolean isHide() {
        int[] location = new int[2];
        rootview.getLocationOnScreen(location);
        int y = location[1];
        if (py == 0) {
            py = y;
        }
        if (y != py) {// 软键盘弹出过
            if (y > py) {// 软键盘覆盖建议弹层
                return true;
            } else {// 软键盘收起
                py = y;
                return false;
            }
        }
        return false;

    }

    private void windowDeplay() {
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高
        // Despite its name, this variable holds the display width; the dialog is made as wide as
        // the screen, its height is left unchanged and it is pinned to the top.
        float hight = d.getWidth();// 屏幕宽度
        float height = d.getHeight();// 屏幕高度
        window = this.getWindow(); // 得到对话框
        WindowManager.LayoutParams lp = window.getAttributes(); // 获取对话框当前的参数值
        lp.width = (int) (hight); // 宽度
        lp.gravity = Gravity.TOP;

        window.setAttributes(lp);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key calls stopBaseDawn and dismisses the dialog; every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控返回键

            stopBaseDawn();
            this.dismiss();
        }
        return false;
    }

    public void stopBaseDawn() {

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the GrowingIO analytics agent before handling it.
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.downbase_redownload) {
            // Retrying cancels the current handler and chooses the next step again from the stored
            // state.
            initData();
        }
    }
}
