/*
 * Adapts WebView chrome events for the host activity. It drives a progress bar during page loads,
 * shows JavaScript alerts as native dialogs, hands file-chooser requests to an
 * OpenFileChooserCallBack, and swaps the WebView for a full-screen container while a page plays
 * video in a custom view. The constructors differ in which fields they fill, so methods that use
 * pb, webView, video_fullView or activity depend on the constructor that built the instance.
 * xCustomView and xCustomViewCallback carry the custom view's state from onShowCustomView to
 * onHideCustomView.
 */
package com.ixleria.english.donutabc.donutactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.nineoldandroids.animation.ObjectAnimator;

public class MyWebChromeClient extends WebChromeClient{
    private ProgressBar pb;
    private Activity activity;
    /**
     * Inflated lazily by getVideoLoadingProgressView; its progress bar also becomes pb.
     */
    private View xprogressvideo;
    WebView webView;
    private FrameLayout video_fullView;//全屏时视频加载view
    private View xCustomView;
    private TextView tvtitle;
    private CustomViewCallback xCustomViewCallback;
    private MyWebChromeClient.OpenFileChooserCallBack mOpenFileChooserCallBack;

    public MyWebChromeClient(Activity activity, ProgressBar pb) {
        this.activity = activity;
        this.pb = pb;
        // The activity must implement OpenFileChooserCallBack, or this cast throws
        // ClassCastException.
        this.mOpenFileChooserCallBack = (MyWebChromeClient.OpenFileChooserCallBack) activity;
    }
    public MyWebChromeClient(Activity activity, WebView webView, FrameLayout video_fullView) {
        this.activity = activity;
        this.webView=webView;
        this.video_fullView=video_fullView;
        this.mOpenFileChooserCallBack = (MyWebChromeClient.OpenFileChooserCallBack) activity;
        // pb is always null at this point in a new instance, so this inflates the video loading
        // view and takes pb from it.
        if (pb==null){
            getVideoLoadingProgressView();
        }
    }

    //载入进度改变而触发
    @Override
    public void onProgressChanged(WebView view, int newProgress) {

        // Below 100 the bar is made opaque and visible again, because a previous finished load
        // left it faded. At 100 it is filled and faded from alpha 1 to 0 over 500 ms without
        // changing its visibility.
        pb.setMax(100);
        if (newProgress<100){
            pb.setAlpha(1f);
            if (pb.getVisibility()== View.GONE) {
                pb.setVisibility(View.VISIBLE);
            }
            pb.setProgress(newProgress);
        }else {
            pb.setProgress(100);
            ObjectAnimator.ofFloat(pb, "alpha", 1,0).setDuration(500).start();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (xprogressvideo == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            xprogressvideo = (LinearLayout) inflater.inflate(R.layout.web_video_load_progress, null);
            pb=(ProgressBar) xprogressvideo.findViewById(R.id.web_video_progress);
        }
        return xprogressvideo;
    }
    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

    }

    public interface OpenFileChooserCallBack { // 与js交互时用到的方法，在WebView需要打开图片选择器时回调

        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
                                     String acceptType);

        void openFileChooserCallBackL(
                ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams);
    }

    /**
     * Sets only the chooser callback; activity, pb, webView and video_fullView stay null.
     */
    public MyWebChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType) {
        mOpenFileChooserCallBack
                .openFileChooserCallBack(uploadMsg, acceptType);
    }

    /**
     * These overloads are not part of WebChromeClient's public API. Each one funnels into the
     * two-argument form: the one-argument form passes an empty accept type, and the three-argument
     * form drops capture.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        mOpenFileChooserCallBack.openFileChooserCallBackL(filePathCallback,
                fileChooserParams);
        // Returning true tells WebView the request is handled, so the callback implementation must
        // eventually invoke filePathCallback.
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        super.onPermissionRequest(request);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);      //设置短视频横屏
        webView.setVisibility(View.INVISIBLE);          //隐藏webviwe
        activity.findViewById(R.id.bbs_webview_parent_lay).setVisibility(View.INVISIBLE);  //隐藏头部
        // A second custom view arriving while one is shown is refused at once through its own
        // callback. In that case the WebView and header stay hidden and the orientation stays
        // landscape.
        if (xCustomView != null) {
            callback.onCustomViewHidden();
        } else {
            video_fullView.addView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
            video_fullView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideCustomView() {
        // This is a no-op when nothing is shown, so repeated calls change nothing.
        if (xCustomView == null)
            return;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.findViewById(R.id.bbs_webview_parent_lay).setVisibility(View.VISIBLE);
        xCustomView.setVisibility(View.GONE);
        video_fullView.removeView(xCustomView);
        // Cleared so that a later onShowCustomView accepts a new view and inCustomView() returns
        // false.
        xCustomView = null;
        video_fullView.setVisibility(View.GONE);
        xCustomViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    public boolean inCustomView() {
        return (xCustomView != null);
    }

    public void hideCustomView() {
        onHideCustomView();
        // Forces portrait even when no custom view was shown, since onHideCustomView returns early
        // in that case.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             final JsResult result) {
        // The alert text becomes the positive button's label under a fixed title. Tapping the
        // button confirms the JsResult and cancelling the dialog cancels it, so the page's blocked
        // alert call resumes either way.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(" 提示")
                .setPositiveButton(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(
                                    DialogInterface dialog_,
                                    int which) {
                                VdsAgent.onClick(this, dialog_, which);
                                dialog_.dismiss();
                                result.confirm();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog_) {
                        result.cancel();
                    }
                }).create();
        if (dialog instanceof AlertDialog) {
            VdsAgent.showDialog((AlertDialog) dialog);
        } else {
            dialog.show();
        }
        // Returning true stops WebView from showing its own alert dialog.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

}
