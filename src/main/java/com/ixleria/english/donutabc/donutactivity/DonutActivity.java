/*
 * Web screen opened with a URL extra. onCreate injects the views, enables JavaScript and DOM
 * storage, keeps http/https navigation inside the WebView, hands other schemes to the system, then
 * loads the address. For uploads, the chrome client calls back through the OpenFileChooserCallBack
 * methods: each stores the page's pending callback and launches an image picker, and
 * onActivityResult answers whichever callback is pending and clears it. Back, by key or button,
 * walks the page history before finishing. Analytics page timing brackets onResume and onPause.
 */
package com.ixleria.english.donutabc.donutactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

/**
 * In-app web page for activity banners, ads, bulletins and tasks: loads the "url" extra in a
 * WebView; back steps back through the page history before closing.
 */
public class DonutActivity extends BaseActivity implements MyWebChromeClient.OpenFileChooserCallBack {

    /**
     * Intent extra key that holds the address to open.
     */
    public static final String URL = "url";
    /**
     * One request code serves both chooser forms; onActivityResult tells them apart by which
     * callback field is set.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @ViewInject(R.id.donut_activity_webview)
    protected WebView webView;
    @ViewInject(R.id.donut_activity_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.donut_activity_title)
    private TextView titleTv;
    /**
     * Pending callback of the single-Uri chooser form, held until a pick result arrives.
     */
    private ValueCallback<Uri> uploadMsg;
    /**
     * Pending callback of the Uri-array form used by openFileChooserCallBackL.
     */
    private ValueCallback<Uri[]> uploadMsgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donut);
        // Fills the @ViewInject fields, so it must come before any use of webView below.
        ViewUtils.inject(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With default caching, cached content is used while it is valid and the network
        // otherwise.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in the page; other schemes (tel:, market: ...) go to the system.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    // If no app can handle the address, the exception is only logged and the page
                    // stays where it is.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Debug.e("DonutActivity", "no app for " + url);
                }
                // Returning true stops the WebView from trying to load the non-web address itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleTv.setText(view.getTitle());
            }
        });
        // MyWebChromeClient receives this activity as its OpenFileChooserCallBack, along with the
        // progress bar.
        VdsAgent.setWebChromeClient(webView, new MyWebChromeClient(this, progressBar));
        init(getIntent().getStringExtra(URL));
    }

    /** Loads url in this page; an empty url closes the screen. */
    public void init(String url) {
        Debug.d("DonutActivity url: " + url);
        // A missing extra or blank text shows a toast and closes the screen; surrounding spaces
        // are trimmed before loading.
        if (url == null || url.trim().length() == 0) {
            Utils.toast("页面地址无效");
            finish();
            return;
        }
        webView.loadUrl(url.trim());
    }

    @OnClick(R.id.donut_activity_back_btn)
    public void onBackClick(View v) {
        goBackOrFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            // Consumes the key, so the system never finishes the activity directly on back.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        this.uploadMsg = uploadMsg;
        // The pick result comes back to onActivityResult with REQUEST_CODE_PICK_IMAGE.
        startActivityForResult(ImageUtils.choosePicture(), REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void openFileChooserCallBackL(ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
        this.uploadMsgs = filePathCallback;
        startActivityForResult(ImageUtils.choosePicture(), REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes leave both pending callbacks untouched.
        if (requestCode != REQUEST_CODE_PICK_IMAGE) {
            return;
        }
        // The page waits for an answer, so a cancelled pick is answered with null.
        Uri uri = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
        // Each callback is answered once and then cleared, so a later result cannot reach a stale
        // callback.
        if (uploadMsg != null) {
            uploadMsg.onReceiveValue(uri);
            uploadMsg = null;
        }
        if (uploadMsgs != null) {
            // On cancel the array form receives null, not an empty array.
            uploadMsgs.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadMsgs = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, matching the manual page tracking that App turns on.
        MobclickAgent.onPageStart("活动页面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is released before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
