/*
 * Hosts a forum web page in an AdvancedWebView and connects it to native UI. The page calls a
 * JavaScript interface registered as "Android" that is given the handler, and handleMessage then
 * shares, asks for login, shows the comment bar and dialog, reloads after a post, toggles a red
 * dot, shows alerts and sets the title. init1 reads the start URL and the isFromHome flag from the
 * launching intent, and getHeadUrl sets the two root URLs that the title and back logic compare
 * against. A bottom bar switches between the start URL and a per-user "my" page, and button tags 1
 * (selected) and 2 (unselected) record which one is active. A cookie holding the user's object id
 * is set on load and after login, and all WebView cookies are removed on destroy.
 */
package com.ixleria.english.donutabc.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.donutactivity.MyWebChromeClient;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.ui.view.AdvancedWebView;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements MyWebChromeClient's file chooser callbacks and AvaterEditer's setter. It is also the
 * click listener for the header buttons and the bottom bar.
 */
public class BBSActivity extends Activity implements MyWebChromeClient.OpenFileChooserCallBack, AvaterEditer.AvaterEditerSetter, View.OnClickListener {
    public static final String TAG="BBSActivity";
    /**
     * Built from url and the user's phone number when the "my" tab is opened. It stays null until
     * then, so back handling never matches it before that.
     */
    String myUrl;
    /**
     * Defaults to true and is overwritten from the intent in init1. When false, the bottom bar is
     * hidden, the title is kept empty and back closes the screen at once.
     */
    boolean isFromHome=true;
    /**
     * Stays empty until getHeadUrl runs at the end of onCreate. The back logic compares the
     * current URL with this field, with its "/" form and with headUrls.
     */
    String headUrl="";
    String headUrls="";
    /*底部*/
    private Button indexBtn;
    private ImageView myBtn;
    private Button share_btn;
    private RelativeLayout indexLayout;
    private TextView titile_tv;
    private ImageView back_btn;
    /**
     * Start URL from the intent's "url" extra. The home tab and the back action from the "my" page
     * reload it.
     */
    String url;
    private AdvancedWebView webView;
    private MyWebChromeClient webChromeClient;
    /**
     * Message what codes handled by handler. The JavaScript bridge receives the handler, so the
     * page can post these codes too.
     */
    public final static int SEND_SHARE = 1;
    public final static int SEND_LOGIN = 2;
    public final static int SEND_UPDATE_USER_DATA = 3;
    public final static int SEND_BACK = 7;
    public final static int POST_SUCCESS = 8;
    public final static int POST_FILED = 9;
    public final static int HIDEKEYBOARD = 6;
    public final static int SET_TITLE = 10;
    public final static int SHOW_RED_POINT = 11;
    public final static int HIDE_RED_POINT = 12;
    public final static int SHOW_ALERT = 13;
    /**
     * Request codes for startActivityForResult. Only REQUEST_CODE_LOGIN_BACK is handled here by
     * name; every other result goes to avaterEditer or the WebView.
     */
    private final static int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private final static int REQUEST_CODE_IMAGE_CAPTUREL = 2;
    private final static int REQUEST_CODE_PICK_IMAGE = 0;
    private final static int REQUEST_CODE_LOGIN_BACK = 3;
    public static final int REQUEST_PERMISSION_RECORD_CODE = 4;
    /**
     * A tappable prompt bar, not an editable field. Tapping it checks login and then opens
     * keyBoardDialog.
     */
    public TextView webviewSendET;
    AvaterEditer avaterEditer;
    /**
     * Non-null while a comment dialog exists. Both back paths dismiss it and set it to null before
     * they do any page navigation.
     */
    public BBSKeyboardDialog keyBoardDialog;
    public final static int SHOWKEYBOARD = 5;
    /**
     * Payload of the last SHOWKEYBOARD message, passed to each new BBSKeyboardDialog.
     */
    public String webSendStr = "";

