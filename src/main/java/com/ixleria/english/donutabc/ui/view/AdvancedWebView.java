/*
 * Installs its own WebViewClient, WebChromeClient and DownloadListener, each of which forwards
 * events to the single Listener given through setListener. When a page opens a file chooser, the
 * host Activity is started for a result under REQUEST_CODE_FILE_PICKER. The page's ValueCallback
 * waits in fileCallback until the host passes that result to onActivityResult. The Activity comes
 * from the construction context or from setListener and is held through a WeakReference, which
 * doesn't stop it from being collected. When no Activity is reachable, file choosers are declined.
 */
package com.ixleria.english.donutabc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * A WebView that reports page start, finish, errors, downloads and non-web links to a
 * {@link Listener}, and can pick files for upload forms (results come back through
 * {@link #onActivityResult}).
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        void onExternalPageRequest(String url);
    }

    /**
     * The host Activity must forward its onActivityResult calls to this view's onActivityResult.
     * If it doesn't, the page's file callback is never answered.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    private WeakReference<Activity> activity;
    private Listener listener;
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // A view inflated with a non-Activity context leaves activity null until setListener
        // supplies one.
        if (context instanceof Activity) {
            activity = new WeakReference<Activity>((Activity) context);
        }
        // These forwarders are installed through super. A later setWebViewClient call by a caller
        // would replace them, and the Listener would stop getting page events.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported. Errors for subresources such as images or
                // iframes are dropped.
                if (listener != null && request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                            request.getUrl().toString());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                String scheme = request.getUrl().getScheme();
                // Any scheme that doesn't start with "http", such as mailto: or tel:, goes to the
                // listener and returning true stops the WebView from loading it. http and https
                // pass the check, and returning false lets the WebView load them itself. A null
                // scheme also loads normally.
                if (scheme != null && !scheme.startsWith("http")) {
                    if (listener != null) listener.onExternalPageRequest(url);
                    return true;
                }
                return false;
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // createIntent builds the picker intent from the page's chooser parameters. When
                // pickFiles returns false, the WebView treats the chooser as not shown.
                return pickFiles(callback, params.createIntent());
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        // Passing a null Activity clears the reference, which makes later file choosers decline.
        this.activity = activity == null ? null : new WeakReference<Activity>(activity);
        this.listener = listener;
    }

    private boolean pickFiles(ValueCallback<Uri[]> callback, Intent intent) {
        Activity a = activity == null ? null : activity.get();
        if (a == null) {
            return false;
        }
        // Only one request can be pending. An earlier unanswered callback is completed with null,
        // so its page sees a cancelled pick, before the new callback replaces it.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        a.startActivityForResult(intent, REQUEST_CODE_FILE_PICKER);
        return true;
    }

    /** Hands the file picker's result to the page; other request codes are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The method also returns when no callback is pending, for example a second result after
        // the first was already answered.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A multi-select result arrives as ClipData with one Uri per item; a single pick
            // arrives in getData. A cancelled or empty result leaves result null, which the page
            // receives as no file chosen.
            if (data.getClipData() != null) {
                result = new Uri[data.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = data.getClipData().getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        fileCallback.onReceiveValue(result);
        // The field is cleared so any later result for the same request is ignored.
        fileCallback = null;
    }
}
