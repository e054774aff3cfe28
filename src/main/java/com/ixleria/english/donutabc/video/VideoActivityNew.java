/*
 * Plays one video inside a SurfaceView and shows its watch count, a like button, an advertisement
 * image, a bouncing gift box and a pull-to-load list of comment posts. Playback runs in
 * VideoPlayControlService: the first surfaceCreated binds and starts it, onServiceConnected keeps
 * the binder and starts playback on the stored holder, and later surface, resume and pause
 * callbacks pass state to that binder. Posts, post counts and play state arrive as VideoPageEvent
 * and VideoControlEvent objects handled by the two onEventMainThread methods, and a hot-posts
 * event goes on to request the next page and the count. Timer tasks post message codes to
 * mHandler, so hiding the control bar and switching the full-screen layout run on the main thread.
 * The layout params saved in initView are the ones deFullScreen puts back after fullScreen
 * replaced them.
 */
package com.ixleria.english.donutabc.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.VideoPlayControlService;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoControlEvent;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.theme.OpenCourseActivity;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.video.PostsInputDialog;
import com.ixleria.english.donutabc.ui.video.PostsListAdapter;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VideoActivityNew extends BaseActivity {
    /**
     * Static screen sizes. loadParameters stores the longer side in mTrueWidth and the shorter in
     * mTrueHeight. fullScreen overwrites both from AppUtils, so after going full screen they no
     * longer follow that longer-side rule.
     */
    public static int mTrueWidth;
    public static int mTrueHeight;
    /**
     * Minimum gap in milliseconds between accepted taps on the advertisement image and the gift
     * box. Both share lastClickTime, so an accepted tap on one also blocks the other for this
     * long.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    @ViewInject(R.id.videoview)
    private SurfaceView videoView;
    /**
     * Shown when the service reports type 1 (paused) and hidden on type 2 (playing).
     */
    @ViewInject(R.id.videoimageview)
    private ImageView pauseImage;//暂停时的控制
    /**
     * Covers the video area while there is no surface (surfaceDestroyed shows it) and is hidden
     * again once a playing event arrives.
     */
    @ViewInject(R.id.video_bg_image)
    private ImageView videoBg_iv;

    @ViewInject(R.id.current_video_watch_number)
    private TextView watchNumber_tv;
    @ViewInject(R.id.video_txt_time)
    private TextView videoTimeText;
    @ViewInject(R.id.videobar)
    private SeekBar seekBar;
    /**
     * Loading spinner. The first playing event hides it and nothing here shows it again.
     */
    @ViewInject(R.id.video_progressbar)
    private ProgressBar loadDlg;
    @ViewInject(R.id.video_ads_giftbox)
    private ImageView giftBoxImg;
    @ViewInject(R.id.current_video_like_btn)
    private Button likeBtn;
    @ViewInject(R.id.video_post_new_list)
    private PullToRefreshListView mPullRefreshListView;
    @ViewInject(R.id.postsview_posts_number)
    private TextView videoPostsNumber;
    @ViewInject(R.id.video_center_layout)
    private RelativeLayout m_video_parent_layout;
    @ViewInject(R.id.current_video_top_layout)
    private RelativeLayout m_video_header_layout;
    /**
     * Control bar with the seek bar and time text. A tap on the video shows it, and a 5000 ms
     * timer posts the message that hides it.
     */
    @ViewInject(R.id.video_center_bottom_layout)
    private RelativeLayout m_video_seekBar_layout;
    /**
     * Holder the binder plays on. onResume sets it, and addSurfaceCallback sets it again before
     * onServiceConnected reads it for play.
     */
    private SurfaceHolder surfaceHolder;
    private PostsListAdapter mAdapter;
    @ViewInject(R.id.posts_view_type_3)
    private RelativeLayout currentVideoCenterLayout;
    @ViewInject(R.id.advertisement_img)
    private ImageView advertisement_image;
    @ViewInject(R.id.advertisement_layout)
    private RelativeLayout advertisementLayout;//广告layout布局
    @ViewInject(R.id.postsview_bottomlayout)
    private View postsInputBottom;
    @ViewInject(R.id.post_view_no_post)
    private TextView no_post_textview;//没有发帖
    /**
     * Backing list shared with mAdapter. Page events append to it, and a successful new post
     * clears it before the hot posts are fetched again.
     */
    private LinkedList<AVVideoPost> mListItems;
    /**
     * Waiting dialog shown while a new post is being saved. The save callback dismisses it whether
     * the save failed or not.
     */
    private Dialog mDialog;
    /**
     * Whether the current user likes this video. It is set from the count callback in
     * initViewValue, passed unchanged to the like save, and flipped only after that save succeeds.
     */
    private boolean islikeThisVideo;
    AVVideo currentVideo;
    AVTheme avTheme;
    VideoPlayControlService.MyBinder myBinder;
    AVAds avAds;
    /**
     * Stays null until the first surfaceCreated binds the service, so a non-null value means a
     * bind was made; finish unbinds and stops the service only in that case.
     */
    MyServiceConnection conn = null;
    /**
     * Stream address read from the video's videoPath file in onCreate and handed to the binder's
     * play call.
     */
    String url = "";
    /**
     * Mirrors the service's last reported state. A tap on the video uses it to choose reStart or
     * pause.
     */
    boolean isPause = false;
    /**
     * Set by fullScreen and cleared by deFullScreen. The back button and the back key use it to
     * choose between leaving the page and leaving full screen.
     */
    boolean isFullScreen = false;
    /**
     * Screen position of the gift box. It is captured on the first focus change, and again on any
     * later one while the x value is still 0; it is the start point of the bounce path.
     */
    int[] location = new int[2];
    /**
     * Set when a pull-to-load starts and cleared by onPostsEvent, whether the page was empty or
     * not. While set, taps on the advertisement image and the gift box are ignored.
     */
    boolean isRefreshing = true;
    /**
     * Time in milliseconds of the last accepted tap, shared by the advertisement image and the
     * gift box.
     */
    private long lastClickTime = 0;
    public static final String AV_VIDEO = "avvideo";
    public static final String AV_THEME = "avtheme";
    /**
     * Original layout params captured in initView. deFullScreen sets these same objects back on
     * the views after fullScreen replaced them.
     */
    private RelativeLayout.LayoutParams headLayoutParams;
    private RelativeLayout.LayoutParams videoViewParams;
    private RelativeLayout.LayoutParams videoParentParams;
    private RelativeLayout.LayoutParams videoSeekbarParams;
    private RelativeLayout.LayoutParams currentVideoCenterParams;
    private RelativeLayout.LayoutParams pullListViewParams;
    private RelativeLayout.LayoutParams inputBottomParams;
    private RelativeLayout.LayoutParams advertisementLayoutParams;
    private RelativeLayout.LayoutParams no_post_textviewParams;

    /**
     * Puts both objects into the intent as parcelables. onCreate reads them back and needs the
     * video to carry a videoPath file; onResume reads flags from the theme, so neither may be
     * null.
     */
    public static void goCurrentVideoActivity(Context ctx, AVVideo avVideo, AVTheme avTheme) {
        Intent intent = new Intent(ctx, VideoActivityNew.class);
        intent.putExtra(AV_VIDEO, avVideo);
        intent.putExtra(AV_THEME, avTheme);
        ctx.startActivity(intent);
    }

    // This method will be called when a ControlEvent is posted
    public void onEventMainThread(VideoControlEvent event) {
        // Type 1 means paused and type 2 means playing; any other type is ignored.
        int type = event.getType();
        switch (type) {
            case 1: // paused
                pauseImage.setVisibility(View.VISIBLE);
                isPause = true;
                break;
            case 2: // playing
                // Each playing event schedules its own one-shot 5000 ms task. The task runs on the
                // timer's thread, so it only posts a message and the handler hides the bar on the
                // main thread.
                Timer timer1 = new Timer();
                timer1.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
                        this.cancel();
                    }
                }, 5000);
                if (loadDlg != null) {
                    loadDlg.setVisibility(View.GONE);
                }
                pauseImage.setVisibility(View.GONE);
                isPause = false;
                // INVISIBLE rather than GONE, so the image keeps its space in the layout while
                // hidden.
                videoBg_iv.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(VideoPageEvent event) {

        // Events that arrive once the activity is finishing are dropped, so views of a closing
        // page are not updated.
        if (!isFinishing()) {
            int type = event.getType();
            switch (type) {
                case 5: // top hot posts loaded
                    List<AVVideoPost> postsListhot = event.getList();
                    onPostsTop5Event(postsListhot);
                    // After the hot posts, this asks for more posts, passing 5 and the number of
                    // hot posts just received; onRefresh passes the list size in the same place,
                    // so later pages follow what is already shown. The post count is requested
                    // only on this path, so it is refreshed each time hot posts load.
                    VideoService.getVideoPostsTable(currentVideo, 5, postsListhot.size());
                    VideoService.getPostsNumber(currentVideo);
                    break;
                case 4: // next page of posts loaded
                    List<AVVideoPost> postsList = event.getList();
                    onPostsEvent(postsList);
                    break;
                case 8: // posts number loaded
                    // The value must be an Integer; a null would throw when it is unboxed for
                    // getNumberStr.
                    Integer number = (Integer) event.getValue();
                    videoPostsNumber.setText(getNumberStr(number));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_new);
        // Injection fills the @ViewInject fields and wires the @OnClick handler, so every view
        // access below must come after it.
        ViewUtils.inject(this);
        currentVideo = (AVVideo) getIntent().getParcelableExtra(AV_VIDEO);
        avTheme = (AVTheme) getIntent().getParcelableExtra(AV_THEME);
        // Throws if the video has no videoPath file, since getUrl is called on the result without
        // a check.
        url = currentVideo.getAVFile("videoPath").getUrl();
        // Returning true consumes every touch that reaches the bar itself. Its child views, such
        // as the seek bar, still receive their touches first.
        m_video_seekBar_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Static flag on the service, reset before this page binds to it.
        VideoPlayControlService.hasSetFinished = false;
        loadParameters();
        // initView must run before any fullScreen call, because deFullScreen can only put back the
        // params captured here.
        initView();
        initViewValue();
        setVideoClassStr();
        // initPostView creates mListItems and mAdapter. It must run before the hot-posts request
        // below, whose event appends to them.
        initPostView();
        VideoService.getVideoPostsTOPHOT(currentVideo);
    }

    /**
     * Registers the surface callbacks on the holder. It is called from onResume, and the conn null
     * check means only the first surfaceCreated binds and starts the service.
     */
    private void addSurfaceCallback(final SurfaceHolder holder) {
        surfaceHolder = holder;
        holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(final SurfaceHolder holder) {
                Debug.d("activity surfaceCreated");
                if (conn == null) {
                    conn = new MyServiceConnection();
                    Intent service = new Intent(VideoActivityNew.this, VideoPlayControlService.class);
                    // The service is both bound and started. finish later calls unbindService and
                    // stopService, undoing both.
                    bindService(service, conn, BIND_AUTO_CREATE);
                    startService(service);
                    // The service gets these views through static fields, so it can move the seek
                    // bar and update the time text itself.
                    VideoPlayControlService.seekBar = seekBar;
                    VideoPlayControlService.videoTextTime = videoTimeText;
                } else if (myBinder != null) {
                    // Before onServiceConnected there is no binder yet; it then starts playback on
                    // the current holder itself.
                    myBinder.setIsSurfaceCreate(true);
                    myBinder.resetSurface(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                Debug.d("surfaceDestroyed");
                if (myBinder != null) {
                    // Tells the binder the surface is gone. The background image covers the video
                    // area until the next playing event hides it.
                    myBinder.setIsSurfaceCreate(false);
                }
                videoBg_iv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Unlike onPostsEvent, this leaves isRefreshing as it is. An empty result hides the list and
     * shows the no-posts text instead of appending.
     */
    private void onPostsTop5Event(List<AVVideoPost> postsList) {
        if (postsList.size() > 0) {
            mPullRefreshListView.setVisibility(View.VISIBLE);
            no_post_textview.setVisibility(View.INVISIBLE);
            mListItems.addAll(postsList);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
        } else {
            mPullRefreshListView.setVisibility(View.INVISIBLE);
            no_post_textview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An empty page only ends the pull-to-refresh spinner and keeps the list as it was. Either way
     * the page has come back, so isRefreshing is cleared.
     */
    private void onPostsEvent(List<AVVideoPost> postsList) {
        if (postsList.size() > 0) {
            mPullRefreshListView.setVisibility(View.VISIBLE);
            no_post_textview.setVisibility(View.INVISIBLE);
            mListItems.addAll(postsList);
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            isRefreshing = false;
        } else {
            mPullRefreshListView.onRefreshComplete();
            isRefreshing = false;
        }
    }

    /**
     * Makes width the longer side whatever the current orientation. For example, portrait metrics
     * of 1080 by 1920 are swapped to mTrueWidth 1920 and mTrueHeight 1080.
     */
    public void loadParameters() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mTrueWidth = dm.widthPixels;
        mTrueHeight = dm.heightPixels;
        if (mTrueHeight > mTrueWidth) {
            int temp = mTrueWidth;
            mTrueWidth = mTrueHeight;
            mTrueHeight = temp;
        }
    }

    /**
     * Keeps references to each view's current params objects. deFullScreen relies on these
     * references, so they must be captured before fullScreen installs new ones.
     */
    public void initView() {
        headLayoutParams = (RelativeLayout.LayoutParams) m_video_header_layout.getLayoutParams();
        videoViewParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        videoParentParams = (RelativeLayout.LayoutParams) m_video_parent_layout.getLayoutParams();
        videoSeekbarParams = (RelativeLayout.LayoutParams) m_video_seekBar_layout.getLayoutParams();
        currentVideoCenterParams = (RelativeLayout.LayoutParams) currentVideoCenterLayout.getLayoutParams();
        pullListViewParams = (RelativeLayout.LayoutParams) mPullRefreshListView.getLayoutParams();
        inputBottomParams = (RelativeLayout.LayoutParams) postsInputBottom.getLayoutParams();
        advertisementLayoutParams = (RelativeLayout.LayoutParams) advertisementLayout.getLayoutParams();
        no_post_textviewParams = (RelativeLayout.LayoutParams) no_post_textview.getLayoutParams();
    }

    public void initViewValue() {
        // Increments the watch counter and saves in the background with fetch-when-save enabled.
        // The count shown below is read right after the increment call, without waiting for the
        // save.
        currentVideo.increment("updateWatchNumber");
        currentVideo.setFetchWhenSave(true);
        currentVideo.saveInBackground();

        int watchNumber = currentVideo.getInt("updateWatchNumber");
        int likeNumber = currentVideo.getInt("likeNumber");
        // Negative stored counts are shown as 0.
        if (likeNumber < 0) {
            likeNumber = 0;
        }
        if (watchNumber < 0) {
            watchNumber = 0;
        }
        watchNumber_tv.setText(getNumberStr(watchNumber));
        likeBtn.setText(getNumberStr(likeNumber));
        // A count above 0 means the current user already likes the video. The callback sets both
        // the flag and the matching button drawable.
        UserService.isLikeThisVideo(currentVideo, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (i > 0) {
                    islikeThisVideo = true;
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_pressed), null, null, null);
                } else {
                    islikeThisVideo = false;
                    likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_normal), null, null, null);
                }
            }
        });
    }

    /**
     * Shows exact counts below 10000 and buckets larger ones. For example, 9999 gives "9999",
     * 25000 gives "1万+", 75000 gives "5万+" and 250000 gives "10万+". Negative input is printed as
     * is.
     */
    private String getNumberStr(int num) {
        String numberStr;
        if (num >= 10000 && num < 50000) {
            numberStr = "1万+";
        } else if (num >= 50000 && num < 100000) {
            numberStr = "5万+";
        } else if (num >= 100000) {
            numberStr = "10万+";
        } else {
            numberStr = num + "";
        }
        return numberStr;
    }

    /**
     * Loads the video-page advertisements and keeps the first one whose publishType is 0. On an
     * error, an empty result or no match, avAds stays null, and a tap on the advertisement image
     * then stops at the avAds null check.
     */
    private void setVideoClassStr() {
        FindCallback<AVAds> findCallback = new FindCallback<AVAds>() {
            @Override
            public void done(List<AVAds> adss, AVException e) {
                if (e == null && adss.size() > 0) {
                    List<AVAds> newList = new ArrayList<AVAds>();
                    for (int i = 0; i < adss.size(); i++) {
                        if (adss.get(i).getInt("publishType") == 0) {//publishType为0 在安卓端个展示
                            newList.add(adss.get(i));
                        }
                    }
                    if (newList.isEmpty()) {
                        return;
                    }
                    AVAds avAds = newList.get(0);
                    // The local avAds shadows the field, so the field is assigned through the
                    // qualified name.
                    VideoActivityNew.this.avAds = avAds;
                    AVFile avFile = avAds.getAVFile("showPic");
                    if (avFile != null) {
                        // This local url shadows the stream url field, which stays unchanged.
                        String url = avFile.getUrl();
                        BitmapUtils bitmapUtils = new BitmapUtils(VideoActivityNew.this);
                        bitmapUtils.configMemoryCacheEnabled(true);
                        bitmapUtils.configDefaultAutoRotation(true);
                        bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_adverment_load);
                        bitmapUtils.configDefaultLoadingImage(R.drawable.video_adverment_load);
                        // The same drawable is used while loading and on failure, so a failed load
                        // keeps showing the placeholder.
                        bitmapUtils.display(advertisement_image, url, new BitmapLoadCallBack<ImageView>() {
                            @Override
                            public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                        BitmapDisplayConfig config, BitmapLoadFrom from) {
                                advertisement_image.setImageBitmap(bitmap);
                            }

                            @Override
                            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                                advertisement_image.setBackgroundResource(R.drawable.video_adverment_load);
                            }
                        });
                    }
                }
            }
        };
        AdsService.findVideoAds(findCallback);
    }

    /**
     * The list starts hidden with the no-posts text shown, until a non-empty hot-posts event swaps
     * them.
     */
    private void initPostView() {
        mPullRefreshListView.setVisibility(View.INVISIBLE);
        no_post_textview.setVisibility(View.VISIBLE);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag is set before the network check. With no network it stays true until
                // some later page event arrives, and until then it blocks taps on the
                // advertisement image and the gift box.
                isRefreshing = true;
                if (NetWorkUtils.theNetIsOK(App.ctx)) {
                    if (currentVideo == null) {
                        VideoService.resumeOneVideo();
                    } else {
                        // Passes the current list size, so the request follows the posts already
                        // shown.
                        VideoService.getVideoPostsTable(currentVideo, 5, mListItems.size());
                        hideSoftInputView();
                    }
                } else {
                    Utils.toast("拉取评论失败！确保网络连接正常再试一次");
                }
            }
        });
        // Only a pull at the bottom of the list triggers loading, which matches appending older
        // pages to the end.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListItems = new LinkedList<AVVideoPost>();
        mAdapter = new PostsListAdapter(App.ctx,
                R.layout.posts_view, mListItems);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        registerForContextMenu(actualListView);
        actualListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The input bar is hidden while a finger drags the list and shown again when
                // scrolling stops. A fling leaves it as it was.
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        postsInputBottom.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        postsInputBottom.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Timer tasks call this from their own threads. The handler was created on the main thread
     * during construction, so the posted work runs there.
     */
    public void addEvent(int eventID) {
        Message msg = new Message();
        msg.what = eventID;
        mHandler.sendMessage(msg);
    }

    /**
     * Turns message codes from addEvent into layout changes on the main thread. Unknown codes are
     * ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoMessage.MSG_PORTRAIT_FULLSCREEN:
                    fullScreen();
                    break;
                case VideoMessage.MSG_PORTRAIT_DEFUSCREEN:
                    deFullScreen();
                    break;
                case VideoMessage.MSG_HIDE_VIDEO_BAR:
                    hideVideoBar();
                    break;
                default:
                    break;
            }
        }
    };

    public void showVideoBar() {
        m_video_seekBar_layout.setVisibility(View.VISIBLE);
    }

    public void hideVideoBar() {
        m_video_seekBar_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the display size after rotation and swaps the names: if AppUtils reports width W and
     * height H, mTrueWidth gets H and mTrueHeight gets W. The parent then becomes W by H, filling
     * the screen, and the bar spans W at the bottom.
     */
    public void fullScreen() {
        mTrueWidth = (int) AppUtils.getDisPlayHeight(App.ctx);
        mTrueHeight = (int) AppUtils.getDisPlayWidth(App.ctx);
        // Keeps the bar's current height and only changes its width and anchor.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mTrueHeight, m_video_seekBar_layout.getHeight());
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        m_video_seekBar_layout.setLayoutParams(params1);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mTrueHeight, mTrueWidth);
        m_video_parent_layout.setLayoutParams(params2);
        videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Views that are not needed in full screen are collapsed by giving them new zero-size
        // params with no layout rules. deFullScreen puts back the saved params, rules included.
        currentVideoCenterLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        mPullRefreshListView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        postsInputBottom.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        m_video_header_layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        no_post_textview.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        advertisementLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        isFullScreen = true;
    }


    /**
     * Puts back the exact params objects saved in initView. It does not change the requested
     * orientation; callers do that when needed.
     */
    public void deFullScreen() {
        m_video_header_layout.setLayoutParams(headLayoutParams);
        videoView.setLayoutParams(videoViewParams);
        m_video_parent_layout.setLayoutParams(videoParentParams);
        m_video_seekBar_layout.setLayoutParams(videoSeekbarParams);
        currentVideoCenterLayout.setLayoutParams(currentVideoCenterParams);
        mPullRefreshListView.setLayoutParams(pullListViewParams);
        postsInputBottom.setLayoutParams(inputBottomParams);
        advertisementLayout.setLayoutParams(advertisementLayoutParams);
        no_post_textview.setLayoutParams(no_post_textviewParams);
        isFullScreen = false;
    }

    @Override
    protected void onResume() {
        Debug.d("activity onResume111");
        loadGiftAdsImg();
        // Takes the holder again on each resume, and addSurfaceCallback stores it, so the binder
        // is always given the view's current holder.
        surfaceHolder = videoView.getHolder();
        videoView.setEnabled(true);
        surfaceHolder.setSizeFromLayout();
        // Push-buffer surface type, with the screen kept on while this surface is shown.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.setKeepScreenOn(true);// 不锁屏
        //Callback等待Surface创建完毕才能绘制
        addSurfaceCallback(surfaceHolder);
        // On a return to the page while already bound, the binder is marked resumed and given the
        // holder again. On the first resume myBinder is still null, and onServiceConnected starts
        // playback instead.
        if (myBinder != null) {
            myBinder.setIsResume(true);
            myBinder.resetSurface(surfaceHolder);
        }
        // Clears the share-in-progress flag when the page comes back to the foreground.
        ShareCenter.getShareCenter().setIsSharing(false);
        MobclickAgent.onPageStart("视频页面");
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * Shows and loads the gift box image only when the theme's activityIsShow flag is true;
     * otherwise the box's visibility is left as the layout set it. avTheme must not be null here.
     */
    private void loadGiftAdsImg() {
        boolean isLock = avTheme.getBoolean("activityIsShow");
        if (isLock) {
            giftBoxImg.setVisibility(View.VISIBLE);
            AVFile avFile = avTheme.getAVFile("activityImg");
            if (avFile != null) {
                String url = avFile.getUrl();
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                bitmapUtils.configMemoryCacheEnabled(true);
                bitmapUtils.configDefaultAutoRotation(true);
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_ads_giftbox);
                bitmapUtils.configDefaultLoadingImage(R.drawable.video_ads_giftbox);
                bitmapUtils.display(giftBoxImg, url, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        giftBoxImg.setImageBitmap(bitmap);

                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                        giftBoxImg.setBackgroundResource(R.drawable.video_ads_giftbox);
                    }
                });
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // getLocationOnScreen needs a laid-out view. Focus changes come after layout, so the
        // position is captured here rather than in onCreate.
        if (location[0] == 0) {
            giftBoxImg.getLocationOnScreen(location);
        }
        // Runs on both gaining and losing focus, and starts a bounce each time.
        playAdsAniamtion();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Builds a closed quadratic path that starts and ends at the gift box position, with its
     * control point 100 px below. At its midpoint the curve reaches 0.25 start + 0.5 control +
     * 0.25 end, so the box dips 50 px and comes back, eased by the bounce interpolator.
     */
    private void playAdsAniamtion() {
        int startX = location[0];
        int startY = location[1];
        final int[] START_POINT = {startX, startY};
        final int[] BOTTOM_POINT = {startX, startY + 100};

        Path path = new Path();
        // 绘制贝塞尔曲线
        path.moveTo(START_POINT[0], START_POINT[1]);
        path.quadTo(BOTTOM_POINT[0], BOTTOM_POINT[1], START_POINT[0], START_POINT[1]);
        path.close();
        ViewAnimator.animate(giftBoxImg).path(path).interpolator(new BounceInterpolator()).onStop(new AnimationListener.Stop() {
            // restart the bounce when it ends
            @Override
            public void onStop() {
                // Restarting from onStop makes the bounce loop for as long as the animation keeps
                // stopping.
                playAdsAniamtion();
            }
        }).start();
    }

    @Override
    protected void onPause() {
        Debug.d("activity onPause");
        // The binder is marked not resumed before pausing. onResume marks it resumed again and
        // resets the surface.
        if (currentVideo != null && myBinder != null) {
            myBinder.setIsResume(false);
            myBinder.pause();
        }
        MobclickAgent.onPageEnd("视频页面");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * Unbinding and stopping happen in finish, which both back paths call explicitly. Without a
     * bind, conn is null and the service calls are skipped.
     */
    @Override
    public void finish() {
        Debug.d("finish");
        if (conn != null) {
            Debug.d("conn!=null");
            unbindService(conn);
            Intent service = new Intent(VideoActivityNew.this, VideoPlayControlService.class);
            VideoActivityNew.this.stopService(service);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * xUtils routes clicks on every listed id to this one method, and the switch below dispatches
     * on the view id.
     */
    @OnClick({R.id.current_btn_back, R.id.videoview, R.id.btn_fullscreen, R.id.current_video_share, R.id.advertisement_img,
            R.id.btn_play, R.id.video_ads_giftbox, R.id.current_video_like_btn, R.id.postsview_inputbanner, R.id.postsview_bottomlayout,
            R.id.video_post_new_list})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.current_btn_back:
                // Outside full screen, going back opens the course page and then finishes. In full
                // screen it only restores the layout, without requesting portrait as onKeyDown
                // does.
                if (!isFullScreen) {
                    OpenCourseActivity.goOpenCourseActivity(VideoActivityNew.this, avTheme, currentVideo);
                    finish();
                } else {
                    deFullScreen();
                }
                break;
            case R.id.videoview:
            case R.id.btn_play:
                if (currentVideo != null && myBinder != null) {
                    // Taps are ignored until myBinder is set. The bar is shown on every tap
                    // and hidden again 5000 ms later through message 12.
                    if (isPause) {
                        myBinder.reStart();
                    } else {
                        myBinder.pause();
                    }
                    showVideoBar();
                    Timer timerVbar = new Timer();
                    timerVbar.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(VideoMessage.MSG_HIDE_VIDEO_BAR);
                            this.cancel();
                        }
                    }, 5000);
                }
                break;
            case R.id.btn_fullscreen:
                // Toggles by the current orientation. The layout change is posted 100 ms after the
                // orientation request. If onConfigurationChanged also fires for the rotation, it
                // posts the same message; both handlers only set params, so the repeat gives the
                // same layout.
                if (VideoActivityNew.this.getResources().getConfiguration().orientation
                        != Configuration.ORIENTATION_LANDSCAPE) {
                    VideoActivityNew.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Timer timer2 = new Timer();
                    timer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
                            this.cancel();
                        }
                    }, 100);

                } else {
                    VideoActivityNew.this
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(VideoMessage.MSG_PORTRAIT_DEFUSCREEN);
                            this.cancel();
                        }
                    }, 100);
                }
                break;
            case R.id.current_video_like_btn:
                // Liking needs a network connection and a logged-in user; otherwise the login
                // prompt is shown instead.
                if (AppUtils.checkNetWork()) {
                    AVUser currentUser = AVUser.getCurrentUser();
                    if (currentUser == null) {
                        showloginDialog("还没有登录，登录后可以为喜欢的视频点赞 ^-^!");
                    } else {
                        likeit();
                    }
                }
                break;
            case R.id.current_video_share:
                // Records two analytics events and then hands the name and object id to the share
                // center.
                if (AppUtils.checkNetWork() && currentVideo != null) {
                    Debug.e("CurrentVideoFragment:shareVideo");
                    String videoId = currentVideo.getObjectId();
                    String videoName = currentVideo.getString("name");
                    Map<String, String> pramsMap = new HashMap<String, String>();
                    pramsMap.put("openClassName", videoName);
                    MobclickAgent.onEvent(VideoActivityNew.this, "video_share_name", pramsMap);
                    MobclickAgent.onEvent(VideoActivityNew.this, "share_videosum");
                    ShareCenter.getShareCenter().shareVideo(VideoActivityNew.this, null, videoName, videoId, "");
                }
                break;
            case R.id.advertisement_img://视频播放界面下面的广告图片被点击了
                MobclickAgent.onEvent(VideoActivityNew.this, "videoadsphone");
                // Debounce example: after an accepted tap at 5000 ms, a tap at 5800 ms (gap 800)
                // is ignored and one at 6100 ms (gap 1100) is accepted. The time is stored before
                // the isRefreshing check, so a tap ignored there still restarts the gap.
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // Taps are ignored while isRefreshing is set. It starts out true and is
                    // cleared when a page of posts (empty or not) has arrived.
                    if (isRefreshing) {
                        return;
                    } else {
                        HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                            @Override
                            public void done(AndroidHomePage homePage, AVException e) {
                                if (e != null || homePage == null) {
                                    return;
                                }
                                // The home page flags decide what the image opens. When
                                // showBBSFlag3 is true it opens the community, or shows a
                                // maintenance toast if bbsShutDown is also true; otherwise it
                                // opens the stored advertisement.
                                boolean bbsShutDown = homePage.getBoolean("bbsShutDown");
                                boolean bbsFlag = homePage.getBoolean("showBBSFlag3");
                                if (bbsFlag) {
                                    if (bbsShutDown) {
                                        Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                                    } else {
                                        ActivityLinkingService.findBBSByType(new GetCallback<AVActivityLinking>() {
                                            @Override
                                            public void done(AVActivityLinking activityLinking, AVException e) {
                                                if (e == null && activityLinking != null) {
                                                    String url = activityLinking.getString("webUrl");
                                                    Intent intent = new Intent(VideoActivityNew.this, BBSActivity.class);
                                                    intent.putExtra("isFromHome", true);
                                                    intent.putExtra("url", url);
                                                    startActivity(intent);
                                                }
                                            }
                                        }, 3);//社区来源于视频页面
                                    }
                                } else {
                                    if (avAds == null) {
                                        return;
                                    }
                                    // Any newType other than 2 opens the advertisement's detail
                                    // page. Type 2 builds a web URL from hrefUrl, which must then
                                    // be non-null.
                                    if (avAds.getInt("newType") != 2) {
                                        ViewDetailsActivity.goViewDetailsActivity(VideoActivityNew.this, avAds, "视频区广告");
                                    } else {
                                        String hrefUrl = avAds.getString("hrefUrl");
                                        Debug.d(hrefUrl + "hrefUrl");
                                        // Fills placeholders in the URL. For example,
                                        // "...?userid=#1&plated=#2" becomes the user's object id
                                        // and "android". replace swaps every "#1" in the string,
                                        // not only the one after "userid=".
                                        if (hrefUrl.contains("userid=#1")) {
                                            Debug.d("contains");
                                            AVUser user = AVUser.getCurrentUser();
                                            // An anonymous user counts as not logged in, so the
                                            // page is not opened and the login prompt is shown.
                                            if (user == null || user.isAnonymous()) {
                                                Utils.toast("当前网页需要登录 请登录后继续");
                                                showloginDialog("还没有登录，登录后可以报名 ^-^!");
                                                return;
                                            } else {
                                                String userid = user.getObjectId();
                                                hrefUrl = hrefUrl.replace("#1", userid);
                                            }
                                        }
                                        if (hrefUrl.contains("plated=#2")) {
                                            hrefUrl = hrefUrl.replace("#2", "android");
                                        }
                                        if (hrefUrl.contains("from=#3")) {
                                            hrefUrl = hrefUrl.replace("#3", "视频区广告");
                                        }

                                        Intent i = new Intent(VideoActivityNew.this, DonutActivity.class);
                                        i.putExtra("url", hrefUrl);
                                        startActivity(i);

                                    }
                                }
                            }
                        });

                    }
                }
                break;
            case R.id.video_ads_giftbox:
                long currentTime2 = Calendar.getInstance().getTimeInMillis();
                // Same one-second gap and isRefreshing gate as the advertisement image, but
                // checked together, so lastClickTime changes only when the tap is accepted.
                if (currentTime2 - lastClickTime > MIN_CLICK_DELAY_TIME && !isRefreshing) {
                    lastClickTime = currentTime2;
                    Map<String, String> pramsMap = new HashMap<String, String>();
                    pramsMap.put("name", avTheme.getString("title"));
                    MobclickAgent.onEvent(VideoActivityNew.this, "video_ads", pramsMap);
                    String bbsUrl = avTheme.getString("bbsUrl");
                    // Opens the theme's forum page only for a non-empty bbsUrl; otherwise a toast
                    // says there is nothing yet.
                    if (bbsUrl != null && !bbsUrl.equals("")) {
                        Intent intent = new Intent(VideoActivityNew.this, BBSActivity.class);
                        intent.putExtra("url", bbsUrl);
                        intent.putExtra("isFromHome", false);
                        startActivity(intent);
                    } else {
                        Utils.toast("暂无帖子资源，敬请期待");
                    }
                }
                break;
            case R.id.postsview_inputbanner:
                if (AppUtils.checkNetWork()) {
                    AVUser currentUser = AVUser.getCurrentUser();
                    if (currentUser == null) {
                        showloginDialog("还没有登录，登录后可以评论 ^-^!");
                    } else {
                        PostsInputDialog inputDialog = new PostsInputDialog(this, new PostsInputDialog.PostsDialogListener() {
                            @Override
                            public void refreshActivity(Object object) {
                                // The dialog passes the typed text as a String. The new post links
                                // the text, the video and the current user.
                                String msg = (String) object;
                                AVVideoPost videoPosts = new AVVideoPost();
                                videoPosts.put("context", msg);
                                videoPosts.put("videoId", currentVideo);
                                videoPosts.put("userId", AVUser.getCurrentUser());
                                VideoService.postVideoPosts(currentVideo, videoPosts, new SaveCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        // A failed save only prints the stack trace, and the list
                                        // stays as it was.
                                        if (e != null) {
                                            e.printStackTrace();
                                        } else {
                                            Debug.print("发帖成功");

                                            Map<String, String> pramsMap = new HashMap<String, String>();

                                            pramsMap.put("openClassName", currentVideo.getString("name"));
                                            MobclickAgent.onEvent(VideoActivityNew.this, "video_comment_name", pramsMap);

                                            mPullRefreshListView.setVisibility(View.VISIBLE);
                                            no_post_textview.setVisibility(View.INVISIBLE);
                                            Toast.makeText(VideoActivityNew.this, "发帖成功", Toast.LENGTH_LONG).show();
                                            // Clearing before fetching the hot posts again lets
                                            // their event rebuild the list from the start, then
                                            // chain to the next page and a new post count.
                                            mListItems.clear();
                                            VideoService.getVideoPostsTOPHOT(currentVideo);
                                        }
                                        mDialog.dismiss();
                                    }
                                });
                                // Shown right after the save is started and dismissed in the save
                                // callback above.
                                mDialog = showWaitingDialog();
                                mDialog.show();
                            }
                        });
                        inputDialog.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Login prompt whose positive button opens the login screen and whose negative button only
     * closes the dialog.
     */
    public void showloginDialog(String text) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("登录提示")
                .setMessage(text)
                .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EntryLoginActivity.goLoginActivity(VideoActivityNew.this);
                    }
                })
                .setNegativeButton("下次吧", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    public Dialog showWaitingDialog() {
        return new ViewDetailLoadingDialog(this, "请稍候...");
    }

    /**
     * Sends the state from before the tap. Only on success are the flag and drawable flipped, and
     * the number is updated from updateLikeNum; a negative result leaves the old text in place.
     */
    private void likeit() {
        UserService.setLikeOrDislikeThisVideo(currentVideo, islikeThisVideo, new SaveCallback() {
            @Override
            public void done(AVException e) {
                Debug.print("save likeit in background done!");
                if (e == null) {
                    if (islikeThisVideo) {
                        islikeThisVideo = false;
                        likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_normal), null, null, null);
                    } else {
                        islikeThisVideo = true;
                        likeBtn.setCompoundDrawablesWithIntrinsicBounds(App.ctx.getResources().getDrawable(R.drawable.current_video_zan_pressed), null, null, null);
                    }
                    if (currentVideo != null) {
                        int curLikeNum = VideoService.updateLikeNum(currentVideo, islikeThisVideo);
                        if (curLikeNum >= 0) {
                            likeBtn.setText(getNumberStr(curLikeNum));
                        }
                    }
                } else {
                    // On failure the flag, drawable and count are left unchanged, so the button
                    // still matches the last saved state.
                    Debug.e(CurrentVideoFragment.class.getName(), e.toString());
                }
            }
        });
    }

    /**
     * Receives the binder once bindService connects, then starts playback and records the view
     * analytics events.
     */
    class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            myBinder = ((VideoPlayControlService.MyBinder) service);
            // Marks the binder resumed with a surface present before play, because the surface
            // already exists when the bind was made from surfaceCreated.
            myBinder.setIsResume(true);
            myBinder.setIsSurfaceCreate(true);
            // Plays the url read in onCreate on the holder stored by addSurfaceCallback;
            // currentVideo must not be null here.
            myBinder.play(url, surfaceHolder, currentVideo.getString("name"));
            Map<String, String> pramsMap = new HashMap<String, String>();
            pramsMap.put("openClassName", currentVideo.getString("name"));
            MobclickAgent.onEvent(VideoActivityNew.this, "video_view_name", pramsMap);
            MobclickAgent.onEvent(VideoActivityNew.this, "videoall_click");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is always consumed here, so super is never called for it. In full screen it
        // requests portrait and restores the layout at once instead of leaving the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFullScreen) {
                OpenCourseActivity.goOpenCourseActivity(VideoActivityNew.this, avTheme, currentVideo);
                finish();
            } else {
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                deFullScreen();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Reads the orientation from the resources rather than from newConfig, and posts the matching
     * layout message 100 ms later through the handler.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Debug.d("onConfigurationChanged");
        if (VideoActivityNew.this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            Timer timer1 = new Timer();
            timer1.schedule(new TimerTask() {
                @Override
                public void run() {
                    addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
                    this.cancel();
                }
            }, 100);

        } else if (VideoActivityNew.this.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            Timer timer3 = new Timer();
            timer3.schedule(new TimerTask() {
                @Override
                public void run() {
                    addEvent(VideoMessage.MSG_PORTRAIT_DEFUSCREEN);
                    this.cancel();
                }
            }, 100);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        // Passes permission results to the grant library's manager, which notifies whoever
        // requested them; super is not called.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