    protected HeaderLayout headerLayout;
    public final static int FILECHOOSER_RESULTCODE = 4;
    private ViewDetailLoadingDialog loadingDialog;
    private Intent mSourceIntent;
    /**
     * Pending single-Uri upload callback from openFileChooserCallBack. A cancelled options dialog
     * answers it with null.
     */
    public ValueCallback<Uri> mUploadMsg;
    /**
     * Pending Uri-array upload callback from openFileChooserCallBackL.
     */
    public ValueCallback<Uri[]> uploadMsgs;
    GrowingIO growingIO;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Messages
     * posted by the JavaScript bridge therefore run on that thread and can touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the share link from the current URL plus "?share=true&utm_source=<last
                // path segment>". For example, ".../post/42" becomes
                // ".../post/42?share=true&utm_source=42".
                case SEND_SHARE:
                    String shareContent = (String) msg.obj;
                    String url = webView.getUrl() + "?share=true";
                    String utmSource=splitUrl(webView.getUrl());
                    url=url+"&utm_source="+utmSource;
                    growingIO.setPS1(BBSActivity.this,utmSource);
                    Debug.d(shareContent);
                    // msg.obj is split on "|". Fields 0 to 2 become the text arguments of
                    // shareBBS. With one field the second is "" and the third null, with two
                    // fields the third is null, and fields past index 2 are ignored.
                    String[] Strs = splitStr(shareContent);
                    if (Strs.length > 2) {
                        Debug.d(Strs[2] + "contentArr[2]");
                    }
                    if (Strs.length < 2) {
                        ShareCenter.getShareCenter().shareBBS(url, Strs[0], "", null);
                    } else if (Strs.length == 2) {
                        ShareCenter.getShareCenter().shareBBS(url, Strs[0], Strs[1], null);
                    } else {
                        ShareCenter.getShareCenter().shareBBS(url, Strs[0], Strs[1], Strs[2]);
                    }
                    Debug.d("url", url);
                    break;
                // The login result comes back to onActivityResult under REQUEST_CODE_LOGIN_BACK,
                // which resets the cookie and reloads the page.
                case SEND_LOGIN:
                    Debug.d("SEND_LOGIN");
                    Intent intent = new Intent(BBSActivity.this, EntryLoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN_BACK);
                    break;
                // Runs only when a current user exists; otherwise the message does nothing.
                case SEND_UPDATE_USER_DATA:
                    if (AVUser.getCurrentUser() != null) {
                        Debug.e("SEND_UPDATE_USER_DATA!=null");
                        UserService.syncHtmlData(AVUser.getCurrentUser());
                    }
                    break;
                // Only hides the prompt bar. An open keyBoardDialog stays open.
                case HIDEKEYBOARD:
                    webviewSendET.setVisibility(View.INVISIBLE);
                    break;
                // A non-empty payload shows its first "|" field after four spaces and then either
                // asks for login or opens the dialog. An empty payload shows the default prompt
                // and opens no dialog. In both cases the bar is shown, the bottom bar is hidden
                // and share is shown.
                case SHOWKEYBOARD:
                    webSendStr = (String) msg.obj;
                    if (!webSendStr.equals("")) {
                        String[] strArr = splitStr(webSendStr);
                        webviewSendET.setText("    " + strArr[0]);
                        AVUser user = AVUser.getCurrentUser();
                        if (user == null || user.isAnonymous()) {
                            Utils.toast("您没有登录 "+"请登录后继续");
                            Message msg1 = new Message();
                            msg1.what = SEND_LOGIN;
                            handler.sendMessage(msg1);
                        } else {
                            showKeyBoard();
                        }
                    } else {
                        webviewSendET.setText("   我来说两句..." + webSendStr);
                    }

