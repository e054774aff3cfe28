/*
 * Shows one promotion screen: a background image loaded from a URL and a button whose action
 * depends on an integer type. The data comes either from an AVAds parcelable (first launcher) or
 * from flat TYPE, BTNTITLE, HREFURL and IMAGEURL extras (second launcher), and onCreate reads
 * whichever is present into type, hrefUrl and the views. On a button tap, placeholders #1, #2 and
 * #3 in hrefUrl are filled with the user's object id, the literal android and fromWhere. The type
 * then picks a web page, an invite share, a feedback e-mail or the task screen.
 */
package com.ixleria.english.donutabc.donutactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.AboutUsDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class ViewDetailsActivity extends BaseActivity implements View.OnClickListener {
    private Button btn;
    private Button backBtn;
    private AVAds avAds;
    private Display display;
    private String hrefUrl;
    private int type;
    /**
     * Extra keys for the parcelable ad and for the source tag that fills the #3 placeholder.
     */
    public static final String NOW_ADS = "nowAds";
    public static final String FROM_WHERE = "fromWhere";
    private String fromWhere;
    /**
     * Time of the last accepted button click in milliseconds; the starting value of 0 lets the
     * first click through.
     */
    private long lastClickTime=0;
    // 两次点击按钮之间的点击间隔不能少于1000毫秒
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    public static void goViewDetailsActivity(Context context,AVAds avAds,String fromWhere){

        Intent intent=new Intent(context,ViewDetailsActivity.class);
        intent.putExtra(NOW_ADS,avAds);
        intent.putExtra(FROM_WHERE,fromWhere);
        context.startActivity(intent);
    }
    /**
     * Flattens the ad into extras keyed by newType; str is not read. Only type 0 fills
     * placeholders here: for example, ?userid=#1&plated=#2&from=#3 with user id abc and fromWhere
     * home becomes ?userid=abc&plated=android&from=home. Type 6 passes hrefUrl unfilled, types 1,
     * 4 and 5 pass no URL, type 3 passes only the image, and any other type passes only TYPE.
     */
    public static void goViewDetailsActivity(Context context,AVAds avAds,String fromWhere,String str){
        Intent intent=new Intent(context,ViewDetailsActivity.class);
            int avAdsType = avAds.getInt("newType");
            intent.putExtra("TYPE", avAdsType);
            if (avAdsType == 0) {
                String name = avAds.getString("name");
                String hrefUrl = avAds.getString("hrefUrl");
                Debug.d("hrefUrl" + hrefUrl);
                Debug.d(hrefUrl);
                // String.replace swaps every #1 in the URL, not just the one after userid=.
                // Without a signed-in, non-anonymous user, each #1 becomes empty.
                if (hrefUrl.contains("userid=#1")) {
                    AVUser currentUser = AVUser.getCurrentUser();
                    if (null != currentUser && !currentUser.isAnonymous()) {
                        String userid = currentUser.getObjectId();
                        hrefUrl = hrefUrl.replace("#1", userid);
                    } else {
                        hrefUrl = hrefUrl.replace("#1", "");
                    }
                }
                if (hrefUrl.contains("plated=#2")) {
                    hrefUrl = hrefUrl.replace("#2", "android");
                }
                // A whfrom=#3 parameter also contains from=#3, so it is filled here too.
                if (hrefUrl.contains("from=#3")) {
                    hrefUrl = hrefUrl.replace("#3",fromWhere);
                }
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("BTNTITLE", name);
                intent.putExtra("HREFURL", hrefUrl);
                intent.putExtra("IMAGEURL", imageScaleUrl);
            } else if (avAdsType == 1) {
                String name = avAds.getString("name");
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("BTNTITLE", name);
                intent.putExtra("IMAGEURL", imageScaleUrl);
            } else if (avAdsType == 3) {
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("IMAGEURL", imageScaleUrl);
            } else if (avAdsType == 4) {
                String name = avAds.getString("name");
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("BTNTITLE", name);
                intent.putExtra("IMAGEURL", imageScaleUrl);
            } else if (avAdsType == 5) {
                String name = avAds.getString("name");
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("BTNTITLE", name);
                intent.putExtra("IMAGEURL", imageScaleUrl);
            } else if (avAdsType == 6) {
                String name = avAds.getString("name");
                String hrefUrl = avAds.getString("hrefUrl");
                AVFile imageScaleImg = avAds.getAVFile("imageScale");
                String imageScaleUrl = imageScaleImg.getUrl();
                intent.putExtra("BTNTITLE", name);
                intent.putExtra("HREFURL", hrefUrl);
                intent.putExtra("IMAGEURL", imageScaleUrl);
            }
            context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_details_notice);
        // Created and shown before setImage is called, because the image callback dismisses this
        // dialog; the dismissal happens in onLoadCompleted.
        dialog = new ViewDetailLoadingDialog(this);
        dialog.show();
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(
            Context.WINDOW_SERVICE);
        display = manager.getDefaultDisplay();
        // Must be found before setImage runs, since setImage does nothing while bgImg_IV is null.
        bgImg_IV = (ImageView) findViewById(R.id.view_details_bg_img);
        btn = (Button) findViewById(R.id.view_details_btn);
        btn.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.view_details_backbtn);
        backBtn.setOnClickListener(this);
        Intent intent = getIntent();
        // Returns null when the second launcher started this screen, which selects the extras
        // branch below.
        avAds = (AVAds) intent.getParcelableExtra(NOW_ADS);
        fromWhere=intent.getStringExtra(FROM_WHERE);
        Debug.d("fromwhere"+fromWhere);
        // Without a NOW_ADS extra, the TYPE, BTNTITLE, HREFURL and IMAGEURL extras are used if present.
        if (avAds != null) {

            // In this path hrefUrl is kept raw and its placeholders are filled on click. Type 3
            // hides the button, and types not listed keep the layout's button text.
            type = avAds.getInt("newType");
            AVFile imageScaleImg = avAds.getAVFile("imageScale");
            String imageScaleUrl = imageScaleImg.getUrl();
            String name = avAds.getString("name");
            setImage(imageScaleUrl);
            if (type == 0) {
                btn.setText(name);
            } else if (type == 1) {
                btn.setText(name);
            } else if (type == 3) {
                btn.setVisibility(View.INVISIBLE);
            } else if (type == 4) {
                btn.setText(name);
            } else if (type == 5) {
                btn.setText(name);
            } else if (type == 6) {
                btn.setText(name);
            }
            hrefUrl = avAds.getString("hrefUrl");
        } else if (intent.hasExtra("TYPE")) {
            type = intent.getIntExtra("TYPE", 0);
            String name = intent.getStringExtra("BTNTITLE");
            setImage(intent.getStringExtra("IMAGEURL"));
            // Types other than 3 take BTNTITLE as the label when it is present.
            if (type == 3) {
                btn.setVisibility(View.INVISIBLE);
            } else if (name != null) {
                btn.setText(name);
            }
            hrefUrl = intent.getStringExtra("HREFURL");
        }


    }

    private    ViewDetailLoadingDialog dialog;
    private ImageView bgImg_IV;

    /**
     * 设置广告图片
     */
    private void setImage(String imageUrl) {
        // BitmapUtils caches in memory, auto-rotates, caps decoded size at 1080 by 1920, and shows
        // the default drawable while loading and after a failure.
        if (bgImg_IV != null) {
            display.getWidth();
            display.getHeight();
            BitmapUtils utils = new BitmapUtils(this);
            utils.configMemoryCacheEnabled(true);
            utils.configDefaultAutoRotation(true);
            utils.configDefaultBitmapMaxSize(1080, 1920);
            utils.configDefaultLoadingImage(R.drawable.donut_activity_default40);
            utils.configDefaultLoadFailedImage(R.drawable.donut_activity_default40);
            utils.display(bgImg_IV,imageUrl, new BitmapLoadCallBack<View>() {

                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            bgImg_IV.setImageBitmap(bitmap);
                            dialog.dismiss();
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            bgImg_IV.setImageResource(R.drawable.donut_activity_default40);
                        }

                    }
            );
        }
    }
    private void replaceUrl(){



    }

    /**
     * Returns true for a signed-in, non-anonymous user. Otherwise it shows UnLoginDialog, whose
     * done callback does nothing, and returns false.
     */
    private boolean checkIsLogin(){
        boolean islogin=true;
        AVUser avUser = AVUser.getCurrentUser();
        if (null != avUser && !avUser.isAnonymous()) {

        } else {
            UnLoginDialog unLoginDialog = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {

                @Override
                public void done() {
                }
            });
            unLoginDialog.show();
            islogin=false;
        }
        return islogin;

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.view_details_btn:
                // Clicks no more than MIN_CLICK_DELAY_TIME after the last accepted one are
                // ignored: with lastClickTime at 5000, a click at 5800 or 6000 is dropped and one
                // at 6001 is handled. The time is stored before the login check, so a click
                // stopped for login still starts the window.
                long currentTime= Calendar.getInstance().getTimeInMillis();
                if(currentTime-lastClickTime>MIN_CLICK_DELAY_TIME) {
                    lastClickTime=currentTime;
                    Debug.d(hrefUrl);
                    if (hrefUrl != null && hrefUrl.contains("userid=#1")) {
                        AVUser currentUser = AVUser.getCurrentUser();
                        if (null != currentUser && !currentUser.isAnonymous()) {
                            String userid = currentUser.getObjectId();
                            // hrefUrl is overwritten in the field, so later clicks see the filled
                            // URL and skip this substitution.
                            hrefUrl = hrefUrl.replace("#1", userid);
                        } else {
                            // Any type whose URL needs a user id stops here until the user signs
                            // in.
                            checkIsLogin();
                            return;
                        }
                    }

                    if (hrefUrl != null && hrefUrl.contains("plated=#2")) {
                        hrefUrl = hrefUrl.replace("#2", "android");
                    }

                    // Here the test is for whfrom=#3, whereas the launcher tests for from=#3.
                    if (hrefUrl != null && hrefUrl.contains("whfrom=#3")) {
                        hrefUrl = hrefUrl.replace("#3",fromWhere);
                    }
                    // Types 0 and 6 both open the filled URL in DonutActivity; type 3 and unlisted
                    // types do nothing on click.
                    if (type == 0) {
                        Intent intent = new Intent(this, DonutActivity.class);
                        intent.putExtra("url", hrefUrl);
                        startActivity(intent);

                    } else if (type == 1) {
                        // Invite sharing needs the user id, so a missing or anonymous user gets a
                        // toast and the login dialog instead.
                        AVUser currentUser = AVUser.getCurrentUser();
                        if (null != currentUser && !currentUser.isAnonymous()) {
                            String userid = currentUser.getObjectId();
                            ShareCenter shareCenter = ShareCenter.getShareCenter();
                            shareCenter.shareInvite(ctx, userid);
                        } else {
                            Utils.toast("当前网页需要登录 请登录后继续");
                            checkIsLogin();
                        }

                    }  else if (type == 4) {
                        try {
                            // ACTION_SENDTO with a mailto URI targets e-mail apps. If none can
                            // handle it, startActivity throws and the catch shows AboutUsDialog
                            // instead.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:support@mail.example"));
                            StringBuilder subject = new StringBuilder();
                            subject.append("《多纳学英语》问题反馈");
                            StringBuilder text = new StringBuilder();
                            String mModel = Build.MODEL;
                            String mRelease = Build.VERSION.RELEASE;
                            // The body records Build.MODEL and the Android release so the feedback
                            // identifies the device.
                            text.append("你好，我正在使用《多纳学英语》，我使用的设备型号是" + mModel + "，系统版本是" + mRelease + "，我有一些问题，希望得到帮助。详情如下：");
                            intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                            intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            AboutUsDialog aboutUsDialog = new AboutUsDialog(this);
                            aboutUsDialog.show();
                        }
                    } else if (type == 5) {
                        // Opens the task screen at index 1, logs a purchase-coin event and closes
                        // this screen.
                        TaskActivity.toTaskActivityByIndex(this, 1);
                        MobclickAgent.onEvent(App.ctx, "parentscenter_pruchasecoin");
                        finish();
                    }else if(type==6){
                        Intent intent = new Intent(this, DonutActivity.class);
                        intent.putExtra("url", hrefUrl);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.view_details_backbtn:
                finish();
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(HomePageEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visit is timed
        // as one page view.
        MobclickAgent.onPageStart("活动");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("活动");
        MobclickAgent.onPause(this);
    }

}
