/*
 * Drives the home screen: a row of three ads, a theme title and four daily-content buttons (video,
 * radio, listening test, HTML5 game) with count badges. Content arrives asynchronously over
 * EventBus. initData asks AdsService and HomePageService for data, and
 * onEventMainThread(HomePageEvent) routes type 1 results to onAdsEvent and type 2 results to
 * onOneDayEvent. Those handlers store each fetched object as the tag of its button. The click
 * handlers read the tags back to choose which screen to open, and fall back to defaults while a
 * tag is still null. The fragment registers on the bus in onCreate and unregisters in onDestroy;
 * views come from onCreateView and badges from onActivityCreated.
 */
package com.ixleria.english.donutabc.ui.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.audiotest.AudioTestGameActivity;
import com.ixleria.english.donutabc.audiotest.AudioTestZipDownDialog;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.download.BaseZipDownDialog;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAudioTest;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.game.DonutHtml5Activity;
import com.ixleria.english.donutabc.push.DonutPushCenter;
import com.ixleria.english.donutabc.radio.xmly.RadioBaseActivity;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.LoginFinishEvent;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.BadgeView;
import com.ixleria.english.donutabc.ui.view.ClickImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.video.VideoActivity;
import com.ixleria.plugins.moreapp.MoreActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment{


    /**
     * Theme title line, filled by onOneDayEvent from the theme's title and name fields.
     */
    @ViewInject(R.id.home_theme_title)
    TextView homeThemeTitle;

    int  size = 60;

    /**
     * Ad slots: onAdsEvent tags them with the ads at list positions 0, 1 and 2, and adsonClick
     * reads the tag back to pick an action.
     */
    @ViewInject(R.id.ads_item1)
    ClickImageView adsItem1;

    @ViewInject(R.id.ads_item2)
    ClickImageView adsItem2;

    @ViewInject(R.id.ads_item3)
    ClickImageView adsItem3;

    /**
     * Daily buttons: onOneDayEvent tags them with the current theme's video, radio and listening
     * test, and onOneDayClick reads those tags.
     */
    @ViewInject(R.id.home_oneday_order_1_btn)
    ClickImageView onday1VideoBtn;

    @ViewInject(R.id.home_oneday_order_2_btn)
    ClickImageView onday2AudioBtn;//对于电台的处理

    @ViewInject(R.id.home_oneday_order_3_btn)
    ClickImageView onday3AudioTestBtn;

    /**
     * Root of the inflated layout, kept so initOneDayView can find the four daily buttons after
     * onCreateView has run.
     */
    public View mRootView;

    /**
     * Image loader built in initHeadView; onAdsEvent and onOneDayEvent both draw through it, so it
     * must exist before they run.
     */
    BitmapUtils bitmapUtils;

    /**
     * Count badges on the four daily buttons; PushEvent sets and shows them, and onOneDayClick
     * hides them when the matching button is tapped.
     */
    BadgeView audioBtnbBadge;
    BadgeView audioTestBtnbBadge;
    BadgeView gameBtnbBadge;
    BadgeView videoBtnbBadge;


    @ViewInject(R.id.home_more_theme)
    Button              moreThemeBtn;

    /**
     * Theme from the latest home-page record; null until onOneDayEvent sets it, and then passed to
     * the App and to the radio and game screens.
     */
    AVTheme             newEastTheme;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        ViewUtils.inject(this, rootView);
        this.inflater = inflater;
        mRootView = rootView;
        return rootView;
    }

    /**
     * Scroll view that runnable resets to the top when resumeScoll posts it.
     */
    @ViewInject(R.id.home_scrollview)
    ScrollView scorllview;
    LayoutInflater inflater;




    /**
     * Runs after onCreateView, so the header, image loader, ad placeholders and badges are built
     * on views that already exist; initOneDayView relies on mRootView being set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeader();
        initHeadView();
        initOneDayView();
    }

    /**
     * Default bus shared with the services that post HomePageEvent, PushEvent and
     * LoginFinishEvent; the onEventMainThread methods receive them on the main thread.
     */
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Registration happens here rather than after the views are built, so it pairs with the
     * unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);
    }

    /**
     * Three null placeholders keep madsList at size three until onAdsEvent swaps in the loaded
     * list.
     */
    private void initHeadView(){

        bitmapUtils = new BitmapUtils(getActivity());


        // placeholders until the ads are loaded
        madsList.add(null);
        madsList.add(null);
        madsList.add(null);

    }

    /**
     * Current ads; indices 0 to 2 map to adsItem1 to adsItem3, and onAdsEvent replaces the whole
     * reference.
     */
    List<AVAds>   madsList = new ArrayList<AVAds>();



    /**
     * Posts runnable to the handler, so the scroll view jumps to the top on a later pass of the
     * message loop rather than inside this call.
     */
    public void resumeScoll(){
        handler.post(runnable);
    }

    /**
     * Wraps each daily button in a BadgeView looked up through mRootView, so this must run after
     * onCreateView.
     */
    private void initOneDayView(){
        View videoview =  mRootView.findViewById(R.id.home_oneday_order_1_btn);
        videoBtnbBadge = new BadgeView(getActivity(), videoview);
        View audioview =  mRootView.findViewById(R.id.home_oneday_order_2_btn);
        audioBtnbBadge = new  BadgeView(getActivity(), audioview);
        View audiotestview =  mRootView.findViewById(R.id.home_oneday_order_3_btn);
        audioTestBtnbBadge  = new BadgeView(getActivity(), audiotestview);
        View gameview =  mRootView.findViewById(R.id.home_oneday_order_4_btn);
        gameBtnbBadge  = new BadgeView(getActivity(), gameview);

    }


    /**
     * Starts the loads only when the network check passes; the results come back as HomePageEvent
     * messages handled below, not as return values.
     */
    public void initData(){
        if(AppUtils.checkNetWork()){
            AdsService.findHomeAds();
            HomePageService.getNewTheme();
        }
    }

    /**
     * Events are handled only while the main activity is in the foreground; others are dropped,
     * not queued. Type 1 carries the ad list, type 2 the home-page record, and type 3 re-runs
     * initData, which adsonClick posts when an empty ad slot is tapped.
     */
    public void onEventMainThread(HomePageEvent event) {
        if(AppUtils.isForeground(App.ctx,"com.ixleria.english.donutabc.ui.MainActivity1")) {
            final int type = event.getType();
            switch (type) {
                case 1:
                    List<AVAds> adsList = event.getList();
                    onAdsEvent(adsList);
                    break;
                case 2:
                    AndroidHomePage avhomePage = (AndroidHomePage) event.getObj();
                    onOneDayEvent(avhomePage);
                    break;
                case 3:
                    initData();
                    break;
            }
        }
    }

    /**
     * If the record's themeNew object is set, it becomes the app's current theme, three lookups
     * start for its video, radio and listening test, and the title is written. Any exception is
     * caught and printed, which stops the rest of this setup.
     */
    private void onOneDayEvent(AndroidHomePage avhomePage){
        try {
            final AndroidHomePage onedayInfo = avhomePage;
            newEastTheme = (AVTheme)onedayInfo.getAVObject("themeNew");

            if(newEastTheme!=null) {
                App.getInstance().setCurrentAVTheme(newEastTheme);

                // The button is tagged with the video as soon as the lookup returns, before the
                // cover image finishes loading, so a tap already opens that video.
                HomePageService.getNewVideoByTheme(newEastTheme, new GetCallback<AVVideo>() {
                    @Override
                    public void done(final AVVideo avVideo, AVException e) {
                        if (e == null) {

                            // onLoadCompleted draws the bitmap and marks the button loaded;
                            // onLoadFailed does nothing, so the button keeps its layout image.
                            bitmapUtils.display(onday1VideoBtn, avVideo.getAVFile("andImagePath").getUrl(), new BitmapLoadCallBack<View>() {
                                @Override
                                public void onLoadCompleted(View container, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                                    ((ImageView) container).setImageBitmap(bitmap);
                                    ((ClickImageView)container).setLoadCompleted(true);
                                }

                                @Override
                                public void onLoadFailed(View container, String uri, Drawable drawable) {}
                            });
                            onday1VideoBtn.setTag(avVideo);
                        } else {
                            e.printStackTrace();
                        }
                    }
                });

                // The radio lookup only sets the tag; the button image stays as the layout defines
                // it.
                HomePageService.getNewAudioByTheme(newEastTheme, new GetCallback<AVRadioXMLY>() {
                    @Override
                    public void done(final AVRadioXMLY avRadio, AVException e) {
                        if (e == null) {

                            onday2AudioBtn.setTag(avRadio);

                        } else {
                            e.printStackTrace();
                        }
                    }
                });
                // Tags the third button with the test. The zip name follows ti_<order>.zip, so
                // order 5 gives ti_5.zip under the download path, the same name addNewDownload
                // builds on tap.
                HomePageService.getNewAudioTestByTheme(newEastTheme, new GetCallback<AVAudioTest>() {
                    @Override
                    public void done(final AVAudioTest audioTest, AVException e) {
                        if (e == null) {

                            onday3AudioTestBtn.setTag(audioTest);
                            final AVFile zipfile = audioTest.getAVFile("zipfile");
                            String url = zipfile.getUrl();
                            final String fileName = "ti_" + audioTest.getInt("order") + ".zip";
                            final String toPath = PathUtils.getDownLoadPath() + fileName;
                            DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);


                        } else {
                            e.printStackTrace();
                        }
                    }
                });



                // The template fills %1$s with title and %2$s with name.
                String title = newEastTheme.getString("title");
                String order = newEastTheme.getString("order");
                String name = newEastTheme.getString("name");

                String titletemple = "本期主题:%1$s %2$s";
                homeThemeTitle.setText(String.format(titletemple, title ,  name));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens when ctx is null. Indices 0, 1 and 2 are read, so the incoming list must
     * hold at least three ads; each ad becomes its slot's tag before its image field is loaded.
     */
    private void onAdsEvent(List<AVAds> adsList){
        if(ctx!=null) {
            madsList = adsList;
            AVAds avAds = madsList.get(0);

            adsItem1.setTag(avAds);

            // Each slot's callback marks the field loaded, which is the same view as the container
            // passed in.
            bitmapUtils.display(adsItem1, avAds.getAVFile("image").getUrl(), new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    ((ImageView) container).setImageBitmap(bitmap);
                    adsItem1.setLoadCompleted(true);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {}
            });

            avAds = madsList.get(1);

            adsItem2.setTag(avAds);
            bitmapUtils.display(adsItem2, avAds.getAVFile("image").getUrl(), new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    ((ImageView) container).setImageBitmap(bitmap);
                    adsItem2.setLoadCompleted(true);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {}
            });

            avAds = madsList.get(2);

            adsItem3.setTag(avAds);

            bitmapUtils.display(adsItem3, avAds.getAVFile("image").getUrl(), new BitmapLoadCallBack<View>() {
                @Override
                public void onLoadCompleted(View container, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                    ((ImageView) container).setImageBitmap(bitmap);
                    adsItem3.setLoadCompleted(true);
                }

                @Override
                public void onLoadFailed(View container, String uri, Drawable drawable) {}
            });
        }
    }



    /**
     * Scrolls back to the top; the null check covers a post that arrives before the views are
     * injected.
     */
    private Runnable runnable = new Runnable(){
        public void run() {
            if(scorllview!=null) {
                scorllview.scrollTo(0, 0);
            }
        }

    };

    /**
     * Created on the thread that constructs the fragment, normally the main thread, so posted
     * runnables run on that thread.
     */
    Handler handler= new Handler();

    /**
     * Shows a fixed toast for every login-finish event.
     */
    public void onEventMainThread(LoginFinishEvent adsEvent) {
        Toast.makeText(ctx, "getAds LoginFinishEvent", Toast.LENGTH_LONG).show();
    }


    /**
     * Types 1 to 4 map to the video, radio, listening-test and game badges, each showing arg1 as
     * its count; for example type 3 with arg1 2 shows 2 on the third button. Other types are
     * ignored.
     */
    public void onEventMainThread(PushEvent event) {
        int type  = event.type;
        switch (type){
            case 1:
                videoBtnbBadge.setText(""+event.arg1);
                videoBtnbBadge.show();
                break;
            case 2:
                audioBtnbBadge.setText(""+event.arg1);
                audioBtnbBadge.show();
                break;
            case 3:
                audioTestBtnbBadge.setText(""+event.arg1);
                audioTestBtnbBadge.show();
                break;
            case 4:
                gameBtnbBadge.setText(""+event.arg1);
                gameBtnbBadge.show();
                break;
        }

    }



    /**
     * Sets the title, a left logo with no click action, and a right share button.
     */
    private void initHeader(){
        headerLayout.showTitle("多纳学英语");
        headerLayout.showLeftImageButton(R.drawable.home_fragment_logo,null);
        headerLayout.showRightImageButton(R.drawable.base_action_bar_share_bg_selector,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.log.e("HomeFragment shareApp");
                        AVUser user = AVUser.getCurrentUser();
                        String userid ="";
                        // Falls back to an empty id when no user is logged in or the user has no
                        // uuid.
                        if (user!=null && user.getUuid()!=null){
                            userid = user.getUuid();
                        }
                        ShareCenter.getShareCenter().shareApp(getActivity().getApplicationContext(),null,userid);
                    }
                });
    }


    /**
     * Builds a one-key share with the classic theme, SSO turned off and QQ hidden, fills in the
     * text, the image from the photo path and the links, and then opens the share UI on the
     * activity.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setTheme(OnekeyShareTheme.CLASSIC);
//关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.addHiddenPlatform("QQ");
        oks.setTitle("我正在玩多纳学英语双语版，来玩吧。");
        oks.setTitleUrl("http://share.example/video?videoid=557e5152e4b02f99237b107c");
        oks.setText("我正在玩多纳学英语双语版，来玩吧。");
        oks.setImagePath(PathUtils.getPhotoPath()+ "ads_one.png");
        oks.setUrl("http://share.example/video?videoid=557e5152e4b02f99237b107c");
        oks.setComment("我是测试评论文本");
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");

// 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * All four daily buttons route here, and the current theme is pushed to the App first, even
     * while it is still null. Buttons 1, 2 and 4 hide their badge and clear push types 1, 2 and 4;
     * button 3 does neither.
     */
    @OnClick(value={R.id.home_oneday_order_1_btn, R.id.home_oneday_order_2_btn,R.id.home_oneday_order_3_btn,R.id.home_oneday_order_4_btn})
    public void onOneDayClick(final View view) {
        Debug.print("onOneDayClick!!!!!!!go!");
        App.getInstance().setCurrentAVTheme(newEastTheme);
        if (view.getId() == R.id.home_oneday_order_1_btn) {
            // -1 is passed when the video lookup has not set a tag yet.
            String id = "-1";
            if(view.getTag()!=null) {
                AVVideo video = (AVVideo) view.getTag();
                id = video.getObjectId();
            }
            VideoActivity.goCurrentVideoActivity(ctx, id);
            videoBtnbBadge.hide();
            DonutPushCenter.getInstance().removePush(1);

        } else if (view.getId() == R.id.home_oneday_order_2_btn) {
            Debug.print("diantai gogogo!");
            // Without network, or before the radio tag arrives, the built-in intro audio resource
            // plays instead of the theme's radio.
            if(AppUtils.checkNetWork()){
                if(view.getTag()==null){
                    RadioBaseActivity.startRadioActivityById(ctx,R.raw.audio_introduce);
                }else {
                    final AVRadioXMLY radio = (AVRadioXMLY) view.getTag();
                    String url = radio.getObjectId();
                    RadioBaseActivity.startRadioActivityByTheme(ctx, newEastTheme, radio);
                }
            }else{
                RadioBaseActivity.startRadioActivityById(ctx,R.raw.audio_introduce);
            }
            audioBtnbBadge.hide();
            DonutPushCenter.getInstance().removePush(2);
        }else if(view.getId() == R.id.home_oneday_order_3_btn){
            // Nothing happens until the test tag is set. When the download manager reports the
            // base-zip case, the base dialog runs first and chains to addNewDownload on refresh.
            if(view.getTag()!=null) {
                DownloadManager   downloadManager = AppService.getDownloadManager();
                if(downloadManager.hasDownBaseZipDown()){
                    openDownBaseZipDialog(view);
                    Debug.printlili();
                }else {
                    addNewDownload(view);
                }
            }
        }else if(view.getId() == R.id.home_oneday_order_4_btn){
            // The game id comes from the theme's themeGame field and goes in the url extra; it is
            // -1 while no theme is loaded.
            String id = "-1";
            if(newEastTheme!=null){
                 id = newEastTheme.getString("themeGame");
            }
            Debug.print("oneday ..html5 game");

            Intent intent = new Intent(ctx, DonutHtml5Activity.class);
            intent.putExtra("url", id);

            startActivity(intent);
            gameBtnbBadge.hide();
            DonutPushCenter.getInstance().removePush(4);
        }
    }

    /**
     * Asks the download manager for the state of this test's zip, using type 3 and the order as
     * id. State 8 opens the level at once; any other state shows the download dialog, whose
     * refresh callback opens the same level. For example, order 5 opens AudioTestGameActivity at
     * level 5 once ti_5.zip is ready.
     */
    private void addNewDownload(final View view){
        final AVAudioTest audioTest = (AVAudioTest)view.getTag();
        final AVFile zipfile = audioTest.getAVFile("zipfile");
        String url = zipfile.getUrl();
        final String fileName = "ti_"+audioTest.getInt("order")+".zip";
        final String toPath = PathUtils.getDownLoadPath()+fileName;
        DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);

        final DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 3,""+audioTest.getInt("order"), fileName, toPath,zipfile.getSize());
        Debug.printlili(""+dbModel.getLocalstate());
        // 8: zip already downloaded, open the level directly
        if (dbModel.getLocalstate()== 8) {
            LogUtil.log.e("toLevel" + audioTest.getInt("order") + "immediately");
            Intent intent = new Intent(getActivity(), AudioTestGameActivity.class);
            intent.putExtra("level", audioTest.getInt("order"));
            intent.putExtra("title", audioTest.getString("name"));
            startActivity(intent);
        }else {
            AudioTestZipDownDialog  audioTestZipDownDialog = new AudioTestZipDownDialog(getActivity(), dbModel, new AudioTestZipDownDialog.BaseAudioTestZipDialogListener() {
                @Override
                public void refresh(Object object) {
                    LogUtil.log.e("toLevel" + audioTest.getInt("order") + "immediately");
                    Intent intent = new Intent(getActivity(), AudioTestGameActivity.class);
                    intent.putExtra("level", audioTest.getInt("order"));
                    intent.putExtra("title", audioTest.getString("name"));
                    startActivity(intent);

                }

                @Override
                public void cancle() {
                }
            });
            audioTestZipDownDialog.show();
        }
    }

    /**
     * Shows the base-zip dialog only when online, so an offline tap does nothing; the dialog's
     * refresh continues with addNewDownload for the same view.
     */
    private void openDownBaseZipDialog(final View view) {
        if (AppUtils.checkNetWork()) {
            BaseZipDownDialog baseZipDownDialog = new BaseZipDownDialog(getActivity(),
                    new BaseZipDownDialog.BaseZipDialogListener() {
                        @Override
                        public void refresh(Object object) {
                            addNewDownload(view);
                        }
                    });
            baseZipDownDialog.show();
        }

    }


    /**
     * Unregisters to match the register in onCreate, so no further events reach this destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        //umeng
        MobclickAgent.onPageStart("每日" ); //统计页面
    }

    /**
     * Ends the analytics page that onResume started, using the same page name; the two strings
     * must match.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("每日");
        isWaitingForJump = false;
    }

    private boolean isWaitingForJump = false;

    /**
     * An empty slot (null tag) posts type 3, which reloads the ads and the theme. Otherwise the
     * action string picks the target: activity and audio open a screen with hrefUrl as url, video
     * opens the video screen with hrefUrl as id, more opens the app list, and register opens login
     * or shares with the user's uuid. Offline taps do nothing.
     */
    @OnClick(value={R.id.ads_item1,R.id.ads_item2, R.id.ads_item3})
    public void adsonClick(View v) {
        AVAds avAds = (AVAds)v.getTag();
        if (AppUtils.checkNetWork()) {
            if(avAds==null){
                EventBus.getDefault().post(new HomePageEvent<>(3));
            }else {

                String action  =  avAds.getString("action");
                MobclickAgent.onEvent(getActivity(), action);//umeng
                if (action.equals("activity")) {
                    String url = avAds.getString("hrefUrl");
                    Intent i = new Intent(getActivity(), DonutActivity.class);
                    i.putExtra("url", url);
                    getActivity().startActivity(i);
                } else if (action.equals("audio")) {
                    String url = avAds.getString("hrefUrl");
                    Intent i = new Intent(getActivity(), RadioBaseActivity.class);
                    i.putExtra("url", url);
                    getActivity().startActivity(i);
                } else if (action.equals("video")) {
                    String url = avAds.getString("hrefUrl");
                    VideoActivity.goCurrentVideoActivity(getActivity(), url);
                } else if (action.equals("more")) {
                    Intent intent= new Intent (getActivity(),MoreActivity.class);
                    getActivity().startActivity(intent);
                } else if (action.equals("register")) {
                    AVUser user = AVUser.getCurrentUser();
                    if(user==null){
                        Intent intent = new Intent(getActivity(), EntryLoginActivity.class);
                        getActivity().startActivity(intent);
                    }else{
                        LogUtil.log.e("HeadViewAdapter shareApp");
                        String userid = AVUser.getCurrentUser().getUuid();
                        ShareCenter.getShareCenter().shareApp(getActivity().getApplicationContext(),null,userid);
                    }
                }
            }
        }
    }

    private Dialog loadingDialog;


    /**
     * Opens the theme list screen from the more-themes button.
     */
    @OnClick(value = { R.id.home_more_theme })
    public void onMoreThemeClick(View v){
        if (v.getId()==R.id.home_more_theme){
            MoreThemeActivity2.goMoreThemeActivity(getActivity());
        }
    }


}