                    webviewSendET.setVisibility(View.VISIBLE);
                    indexLayout.setVisibility(View.INVISIBLE);
                    share_btn.setVisibility(View.VISIBLE);
                    break;
                // HIDEKEYBOARD is queued rather than run inline, so the bar is hidden after this
                // message finishes. Then the screen goes back in history or closes when there is
                // none.
                case SEND_BACK:
                    Message handlemsg = new Message();
                    handlemsg.what = HIDEKEYBOARD;
                    handler.sendMessage(handlemsg);

                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                // Reloads the page so the new post appears. keyBoardDialog is dismissed here but
                // keeps its reference.
                case POST_SUCCESS:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (keyBoardDialog != null) {
                        keyBoardDialog.dismiss();
                    }
                    webView.reload();
                    Utils.toast("发送成功");
                    break;
                case POST_FILED:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Utils.toast("发送失败");
                    break;
                case SHOW_RED_POINT:
                    findViewById(R.id.bbs_me_redpoint).setVisibility(View.VISIBLE);
                    break;
                case HIDE_RED_POINT:
                    findViewById(R.id.bbs_me_redpoint).setVisibility(View.INVISIBLE);
                    break;
                // The page's text is used as the label of the positive button, not as the dialog
                // message. The title is fixed.
                case SHOW_ALERT:
                    String content = (String) msg.obj;
                     AlertDialog dialog = new AlertDialog.Builder(BBSActivity.this).setTitle(
                            " 提示").setPositiveButton(content, new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int whichButton) {
                            VdsAgent.onClick(this, dialog, whichButton);
                            dialog.dismiss();
                        }
                    }).create();
                    if(dialog instanceof AlertDialog) {
                        VdsAgent.showDialog((AlertDialog) dialog);
                    } else {
                        dialog.show();
                    }
                    break;
                // The title from msg.obj is only logged. The fixed root title is shown only when
                // the current URL equals headUrl or headUrls; otherwise the title is cleared. The
                // bottom bar is also shown, and share and the prompt hidden, whenever zhList
                // equals that label, including when the page itself sent it.
                case SET_TITLE:
                    String zhList=(String) msg.obj;
                    Debug.d("title"+zhList);
                    if(webView.getUrl().equals(headUrl)||webView.getUrl().equals(headUrls)){
                        zhList="活动中心";
                        titile_tv.setText(zhList);
                    }else{
                        titile_tv.setText("");
                    }

                    if (zhList.equals("活动中心")) {
                        indexLayout.setVisibility(View.VISIBLE);
                        share_btn.setVisibility(View.INVISIBLE);
                        webviewSendET.setVisibility(View.INVISIBLE);
                    }
                    // Applied last so it overrides the root title when the screen was not opened
                    // from home.
                    if(!isFromHome){
                        titile_tv.setText("");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbsactivity);
        // GrowingIO must be started before GrowingIO.getInstance below is used.
        GrowingIO.startWithConfiguration(this.getApplication(), new Configuration()
                .setDebugMode(false));
        webView = (AdvancedWebView) findViewById(R.id.activity_context);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptEnabled(true);
        FrameLayout video_fullView = (FrameLayout) findViewById(R.id.video_fullView);
        webChromeClient = new MyWebChromeClient(this, webView, video_fullView);
        AdvancedWebView webView1=webView;
        MyWebChromeClient webChromeClient1=webChromeClient;
        // webView1 is always an AdvancedWebView, so the chrome client is set through
        // VdsAgent.setWebChromeClient.
        if (!(webView1 instanceof WebView)) {
            webView1.setWebChromeClient(webChromeClient1);
        } else {
            VdsAgent.setWebChromeClient((WebView) webView1, webChromeClient1);
        }
        growingIO=GrowingIO.getInstance();
        growingIO.setPageGroup(this, "bbsActivity_pg");
        indexLayout = (RelativeLayout) findViewById(R.id.bbs_index_ly);
        indexBtn = (Button) findViewById(R.id.bbs_index_home);
        titile_tv= (TextView) findViewById(R.id.bbs_title);
        back_btn= (ImageView) findViewById(R.id.bbs_back_btn);
        back_btn.setOnClickListener(this);
        share_btn= (Button) findViewById(R.id.bbs_share_btn);
        share_btn.setOnClickListener(this);

        // Tags record the active tab: 1 is selected and 2 is not. onClick casts them to Integer
        // and acts only on a tab whose tag is 2.
        indexBtn.setTag(1);
        indexBtn.setOnClickListener(this);
        myBtn = (ImageView) findViewById(R.id.bbs_index_my);
        myBtn.setTag(2);
        myBtn.setOnClickListener(this);
        findViewById(R.id.bbs_home_text).setOnClickListener(this);
        findViewById(R.id.bbs_my_text).setOnClickListener(this);

        webviewSendET = (TextView) findViewById(R.id.webview_input_inputview);
        // Anonymous or absent users get a toast and a SEND_LOGIN message. Signed-in users get the
        // comment dialog.
        webviewSendET.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                AVUser user = AVUser.getCurrentUser();
                if (user == null || user.isAnonymous()) {
                    Utils.toast("您没有登录 "+"请登录后继续");
                    Message msg = new Message();
                    msg.what = SEND_LOGIN;
                    handler.sendMessage(msg);
                } else {
                    showKeyBoard();
                }
            }
        });
        // Initialize the web view
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The page reaches native code as window.Android. Because the bridge holds the handler,
        // its calls land in handleMessage.
        this.webView.addJavascriptInterface(new JavaScriptinterface(this, handler), "Android");
        this.webView.setListener(this, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url) {

            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {

            }

            // Downloads are not saved here. The URL is handed to an external ACTION_VIEW activity.
            @Override
            public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                Debug.d("url","url"+url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void onExternalPageRequest(String url) {

            }
        });
        // init1 must run before the isFromHome check, because the flag is read from the intent
        // there.
        init1();
        if(!isFromHome){
            indexLayout.setVisibility(View.INVISIBLE);
            titile_tv.setText("");
        }
        getHeadUrl();
    }

    private void getHeadUrl() {
        headUrl = "http://forum.example/";
        headUrls="https://forum.example/";
    }

    private void init1() {
        Intent i = getIntent();
        url = i.getStringExtra("url");
        isFromHome=i.getBooleanExtra("isFromHome",true);
        // The donutuser cookie is set just after loadUrl is called for the same URL.
        webView.loadUrl(url);
        setCookies(this,url);
        Debug.d("url", url);
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        // Initial zoom follows the display width in pixels. For example, 720 gives 190, 500 gives
        // 140, and exactly 300 falls through to 100 because every test uses ">".
        int width = wm.getDefaultDisplay().getWidth();
        if (width > 650) {
            webView.setInitialScale(190);
        } else if (width > 520) {
            webView.setInitialScale(160);
        } else if (width > 450) {
            webView.setInitialScale(140);
        } else if (width > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }

    }

    /**
     * Stores the single-Uri callback and lets the user choose between gallery and camera. The
     * image comes back through onActivityResult.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;

        showOptions();

    }

    /**
     * Skips the options dialog and opens the picker with REQUEST_CODE_IMAGE_CAPTUREL. No cancel
     * listener covers uploadMsgs.
     */
    @Override
    public void openFileChooserCallBackL(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMsgs = uploadMsg;
        showOptionsL();
    }

    public void showOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setOnCancelListener(new ReOnCancelListener());
        alertDialog.setTitle(R.string.options);
        alertDialog.setItems(R.array.options, new DialogInterface.OnClickListener() {


            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);

                // Item 0 picks from the gallery (request 0). Any other item starts a camera
                // capture (request 1).
                if (i == 0) {

                    mSourceIntent = ImageUtils.choosePicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);

                } else {

                    mSourceIntent = ImageUtils.takeBigPicture();
                    startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);

                }

            }

        });

        // An AlertDialog.Builder is always a Builder, so the dialog is shown through
        // VdsAgent.showAlertDialogBuilder.
        if (!(alertDialog instanceof AlertDialog.Builder)) {
            alertDialog.show();
        } else {
            VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) alertDialog);
        }
    }

    public void showOptionsL() {

        mSourceIntent = ImageUtils.choosePictureL();
        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTUREL);

    }

    @Override
    public void setAvaterEditer(AvaterEditer ae) {
        avaterEditer = ae;
    }

    /**
     * Answers the pending single-Uri callback with null and clears it, so a cancelled chooser does
     * not leave the callback unanswered.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (mUploadMsg != null) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**
     * Builds the App Indexing view action for this page.
     */
    public Action getIndexApiAction() {
        // The Thing has a fixed name and URL, and the action is marked completed.
        Thing object = new Thing.Builder()
                .setName("BBS Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Login returns refresh the cookie for the current page and reload it, whatever the result
        // code. Other results go to avaterEditer when it is set, and to the WebView only when it
        // is not.
        if (requestCode==REQUEST_CODE_LOGIN_BACK){
            setCookies(this,webView.getUrl());
            webView.reload();
        }else
        if (avaterEditer != null) {
            // When an image was saved, the open comment dialog is pointed at the saved file, named
            // fileName plus ".temp".
            boolean isSelect = avaterEditer.saveBBSImage(requestCode, resultCode, data);
            if (isSelect) {
                String filename = avaterEditer.fileName + ".temp";
                keyBoardDialog.resetImage(filename);
            }

            super.onActivityResult(requestCode, resultCode, data);
        } else {
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving fullscreen video takes priority and uses up any key, not only back.
        if (webChromeClient.inCustomView()) {
            webChromeClient.hideCustomView();
            return true;
        } else {
            // The order matters. An open comment dialog is closed first, then a non-home launch
            // closes the screen, then the root URL closes it, then the "my" page returns to the
            // start URL, then history goes back, and only then is the root loaded.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyBoardDialog != null) {
                    keyBoardDialog.dismiss();
                    keyBoardDialog = null;
                    webviewSendET.setText("");
                    return true;
                }
                Message msg = new Message();
                msg.what = HIDEKEYBOARD;
                handler.sendMessage(msg);

                String nowUrl = webView.getUrl();
                if(!isFromHome){
                    finish();
                    return true;
                }
                // Matches the root in three forms: headUrl, headUrl with an extra "/", and
                // headUrls.
                if (nowUrl.equals(headUrl)||nowUrl.equals(headUrl+"/")||nowUrl.equals(headUrls)) {
                    finish();
                    return true;
                }
                if (nowUrl.equals(myUrl)) {
                    indexBtn.setTag(1);
                    indexBtn.setBackgroundResource(R.drawable.bbs_index_home1);
                    myBtn.setTag(2);
                    myBtn.setBackgroundResource(R.drawable.bbs_index_my2);
                    webView.loadUrl(url);
                    return true;
                }


                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                // Reached only when there is no history. Any non-empty URL that is not the root is
                // replaced by the root rather than closing the screen.
                if (!headUrl.equals("") && !nowUrl.equals("")) {
                    webView.loadUrl(headUrl);
                    return true;
                }

                finish();
            }
        }
        // Keys other than back, with no fullscreen video showing, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public void onEventMainThread(PushEvent e) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("社区");
        MobclickAgent.onResume(this);
        // Clears ShareCenter's sharing flag each time the screen returns to the foreground.
        ShareCenter.getShareCenter().setIsSharing(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("社区");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes all WebView cookies, including donutuser. CookieSyncManager.createInstance must
        // come before getInstance.
        webView.stopLoading();
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        super.onDestroy();

    }

    /**
     * The dialog is created once and reused. POST_SUCCESS and POST_FILED dismiss it.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ViewDetailLoadingDialog(this, "发送中...");
        }
        loadingDialog.show();
    }

    /**
     * Each call creates a new dialog that replaces the reference, and passes it the current
     * webSendStr.
     */
    public void showKeyBoard() {
        keyBoardDialog = new BBSKeyboardDialog(this, webSendStr);
        keyBoardDialog.show();
    }

    /**
     * Sets donutuser for urlS to the user's object id, or to an empty value for an anonymous or
     * absent user. For example, object id X gives "donutuser=X". The sync call pushes the cookie
     * store out.
     */
    public void setCookies(Context context, String urlS) {
        AVUser user = AVUser.getCurrentUser();
        String cookieValue = "";
        if (user == null || user.isAnonymous()) {
            cookieValue = "";
        } else {
            cookieValue = user.getObjectId();
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(urlS, "donutuser=" + cookieValue);
         Debug.d("donutuser="+cookieValue);
        CookieSyncManager.getInstance().sync();
    }




    /**
     * Logs every segment and returns the last one. String.split drops trailing empty strings, so
     * "a/b/" returns "b", not "".
     */
    private String splitUrl(String urlStr) {
        String[] Strs = urlStr.split("/");
        for(int i=0;i<Strs.length;i++){
            Debug.e(Strs[i]);
        }
        return Strs[Strs.length-1];
    }

    /**
     * "[|]" is a character class for a literal pipe; a bare "|" would be an empty alternation that
     * splits between every character. For example, "t|d|i" gives three parts, and "t|d|" gives two
     * because trailing empties are dropped.
     */
    private String[] splitStr(String str) {
        return str.split("[|]");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            // Mirrors the back-key logic in onKeyDown but uses break instead of return. The final
            // root reload also skips a URL that already equals headUrl.
            case R.id.bbs_back_btn:
                if (keyBoardDialog != null) {
                    keyBoardDialog.dismiss();
                    keyBoardDialog = null;
                    webviewSendET.setText("");
                    break;
                }
                Message msg = new Message();
                msg.what = HIDEKEYBOARD;
                handler.sendMessage(msg);

                String nowUrl = webView.getUrl();
                Debug.d("nowurl", nowUrl);
                if(!isFromHome){
                    finish();
                   break;
                }
                if (nowUrl.equals(headUrl)||nowUrl.equals(headUrl+"/")||nowUrl.equals(headUrls)) {
                    finish();
                    break;
                }
                if (nowUrl.equals(myUrl)) {
                    webView.loadUrl(url);
                    indexBtn.setTag(1);
                    indexBtn.setBackgroundResource(R.drawable.bbs_index_home1);
                    myBtn.setTag(2);
                    myBtn.setBackgroundResource(R.drawable.bbs_index_my2);
                    break;
                }


                if (webView.canGoBack()) {
                    webView.goBack();
                    break;
                }
                if (!headUrl.equals("") && !nowUrl.equals("") && !nowUrl.equals(headUrl)) {
                    webView.loadUrl(headUrl);
                    break;
                }
                finish();


                break;
            case R.id.bbs_share_btn:
                MobclickAgent.onEvent(this,"shareBBS");
                // Only asks the page to run its share function with an empty argument.
                webView.loadUrl("javascript:share('')");
                break;
            case R.id.bbs_index_home:
            case R.id.bbs_home_text:
                // Acts only when home is not the active tab. It reloads the start URL and swaps
                // the tags and images.
                if ((Integer) indexBtn.getTag() == 2) {
                    webView.loadUrl(url);
                    indexBtn.setTag(1);
                    indexBtn.setBackgroundResource(R.drawable.bbs_index_home1);
                    myBtn.setTag(2);
                    myBtn.setBackgroundResource(R.drawable.bbs_index_my2);
                }
                break;
            case R.id.bbs_index_my:
            case R.id.bbs_my_text:
                if ((Integer) myBtn.getTag() == 2) {
                    AVUser suser = AVUser.getCurrentUser();

                    // An anonymous or absent user is sent to login. The early return leaves both
                    // tabs unchanged.
                    if (suser == null || suser.isAnonymous()) {
                        Message msgs = new Message();
                        msgs.what = SEND_LOGIN;
                        handler.sendMessage(msgs);
                        return;
                    } else {
                        String phoneNum=suser.getString("mobilePhoneNumber");
                        // Joins url and the phone number with exactly one "/". For example,
                        // ".../bbs" and "123" give ".../bbs/user/123/my".
                        if(url.endsWith("/")){
                            myUrl = url + "user/" + phoneNum + "/my";
                        }else{
                            myUrl = url + "/user/" + phoneNum + "/my";
                        }

                        webView.loadUrl(myUrl);
                    }

                    myBtn.setTag(1);
                    myBtn.setBackgroundResource(R.drawable.bbs_index_my1);
                     indexBtn.setTag(2);
                    indexBtn.setBackgroundResource(R.drawable.bbs_index_home2);
                }
                break;
        }
    }


    public void postContentToJS(String str) {
        // Escape the text so it stays inside the single-quoted JS string literal
        String escaped = str == null ? null : str.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The escaped text is handed to the page's takeContent function. For example, it's arrives
        // as it\'s.
        String loadUrl = "javascript:takeContent('" + escaped + "')";
        webView.loadUrl(loadUrl);
    }

    public void stopWebPlay() {
        // Asks the page to pause its audio and video.
        webView.loadUrl("javascript:pauseAudioAndVideoOnWebsite()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
