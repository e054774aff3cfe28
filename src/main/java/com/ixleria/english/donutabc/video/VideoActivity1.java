/*
 * Plays a numbered series of video chapters on a SurfaceView through a MediaPlayer, with play and
 * pause, seeking by dragging or swiping, volume swipes, fullscreen, chapter switching, a chapter
 * list and downloading of the current chapter. onCreate builds the view tree, restores each
 * chapter's last position from a database table and calls initPlayer. The player's listeners and
 * mHandler then carry a chapter forward: onPrepared sets the seek bar range, MSG_INIT_VIDEOBAR
 * attaches the surface and seeks to the saved position, and onSeekComplete starts playback while
 * mbStart is set. Chapter URLs arrive as VideoPageEvents after VideoService.getVideoTable and fill
 * the static mSource array and the chapter list. Positions are written back to the table in
 * onPause and onDestroy.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVFile;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.entity.avobject.AVVideoPost;
import com.ixleria.english.donutabc.service.VideoService;
import com.ixleria.english.donutabc.service.event.VideoPageEvent;
import com.ixleria.english.donutabc.util.Debug;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most playback state is static (player state, current chapter, positions, sources, screen
 * metrics), so it belongs to the class rather than to one activity instance and is visible through
 * mSelf.
 */
public class VideoActivity1 extends Activity {
    /**
     * mAppType picks the variant: the game version keeps one chapter, hides the chapter grid and
     * forces landscape in onResume; the soft version cycles through DESIGN_CHAPTER_NUMBER
     * chapters.
     */
    public static final int APP_TYPE_GAME_VERSION = 0;
    public static final int APP_TYPE_SOFT_VERSION = 1;
    public static int mAppType = APP_TYPE_SOFT_VERSION;

    /**
     * Both layouts are created in loadParameters and stacked in one root; mMainLayout receives the
     * video_view layout, and mTopLayout, added second and so drawn above it, receives the chapter
     * list while that list is open.
     */
    public RelativeLayout mMainLayout;
    public RelativeLayout mTopLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy; onEventMainThread is the method it
     * calls back.
     */
    private EventBus eventBus = EventBus.getDefault();

    private SurfaceView m_video_view;
    private SurfaceHolder m_video_holder;
    /**
     * Its maximum is set to the duration in onPrepared, so its progress values are positions in
     * milliseconds.
     */
    private SeekBar m_video_bar = null;//可拖动进度条
    private SeekBar m_video_voice = null;//可拖动声音
    private Button m_btn_play = null;
    private Button m_btn_voice = null;
    private Button m_btn_fullscreen = null;
    private Button m_btn_back = null;
    private Button m_btn_share = null;
    private Button m_btn_download = null;
    private Button m_btn_video_back = null;

    /**
     * The params of the video view and the four layout sections below are captured once in
     * onCreate; fullScreen swaps in new params, and the video back button or the back key
     * reapplies these saved objects to undo it.
     */
    private RelativeLayout.LayoutParams m_video_view_params = null;
    private TextView m_video_time = null;
    private TextView m_voice_num = null;
    private RelativeLayout m_video_top_layout = null;
    private RelativeLayout m_video_bottom_layout = null;
    private RelativeLayout m_video_center_layout = null;
    private RelativeLayout m_video_center_bottom_layout = null;
    private RelativeLayout.LayoutParams m_video_top_params = null;
    private RelativeLayout.LayoutParams m_video_bottom_params = null;
    private RelativeLayout.LayoutParams m_video_center_params = null;
    private RelativeLayout.LayoutParams m_video_center_bottom_params = null;
    private GridView m_video_chapter_gv = null;
    /**
     * Stays null until MSG_TO_LIST creates it together with mDataAdapter, so video events that
     * arrive earlier fill only mSource.
     */
    private List<ChapterItemData> mData = null;
    public ChapterViewListAdapter mDataAdapter = null;
    /**
     * Its width is scaled in onCreate in proportion to mCapacity out of DESIGN_CHAPTER_NUMBER.
     */
    private LinearLayout m_video_chapter_layout = null;

    /**
     * Set by setScreenPara from the shorter of the screen's ratios to a 1024 by 768 layout.
     */
    public static float SCALE_REAL_X = 1.0f;
    public static float SCALE_REAL_Y = 1.0f;
    /**
     * mbSpecialDev, mRangeLeft, mRangeTop and mfDM are all derived in setScreenPara against a 480
     * by 320 baseline; mfDMDefault keeps the display density before mfDM may be replaced.
     */
    public static boolean mbSpecialDev;
    public static int mRangeLeft;
    public static int mRangeTop;
    public static float mfDM;
    public static float mfDMDefault;
    /**
     * Screen size with the longer side always in mTrueWidth, so fullScreen can use them as
     * landscape dimensions whatever the current orientation.
     */
    public static int mTrueWidth, mTrueHeight;

    // videoview的运用
    public static int m_playerState = 0;
    /**
     * In this file NOTPREPARED is set by playChapter while a new chapter prepares, PREPARED by
     * onPrepared and READYTOPLAY by MSG_INIT_VIDEOBAR; the progress timer, surfaceCreated,
     * startPlayer, onPause and onResume all skip the player while it is NOTPREPARED.
     */
    public static final int PLAYER_STATE_NULL = 0;
    public static final int PLAYER_STATE_NOTPREPARED = 1;
    public static final int PLAYER_STATE_PREPARED = 2;
    public static final int PLAYER_STATE_READYTOPLAY = 3;
    public static final int PLAYER_STATE_STARTED = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_COMPELETE = 6;

    /**
     * A new timer is made by each initPlayer call after cancelling the old one, so only one
     * progress task runs at a time; onDestroy cancels it.
     */
    private Timer m_Timer;
    private TimerTask m_TimerTask;

    public static final int CAMERA_WIDTH = 800;
    public static final int CAMERA_HEIGHT = 480;
    /**
     * Set in loadParameters before anything else reads it.
     */
    public static VideoActivity1 mSelf;
    /**
     * Touch-down coordinates; SlideEvent measures each move and release against them.
     */
    public static float mViewSlideX, mViewSlideY;
    /**
     * Duration in milliseconds, read from the player in MSG_INIT_VIDEOBAR and used as the right
     * half of the time text.
     */
    public static int mVideoTime = 0;

    /**
     * Replaced for every chapter; playChapter and onDestroy reset and release the old instance.
     */
    private MediaPlayer m_player = null;
    private AudioManager am = null;
    /**
     * Highest index of the music stream; volume seek bar progress is scaled onto 0..maxVolume.
     */
    private int maxVolume = 0;

    private RelativeLayout m_chapter_root_layout = null;
    private RelativeLayout m_chapter_top_layout = null;
    private RelativeLayout m_chapter_center_layout = null;
    private RelativeLayout m_chapter_bottom_layout = null;
    private Button m_btn_chapter_back = null;
    private Button m_btn_management = null;
    private Button m_btn_clear = null;
    private Button m_btn_delete = null;
    private ListView m_lv_chapter = null;

    /**
     * isChanging stops the progress timer from moving the thumb while the user drags; it is
     * cleared only through MSG_CHANGING_FALSE, and only when isTrackingCauseSeekTo shows the
     * change came from a drag.
     */
    private boolean isChanging = false;
    private boolean isTrackingCauseSeekTo = false;

    /**
     * Handshake between the start and stop tracking callbacks: the seek after a drag runs in
     * onStopTrackingTouch unless onStartTrackingTouch is still in progress, in which case
     * onStartTrackingTouch finishes it.
     */
    private boolean isStartTrackingTouch = false;
    private boolean isStopTrackingTouch = false;

    /**
     * True while the player is paused by the user, by a drag or by onPause; the timer and touch
     * handlers treat a paused player like a playing one.
     */
    private boolean isPaused = false;
    private boolean beforePaused = false;

    /**
     * Allows one swipe action per touch: set on ACTION_DOWN and cleared after the first move that
     * passes the 30 pixel threshold.
     */
    private boolean isSlideQuickMove = false;
    private boolean isFullScreen = false;
    /**
     * MSG_INIT_VIDEOBAR needs both a surface and a prepared player; onPrepared posts it only when
     * this is true, and surfaceCreated posts it when the player is not preparing, so either order
     * of the two callbacks leads to one init.
     */
    private boolean isSurfaceCreated = false;

    /**
     * DESIGN_CHAPTER_NUMBER is the soft version's chapter count and the divisor for the chapter
     * layout width; MAX_CHAPTER_NUM sizes mLastPlay and mSource.
     */
    public static final int DESIGN_CHAPTER_NUMBER = 10;
    public static final int MAX_CHAPTER_NUM = 100;
    /**
     * Chapters are numbered from 1; every array lookup uses mCurrChapter - 1.
     */
    public static int mCurrChapter = 0;
    public Context mContext = null;
    /**
     * Last playback position of each chapter, in milliseconds (the seek bar's max is the
     * duration). Its length is MAX_CHAPTER_NUM, indexed by chapter - 1; the first mCapacity are stored.
     */
    public static int[] mLastPlay = null;
    /**
     * Number of chapters that are stored in the table and cycled through: 1 for the game version,
     * DESIGN_CHAPTER_NUMBER for the soft version; getNextChapter divides by it, so it has to be
     * set before any chapter completes.
     */
    public static int mCapacity = 0;

    /**
     * mProcess and mbStart carry initPlayer's arguments from onPrepared to the seek in
     * MSG_INIT_VIDEOBAR and to the start in onSeekComplete.
     */
    public static int mProcess = 0;
    public static boolean mbStart = false;
    public static boolean mbBuffer = false;

    private int mVideoSize = 0;
    /**
     * Flipped by the management button; the list adapter is refreshed after each flip.
     */
    public boolean mbDisplayDelete = false;
    /**
     * Remote URL per chapter at index order - 1, filled by onVideoEvent; an entry stays null until
     * its video arrives, and chapter 1 plays from a bundled raw resource instead.
     */
    public static final String[] mSource = new String[MAX_CHAPTER_NUM];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it sets mSelf, mContext and mMainLayout, which the inflate call uses,
        // and it requests the no-title feature, which Android accepts only before content is set.
        loadParameters();
        LayoutInflater.from(mSelf.mContext).inflate(R.layout.video_view, mSelf.mMainLayout);
        eventBus.register(this);

        m_btn_play = (Button) findViewById(R.id.btn_play);
        m_btn_voice = (Button) findViewById(R.id.btn_voice);
        m_btn_fullscreen = (Button) findViewById(R.id.btn_fullscreen);
        m_btn_back = (Button) findViewById(R.id.video_btn_back);
        m_btn_share = (Button) findViewById(R.id.video_btn_share);
        m_btn_download = (Button) findViewById(R.id.btn_download);
        m_btn_video_back = (Button) findViewById(R.id.video_back_btn);
        m_btn_play.setOnClickListener(new ClickEvent());
        // Play is enabled later by MSG_INIT_VIDEOBAR, and fullscreen by startPlayer.
        m_btn_play.setEnabled(false);
        m_btn_voice.setOnClickListener(new ClickEvent());
        m_btn_fullscreen.setOnClickListener(new ClickEvent());
        m_btn_fullscreen.setEnabled(false);
        m_btn_back.setOnClickListener(new ClickEvent());
        m_btn_share.setOnClickListener(new ClickEvent());
        m_btn_download.setOnClickListener(new ClickEvent());
        m_btn_video_back.setOnClickListener(new ClickEvent());

        m_video_bar = (SeekBar) findViewById(R.id.videobar);
        m_video_bar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        // Stays disabled until startPlayer runs; click and touch handlers read a disabled bar as
        // not started yet, and the progress timer skips it.
        m_video_bar.setEnabled(false);

        m_video_voice = (SeekBar) findViewById(R.id.voicebar);
        m_video_voice.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        m_video_view = (SurfaceView) findViewById(R.id.videoview);
        m_video_view.setOnTouchListener(new SlideEvent());
        m_video_view.setEnabled(true);
        m_video_holder = m_video_view.getHolder();
        m_video_holder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder sHolder, int format, int width, int height) {

            }

            @Override
            public void surfaceCreated(SurfaceHolder sHolder) {
                isSurfaceCreated = true;
                // A surface that appears after the player is ready triggers the init here; while a
                // chapter is still preparing, onPrepared does it instead.
                if (getPlayerState() != PLAYER_STATE_NOTPREPARED)
                    addEvent(VideoMessage.MSG_INIT_VIDEOBAR);
                // Needed when the surface is recreated for a player that already exists.
                if (m_player != null)
                    m_player.setDisplay(sHolder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder sHolder) {

            }
        });
        m_video_holder.setSizeFromLayout();
        // Push buffers are the surface type older Android versions require for MediaPlayer output;
        // later versions set it themselves.
        m_video_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Captured before any orientation or fullscreen change so the originals can be reapplied.
        m_video_view_params = (RelativeLayout.LayoutParams) m_video_view.getLayoutParams();
        m_video_top_layout = (RelativeLayout) findViewById(R.id.video_top_layout);
        m_video_top_params = (RelativeLayout.LayoutParams) m_video_top_layout.getLayoutParams();
        m_video_bottom_layout = (RelativeLayout) findViewById(R.id.video_bottom_layout);
        m_video_bottom_params = (RelativeLayout.LayoutParams) m_video_bottom_layout.getLayoutParams();
        m_video_center_layout = (RelativeLayout) findViewById(R.id.video_center_layout);
        m_video_center_params = (RelativeLayout.LayoutParams) m_video_center_layout.getLayoutParams();
        m_video_center_bottom_layout = (RelativeLayout) findViewById(R.id.video_center_bottom_layout);
        m_video_center_bottom_params = (RelativeLayout.LayoutParams) m_video_center_bottom_layout.getLayoutParams();

        m_video_chapter_gv = (GridView) findViewById(R.id.video_chapter_gv);
        m_video_chapter_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ChapterViewListAdapter adapter = (ChapterViewListAdapter) arg0.getAdapter();
                ChapterItemData data = adapter.getItem(arg2);
                // Grid items hold the chapter number as their description text, so that text has
                // to parse as an integer. The current position is saved before switching; tapping
                // the chapter already playing only saves it.
                int nChapter = Integer.parseInt(data.getDescripte());
                mLastPlay[mCurrChapter - 1] = m_video_bar.getProgress();
                if (mCurrChapter != nChapter) {
                    mCurrChapter = nChapter;
                    playChapter(nChapter, mLastPlay[nChapter - 1]);
                }
            }
        });

        // Any other mAppType leaves mCapacity at its previous value.
        if (mAppType == APP_TYPE_GAME_VERSION)
            mCapacity = 1;
        else if (mAppType == APP_TYPE_SOFT_VERSION)
            mCapacity = DESIGN_CHAPTER_NUMBER;

        m_video_time = (TextView) findViewById(R.id.video_txt_time);
        m_voice_num = (TextView) findViewById(R.id.video_voice_num);
        m_video_chapter_layout = (LinearLayout) findViewById(R.id.video_chapter_layout);
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) m_video_chapter_layout.getLayoutParams();
        // Dividing before multiplying truncates first: a designed width of 505 becomes 50 per
        // chapter, so 50 in the game version and 500 in the soft version.
        fl.width /= DESIGN_CHAPTER_NUMBER;
        fl.width *= mCapacity;
        m_video_chapter_layout.setLayoutParams(fl);
        if (mAppType == APP_TYPE_GAME_VERSION)//隐藏章节选择
        {
            Debug.print("hide gv!");
            m_video_chapter_gv.setVisibility(View.GONE);
        }

        // A fresh zeroed array on every create; the database loop below overwrites the stored
        // chapters.
        mLastPlay = new int[MAX_CHAPTER_NUM];
        int i = 0;
        for (i = 0; i < mLastPlay.length; ++i)
            mLastPlay[i] = 0;
        mCurrChapter = 1;

        DBManager.initDBContext(mContext);
        DBManager.OpenConnection();
        // When createResult is true, one row per chapter is inserted with ids 1..mCapacity and
        // position 0, so the update in recordProcess always has a row to change.
        boolean createResult = DBManager.createTable("lastplay_table", new String[]{"id", "playprocess"});
        if (createResult) {
            int j = 0;
            for (j = 0; j < mCapacity; ++j) {
                DBManager.insertTableData("lastplay_table", new String[]{"id", "playprocess"}, new String[]{"" + (j + 1), "" + 0}, false);
            }
        }

        //恢复上次播放进度
        for (i = 0; i < mCapacity; ++i) {
            // A missing or empty result leaves that chapter at 0; a stored value that is not an
            // integer makes parseInt throw.
            List<String[]> queryResult = DBManager.loadTableData("lastplay_table", new String[]{"playprocess"}, new String[]{"id"}, new String[]{"" + (i + 1)});
            if (queryResult != null && queryResult.size() != 0) {
                Debug.print("id:" + (i + 1) + "result:");
                Debug.print("result size: " + queryResult.size());
                Debug.print("result0 size: " + queryResult.get(0).length);
                Debug.print("result00 value: " + queryResult.get(0)[0]);
                mLastPlay[i] = Integer.parseInt(queryResult.get(0)[0]);
            }
        }
        // Playback always opens on chapter 1 at its saved position, and bStart true makes it start
        // by itself once the first seek completes.
        initPlayer(mCurrChapter, mLastPlay[mCurrChapter - 1], true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The requested orientation was just set to portrait, so this branch runs; the
        // configuration check below may call setPortraitParams a second time.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setPortraitParams();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortraitParams();
        }

        // The answer comes back as a type 1 VideoPageEvent, which onVideoEvent turns into mSource
        // entries.
        VideoService.getVideoTable();
    }

    /**
     * EventBus calls this on the main thread; type 1 carries videos and type 4 carries posts, and
     * other types are ignored.
     */
    public void onEventMainThread(VideoPageEvent event) {
        Debug.print("onEventMainThread!");
        int type = event.getType();
        List<AVVideo> list;
        switch (type) {
            case 1:
                Debug.print("video event!");
                list = event.getList();
                onVideoEvent(list);
                break;
            case 4:
                List<AVVideoPost> videoPostList = event.getList();
                onPostsEvent(videoPostList);
                break;
        }
    }

    private void onPostsEvent(List<AVVideoPost> postsList) {

    }

    private void onVideoEvent(List<AVVideo> videoList) {
        // Each video's order field gives its chapter, which must lie in 1..MAX_CHAPTER_NUM to
        // index mSource.
        mVideoSize = videoList.size();
        for (int i = 0; i < videoList.size(); i++) {
            AVFile videoFile = videoList.get(i).getAVFile("video_path");
            mSource[videoList.get(i).getInt("order") - 1] = videoFile.getUrl();

            // Local copies live under the external storage root at donut/download/ with the URL's
            // last path segment as file name, so ".../abc.mp4" maps to
            // "<storage>/donut/download/abc.mp4"; initPlayer and the download button build the
            // same path.
            String url = videoFile.getUrl().replace("HTTP", "http");
            url = url.substring(url.lastIndexOf("/") + 1);
            String path = Environment.getExternalStorageDirectory().getPath();
            path += "/donut/download/";
            path += url;
            File f = new File(path);
            Debug.print("filePath:" + path);
            // The size is shown in megabytes after dividing the byte count by 1024 twice, and the
            // downloaded flag comes from whether that local file exists.
            if(mData!=null)
                mData.add(new ChapterItemData(videoList.get(i).getInt("order"),"第" + videoList.get(i).getInt("order") + "集",
                        "文件大小:" + videoFile.getSize() / 1024 / 1024 + "M", (f.exists() ? "已下载" : "未下载")));
        }
        if (mDataAdapter != null) {
            mDataAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns six maps whose "name" values are "0" through "5", built independently of the real
     * chapters.
     */
    public List<Map<String, Object>> getChapterData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < 6; ++i) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("name", "" + i);
            list.add(map);
        }

        return list;
    }

    /**
     * Writes mLastPlay[0..mCapacity-1] into the rows with ids 1..mCapacity; the database must
     * still be open, which is why onDestroy calls this before DBManager.close.
     */
    public void recordProcess() {
        Debug.print("record process!!");
        for (int i = 0; i < mCapacity; ++i)
            DBManager.UpdateTableData("lastplay_table", new String[]{"playprocess"}, new String[]{"" + mLastPlay[i]}, new String[]{"id"}, new String[]{"" + (i + 1)});
    }

    /**
     * Chapter 1 uses MediaPlayer.create on a raw resource, which prepares during the call; every
     * other chapter gets a new player that reads the local download when it exists, otherwise
     * streams mSource, and prepares asynchronously so onPrepared fires later. An IOException is
     * only logged, and the listeners and the timer are still installed.
     */
    public void initPlayer(int chapter, final int process, final boolean bStart) {
        Debug.print("CurrChapter:" + chapter);
        Debug.print("CurrProcess:" + process);

        if (chapter == 1)//介绍视频
            m_player = MediaPlayer.create(VideoActivity1.this, R.raw.vadio_introduce);
        else {
            String url = mSource[chapter - 1].replace("HTTP", "http");
            url = url.substring(url.lastIndexOf("/") + 1);
            String path = Environment.getExternalStorageDirectory().getPath();
            path += "/donut/download/";
            path += url;
            File f = new File(path);
            Debug.print("filePath:" + path);
            m_player = new MediaPlayer();
            try {
                if (f.exists())//若该视频存在
                    m_player.setDataSource(VideoActivity1.this, Uri.parse(path));
                else
                    m_player.setDataSource(VideoActivity1.this, Uri.parse(mSource[chapter - 1]));
                m_player.prepareAsync();
            } catch (IOException e) {
                Debug.print("player source error: " + e.getMessage());
            }
        }

        // After a chapter ends its saved position goes back to 0, controls are disabled, and two
        // seconds later message 3 moves on. In the game version mCapacity is 1, so getNextChapter
        // returns 1 and the same chapter plays again.
        m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                //video 播放结束后应继续下一集
                //未 播放结束后应重新播放
                if (mAppType == APP_TYPE_GAME_VERSION) {
                    Debug.print("play end!");
                    Toast.makeText(VideoActivity1.this, "已播放完毕，准备重新播放！", 1000).show();
                } else if (mAppType == APP_TYPE_SOFT_VERSION) {
                    Debug.print("next play!");
                    Toast.makeText(VideoActivity1.this, "第" + mCurrChapter + "集结束，不要走开，接下来马上播放第" + getNextChapter() + "集！", 1000).show();
                }

                Debug.print("player oncompletion!");
                mLastPlay[mCurrChapter - 1] = 0;

                m_video_bar.setEnabled(false);
                m_btn_fullscreen.setEnabled(false);
                m_btn_play.setEnabled(false);

                Timer waitingTimer = new Timer();
                waitingTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Message id 3 is the next-chapter case in mHandler.
                        addEvent(3);
                        cancel();
                    }
                }, 2000);

            }
        });

        m_player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
                // Fixes the surface buffer to the video's pixel size; the display is reattached
                // only once playback has started or is paused.
                m_video_holder.setFixedSize(width, height);

                if (m_video_bar.isEnabled() && (player.isPlaying() || isPaused)) {
                    player.setDisplay(m_video_holder);
                }
            }
        });

        m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                Debug.print("player prepared!");

                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Left and right channels are both set to half of the stream volume.
                player.setVolume(0.5F, 0.5F);

                Debug.print("surfacecreate:" + isSurfaceCreated);
                // process and bStart are kept for the later seek and start, since those run in
                // other callbacks.
                mProcess = process;
                mbStart = bStart;
                // With the maximum equal to the duration, progress is in milliseconds, matching
                // seekTo and getCurrentPosition.
                m_video_bar.setMax(m_player.getDuration());
                m_video_bar.setProgress(process);
                player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer player, int percent) {
                        Debug.print("buffer percent:" + percent);
                        // The percentage becomes a position: 40 percent of a 120000 ms video gives
                        // 48000.
                        m_video_bar.setSecondaryProgress((int) (0.01f * percent * player.getDuration()));
                    }
                });

                // The message is queued, so it is handled on the main thread after the state below
                // is already PREPARED.
                if (isSurfaceCreated)
                    addEvent(VideoMessage.MSG_INIT_VIDEOBAR);

                setPlayerState(PLAYER_STATE_PREPARED);
            }
        });

        m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {

                return false;
            }
        });

        // The first seek after prepare starts playback because mbStart is set; a finished drag
        // sets mbStart too, so it resumes playback after seeking. Once playing, the drag lock on
        // the timer is released.
        m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                Debug.print("player seek complete: " + m_player.getCurrentPosition());
                if (mbStart == true) {
                    mbStart = false;
                    startPlayer(mProcess);
                }
                if (m_player != null && m_player.isPlaying()) {
                    addEvent(VideoMessage.MSG_CHANGING_FALSE);
                }
            }
        });

        // Cancelling the old timer stops the previous chapter's progress task before a new one
        // begins.
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = new Timer();
        } else
            m_Timer = new Timer();
        // Every 100 ms the bar follows the player, except while the user drags, while a chapter
        // prepares, before the first start, or when the player is stopped without being paused.
        m_TimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isChanging == true) ;
                else if (getPlayerState() == PLAYER_STATE_NOTPREPARED) ;
                else if (m_video_bar.isEnabled() == false) ;
                else if (m_player.isPlaying() || isPaused) {
                    if (m_video_bar != null && m_player != null) {
                        m_video_bar.setProgress(m_player.getCurrentPosition());
                    }
                } else ;
            }
        };
        m_Timer.schedule(m_TimerTask, 0, 100);
    }

    /**
     * Starts from wherever the earlier seekTo left the player, enabling the seek bar and
     * fullscreen button and clearing the paused flag.
     */
    public void startPlayer(int process) {
        // A chapter still preparing asynchronously cannot be started yet; onSeekComplete starts it.
        if (getPlayerState() == PLAYER_STATE_NOTPREPARED)
            return;
        m_video_bar.setEnabled(true);
        m_btn_fullscreen.setEnabled(true);
        Debug.print("player position: " + m_player.getCurrentPosition());
        isPaused = false;
        m_player.start();
    }

    /**
     * The NOTPREPARED state is set before the old player is reset and released, so the timer and
     * surface callback ignore it while initPlayer builds its replacement; nothing happens if no
     * player exists yet.
     */
    public void playChapter(int chapter, int process) {
        if (m_player != null) {
            setPlayerState(PLAYER_STATE_NOTPREPARED);
            m_player.reset();
            m_player.release();
            initPlayer(chapter, process, true);
        }
    }

    /**
     * Static, so it is shared by every instance and by code holding no instance.
     */
    public static void setPlayerState(int state) {
        m_playerState = state;
    }

    public static int getPlayerState() {
        return m_playerState;
    }

    /**
     * Wraps after mCapacity: with 10 chapters, chapter 3 gives 4 and chapter 10 gives 1; with 1
     * chapter it always gives 1.
     */
    public int getNextChapter() {
        int maxChapter = mCapacity;
        return (mCurrChapter % maxChapter) + 1;
    }

    /**
     * Posts the id to mHandler, so timer threads can request work that then runs on the thread
     * that created the handler.
     */
    public void addEvent(int eventID) {
        Message msg = new Message();
        msg.what = eventID;
        mHandler.sendMessage(msg);
    }

    /**
     * Same as above, with a Bundle attached to the message.
     */
    public void addEvent(int eventID, Bundle data) {
        Message msg = new Message();
        msg.what = eventID;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Created when the activity is constructed on the main thread, so each case runs there and may
     * touch views.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VideoMessage.MSG_HIDE_VOICE_BAR://隐藏音量条
                {
                    Debug.print("msg_hide_gone!");
                    m_video_voice.setVisibility(View.INVISIBLE);
                    m_voice_num.setVisibility(View.INVISIBLE);
                    break;
                }
                case VideoMessage.MSG_SHOW_VOICE_BAR://显示音量条
                {
                    Debug.print("msg_show_gone!");
                    m_video_voice.setVisibility(View.VISIBLE);
                    m_voice_num.setVisibility(View.VISIBLE);
                    break;
                }
                // Attaches the surface, shows current and total time, enables the play button and
                // seeks to the saved position; onSeekComplete continues from there.
                case VideoMessage.MSG_INIT_VIDEOBAR://为视频设置载体
                {
                    m_player.setDisplay(m_video_holder);
                    mVideoTime = m_player.getDuration();
                    m_video_time.setText(Pub.getTime(m_player.getCurrentPosition()) + "/" +
                            Pub.getTime(m_player.getDuration()));
                    setPlayerState(PLAYER_STATE_READYTOPLAY);
                    m_btn_play.setEnabled(true);
                    m_player.seekTo(mProcess);
                    break;
                }
                // If the next chapter's URL has not arrived, playback falls back to chapter 1,
                // which uses the bundled resource; with chapters 1 to 4 known, chapter 4 is
                // followed by 1.
                case 3://正式播放下一章
                {
                    mCurrChapter = getNextChapter();
                    if (mSource[mCurrChapter - 1] == null)
                        mCurrChapter = 1;
                    playChapter(mCurrChapter, 0);
                    break;
                }
                // Posted 100 ms after the fullscreen button requests landscape, giving the
                // rotation time to begin.
                case VideoMessage.MSG_PORTRAIT_FULLSCREEN:
                {
                    fullScreen();
                    break;
                }
                // Only a drag sets isTrackingCauseSeekTo, so seeks from swipes leave isChanging as
                // it is.
                case VideoMessage.MSG_CHANGING_FALSE:
                {
                    if (isTrackingCauseSeekTo == true) {
                        isChanging = false;
                        isTrackingCauseSeekTo = false;
                    }
                    break;
                }
                // Hides the player, inflates the chapter list into mTopLayout, binds its buttons,
                // and creates a new empty mData and adapter, then asks for the video table so
                // onVideoEvent fills the list. The list is inflated again on each visit because
                // closing it removes every view from mTopLayout.
                case VideoMessage.MSG_TO_LIST: {
                    mbDisplayDelete = false;
                    mSelf.mMainLayout.setVisibility(View.GONE);
                    LayoutInflater.from(mSelf.mContext).inflate(R.layout.chapter_list, mSelf.mTopLayout);
                    m_chapter_root_layout = (RelativeLayout) findViewById(R.id.chapter_list_layout);
                    m_chapter_top_layout = (RelativeLayout) findViewById(R.id.chapter_top_layout);
                    m_chapter_center_layout = (RelativeLayout) findViewById(R.id.chapter_center_layout);
                    m_chapter_bottom_layout = (RelativeLayout) findViewById(R.id.chapter_bottom_layout);
                    m_btn_chapter_back = (Button) findViewById(R.id.chapter_btn_back);
                    m_btn_management = (Button) findViewById(R.id.chapter_btn_management);
                    m_btn_clear = (Button) findViewById(R.id.chapter_btn_clear);
                    m_btn_delete = (Button) findViewById(R.id.chapter_btn_delete);
                    m_btn_chapter_back.setOnClickListener(new ClickEvent());
                    m_btn_management.setOnClickListener(new ClickEvent());
                    m_btn_clear.setOnClickListener(new ClickEvent());
                    m_btn_delete.setOnClickListener(new ClickEvent());

                    m_lv_chapter = (ListView) findViewById(R.id.chapter_list_view);
                    // Saves the current position, switches only to a different chapter, then
                    // closes the list and shows the player again.
                    m_lv_chapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            ChapterViewListAdapter adapter = (ChapterViewListAdapter) arg0.getAdapter();
                            ChapterItemData data = adapter.getItem(arg2);
                            int nChapter = data.getChapter();
                            mLastPlay[mCurrChapter - 1] = m_video_bar.getProgress();
                            if (mCurrChapter != nChapter) {
                                mCurrChapter = nChapter;
                                playChapter(nChapter, mLastPlay[nChapter - 1]);
                            }
                            mSelf.mTopLayout.removeAllViews();
                            mSelf.mMainLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    mData = new ArrayList<ChapterItemData>();
                    mDataAdapter = new ChapterViewListAdapter(mSelf, mData, m_lv_chapter);
                    m_lv_chapter.setAdapter(mDataAdapter);
                    Debug.print("VideoService getVideoTable start!");
                    VideoService.getVideoTable();
                    Debug.print("VideoService getVideoTable end!");
                    break;
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void finish() {
        Debug.print("finish!");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Debug.print("onDestroy!");
        if (m_player != null) {
            m_player.reset();
            m_player.release();
            m_player = null;
        }
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = null;
        }
        recordProcess();
        DBManager.close();
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Debug.print("ssssonpause");
        // Stays true only when the player was not playing at pause time.
        beforePaused = true;

        // Setting isPaused lets onResume restart the video that was playing.
        if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED) {
            if (m_player.isPlaying() == true) {
                Debug.print("player pause");
                m_player.pause();
                isPaused = true;
                beforePaused = false;
            }
        }

        // The position is saved into the current chapter's slot and all stored chapters are
        // written.
        if (m_video_bar != null)
            mLastPlay[mCurrChapter - 1] = m_player.getCurrentPosition();
        recordProcess();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Debug.print("onresume");

        // The game version always runs in landscape.
        if (mAppType == APP_TYPE_GAME_VERSION) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (mAppType == APP_TYPE_SOFT_VERSION) {
        }
        // isPaused is also set when the user pauses, so any paused video restarts here, not only
        // one stopped by onPause.
        if (m_player != null && getPlayerState() != PLAYER_STATE_NOTPREPARED) {
            if (isPaused) {
                Debug.print("player resume");
                m_player.start();
                isPaused = false;
            }
        }

        super.onResume();
    }

    public void loadParameters() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen with no title; volume keys act on the music stream that the player uses.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        Debug.print("max volum:" + maxVolume);

        mSelf = this;
        mContext = this.getApplicationContext();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setScreenPara(dm.widthPixels, dm.heightPixels);
        mTrueWidth = dm.widthPixels;
        mTrueHeight = dm.heightPixels;
        // Stored landscape-first: a 720 by 1280 portrait display gives mTrueWidth 1280 and
        // mTrueHeight 720.
        if (mTrueHeight > mTrueWidth) {
            int tmp;
            tmp = mTrueWidth;
            mTrueWidth = mTrueHeight;
            mTrueHeight = tmp;
        }

        // The root holds mMainLayout and then mTopLayout; the later child draws on top, which lets
        // the chapter list cover the player.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        mMainLayout = new RelativeLayout(this);
        mTopLayout = new RelativeLayout(this);

        FrameLayout.LayoutParams relativeLayoutLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

        relativeLayout.addView(mMainLayout, createCommViewLayoutParams());
        relativeLayout.addView(mTopLayout, createCommViewLayoutParams());
        this.setContentView(relativeLayout, relativeLayoutLayoutParams);
    }

    /**
     * Wrap-content params placed at the bottom centre of the parent.
     */
    private RelativeLayout.LayoutParams createCommViewLayoutParams() {
        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return adViewLayoutParams;
    }

    /**
     * Measures the screen as landscape against a 480 by 320 baseline and sets the offsets and
     * scale factors. Only a density of 1 on a screen other than 480 by 320 counts as special.
     */
    public void setScreenPara(float width, float height) {
        //设定缺省高宽

        final float w0 = 480;
        final float h0 = 320;
        float mScreenW;
        float mScreenH;
        //设定适配的款式
        if (height > width) {
            mScreenW = (int) (height);
            mScreenH = (int) (width);
        } else {
            mScreenW = (int) (width);
            mScreenH = (int) (height);
        }

        final float w1 = mScreenW;
        final float h1 = mScreenH;

        mbSpecialDev = false;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mfDM = dm.density;
        mfDMDefault = mfDM;

        if (mfDM == 1) {
            if (w1 != 480.0f || h1 != 320)
                mbSpecialDev = true;
        } else if (mfDM == 1.5) {

        } else if (mfDM == 2) {

        }

        // Example: 800 by 480 at density 1 gives ratios 1.667 and 1.5, so mfDM becomes 1.5,
        // mRangeTop 0 and mRangeLeft (800 - 720) / 2 = 40; the scale is the smaller of 800/1024
        // and 480/768, which is 0.625.
        if (mbSpecialDev) {
            float fTmpW = w1 / w0;
            float fTmpH = h1 / h0;

            if (fTmpW < fTmpH) {
                mfDM = fTmpW;
                mRangeLeft = (int) (mfDM * w0 - w1) / 2;
                mRangeTop = (int) (h1 - mfDM * h0) / 2;
            } else {
                mfDM = fTmpH;
                mRangeTop = (int) (mfDM * h0 - h1) / 2;
                mRangeLeft = (int) (w1 - mfDM * w0) / 2;
            }

            //统一设置缩放率
            float SCALEX = w1 / 1024f;
            float SCALEY = h1 / 768f;
            float SCALE;

            if (SCALEX > SCALEY) SCALE = SCALEY;
            else SCALE = SCALEX;

            SCALE_REAL_X = SCALE;
            SCALE_REAL_Y = SCALE;

        } else {
            // Example: 1280 by 720 at density 2 gives ratios 2.667 and 2.25, so mRangeTop is 0 and
            // mRangeLeft is (1280 - 960) / 2 = 160; the scale is min(1.25, 0.9375) times 1.1,
            // which is 1.03125.
            float fTmpW = w1 / w0;
            float fTmpH = h1 / h0;
            if (fTmpW < fTmpH) {
                mRangeLeft = 0;
                mRangeTop = (int) (h1 - mfDM * h0) / 2;
            } else if (fTmpW > fTmpH) {
                mRangeTop = 0;
                mRangeLeft = (int) (w1 - mfDM * w0) / 2;
            } else {
                mRangeTop = 0;
                mRangeLeft = 0;
            }

            float SCALEX = w1 / 1024f;
            float SCALEY = h1 / 768f;
            float SCALE;
            if (SCALEX > SCALEY) SCALE = SCALEY;
            else SCALE = SCALEX;

            // Smaller screens get a larger boost: widths up to 480 use 1.7, widths below 1000 use
            // 1.4, and the rest use 1.1.
            if (w1 <= 480) SCALE *= 1.7f;
            else if (w1 > 480 && w1 < 1000) SCALE *= 1.4f;
            else SCALE *= 1.1f;

            SCALE_REAL_X = SCALE;
            SCALE_REAL_Y = SCALE;
        }
    }

    /**
     * Serves both seek bars, telling them apart by identity.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == m_video_bar) {
                // Runs for the timer's updates as well as for user drags, so the time text follows
                // playback.
                m_video_time.setText(Pub.getTime(progress) + "/" + Pub.getTime(mVideoTime));
            } else if (seekBar == m_video_voice) {
                // Progress is scaled onto the stream's range with integer division: progress 50 of
                // 100 with a maximum volume of 15 gives 7. It also runs when swipes set the bar
                // from code.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * progress / m_video_voice.getMax(), AudioManager.FLAG_PLAY_SOUND);
                m_voice_num.setText("" + progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == m_video_bar) {
                Debug.print("is start tracking touch!");

                isStartTrackingTouch = true;
                isChanging = true;
                isTrackingCauseSeekTo = true;
                if (m_player.isPlaying() == true) {
                    m_player.pause();
                    isPaused = true;
                    Debug.print("player paused!");
                }
                isStartTrackingTouch = false;
                if (isStopTrackingTouch == true) {
                    isStopTrackingTouch = false;
                    m_video_time.setText(Pub.getTime(seekBar.getProgress()) + "/" +
                            Pub.getTime(mVideoTime));
                    if (isPaused == true) {
                        isPaused = false;
                        mbStart = true;
                        m_player.seekTo(seekBar.getProgress());

                        Debug.print("player seek!");
                    }
                }
            } else if (seekBar == m_video_voice) {

            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A drag that paused the player, or a player that was already paused, seeks to the
            // thumb and lets onSeekComplete resume it because mbStart is set.
            if (seekBar == m_video_bar) {
                Debug.print("is stop tracking touch!");
                isStopTrackingTouch = true;
                if (isStartTrackingTouch == false) {
                    isStopTrackingTouch = false;
                    m_video_time.setText(Pub.getTime(seekBar.getProgress()) + "/" + Pub.getTime(mVideoTime));
                    if (isPaused == true) {
                        isPaused = false;
                        mbStart = true;
                        m_player.seekTo(seekBar.getProgress());

                        Debug.print("player seek!");
                    }
                }
            } else if (seekBar == m_video_voice) {
            }
        }
    }

    /**
     * Swipes seek or change volume, and taps toggle playback.
     */
    class SlideEvent implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Moves are handled only while a player is playing or paused; down and up are always
            // handled. Returns true in both cases, so the rest of the gesture is delivered.
            if ((m_player != null && (m_player.isPlaying() || isPaused)) || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        isSlideQuickMove = true;
                        mViewSlideX = event.getX();
                        mViewSlideY = event.getY();
                        Debug.print("action down:getx-" + mViewSlideX + "gety-" + mViewSlideY);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (isSlideQuickMove == true) {
                            float endViewSlideX = event.getX() - mViewSlideX;
                            float endViewSlideY = event.getY() - mViewSlideY;

                            // A horizontal move of more than 30 pixels that stays within 30 pixels
                            // vertically seeks by one twentieth of the duration, clamped to the
                            // ends: for a 600000 ms video that is a 30000 ms step. A diagonal move
                            // is consumed without acting.
                            if (endViewSlideX > 30) {
                                if (endViewSlideY < 30 && endViewSlideY > -30) {
                                    if (m_video_bar.getProgress() + m_video_bar.getMax() / 20 < m_video_bar.getMax())
                                        m_player.seekTo(m_video_bar.getProgress() + m_video_bar.getMax() / 20);
                                    else m_player.seekTo(m_video_bar.getMax());
                                } else ;
                                isSlideQuickMove = false;
                            } else if (endViewSlideX < -30) {
                                if (endViewSlideY < 30 && endViewSlideY > -30) {
                                    if (m_video_bar.getProgress() - m_video_bar.getMax() / 20 > 0)
                                        m_player.seekTo(m_video_bar.getProgress() - m_video_bar.getMax() / 20);
                                    else m_player.seekTo(0);
                                } else ;
                                isSlideQuickMove = false;
                            } else if (endViewSlideY > 30) {
                                if (m_video_voice.getProgress() - m_video_voice.getMax() / 20 > 0)
                                    m_video_voice.setProgress(m_video_voice.getProgress() - m_video_voice.getMax() / 20);
                                else m_video_voice.setProgress(0);
                                // A bar that was hidden is shown and hidden again one second
                                // later; a bar that is already showing stays until the voice
                                // button hides it.
                                if (m_video_voice.getVisibility() != View.VISIBLE) {
                                    m_video_voice.setVisibility(View.VISIBLE);
                                    m_voice_num.setVisibility(View.VISIBLE);
                                    Timer vidoeVoiceTimer = new Timer();
                                    vidoeVoiceTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            addEvent(VideoMessage.MSG_HIDE_VOICE_BAR);
                                            cancel();
                                        }
                                    }, 1000);
                                } else ;
                                isSlideQuickMove = false;
                            } else if (endViewSlideY < -30) {
                                if (m_video_voice.getProgress() + m_video_voice.getMax() / 20 < m_video_voice.getMax())
                                    m_video_voice.setProgress(m_video_voice.getProgress() + m_video_voice.getMax() / 20);
                                else m_video_voice.setProgress(m_video_voice.getMax());
                                if (m_video_voice.getVisibility() != View.VISIBLE) {
                                    m_video_voice.setVisibility(View.VISIBLE);
                                    m_voice_num.setVisibility(View.VISIBLE);
                                    Timer vidoeVoiceTimer = new Timer();
                                    vidoeVoiceTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            addEvent(VideoMessage.MSG_HIDE_VOICE_BAR);
                                            cancel();
                                        }
                                    }, 1000);
                                } else ;

                                isSlideQuickMove = false;
                            } else ;
                        } else ;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Both branches do the same: a release within 5 pixels of the touch-down
                        // point counts as a tap, which starts playback if it has not begun,
                        // otherwise pauses or resumes it.
                        if (isFullScreen) {
                            float endViewSlideX = event.getX() - mViewSlideX;
                            float endViewSlideY = event.getY() - mViewSlideY;
                            if (endViewSlideX > -5 && endViewSlideX < 5 && endViewSlideY > -5 && endViewSlideY < 5) {
                                if (m_video_bar.isEnabled() == false)//先开始播放
                                {
                                    startPlayer(mLastPlay[mCurrChapter - 1]);
                                } else if (m_player.isPlaying()) {
                                    m_player.pause();
                                    isPaused = true;
                                } else if (isPaused) {
                                    isPaused = false;
                                    m_player.start();
                                } else ;
                            }
                        } else {
                            float endViewSlideX = event.getX() - mViewSlideX;
                            float endViewSlideY = event.getY() - mViewSlideY;
                            Debug.print("action up:getx-" + event.getX() + "gety-" + event.getY());
                            if (endViewSlideX > -5 && endViewSlideX < 5 && endViewSlideY > -5 && endViewSlideY < 5) {
                                if (m_video_bar.isEnabled() == false) {
                                    startPlayer(mLastPlay[mCurrChapter - 1]);
                                } else if (m_player.isPlaying()) {
                                    m_player.pause();
                                    isPaused = true;
                                } else if (isPaused) {
                                    isPaused = false;
                                    m_player.start();
                                } else ;
                            } else ;
                        }
                        break;
                    }
                    default:
                        break;
                }
                return true;
            } else return true;
        }
    }

    /**
     * Dispatches by comparing the clicked view with each button field; the chapter list buttons
     * stay null until MSG_TO_LIST binds them.
     */
    class ClickEvent implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Visibility is changed through handler messages, the same path the swipe timer uses
            // to hide the bar.
            if (v == m_btn_voice)//音量
            {
                Debug.print("btn_voice!\n" + m_video_voice.VISIBLE);
                if (m_video_voice.getVisibility() == View.VISIBLE) {
                    Debug.print("btn_voice_gone!");
                    addEvent(VideoMessage.MSG_HIDE_VOICE_BAR);
                } else if (m_video_voice.getVisibility() == View.INVISIBLE) {
                    Debug.print("btn_voice_visible");
                    addEvent(VideoMessage.MSG_SHOW_VOICE_BAR);
                }
            } else if (v == m_btn_play)//播放/暂停
            {
                // The same three-way toggle as a tap on the video: start, pause or resume.
                if (m_video_bar.isEnabled() == false)//先开始播放
                {
                    startPlayer(mLastPlay[mCurrChapter - 1]);
                } else if (m_player.isPlaying()) {
                    m_player.pause();
                    isPaused = true;
                } else if (isPaused) {
                    isPaused = false;
                    m_player.start();
                } else ;
            } else if (v == m_btn_fullscreen)//全屏
            {
                // When not yet landscape, the activity rotates first and enters fullscreen 100 ms
                // later through MSG_PORTRAIT_FULLSCREEN.
                if (mSelf.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    Debug.print("orientation landscape!");
                    mSelf.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(VideoMessage.MSG_PORTRAIT_FULLSCREEN);
                            cancel();
                        }
                    }, 100);
                } else {
                    fullScreen();
                }
            } else if (v == m_btn_back)//退出
            {
                VideoActivity1.this.finish();
            } else if (v == m_btn_share)//分享
            {
                // This button opens the chapter list.
                addEvent(VideoMessage.MSG_TO_LIST);
            } else if (v == m_btn_chapter_back)//返回
            {
                mSelf.mTopLayout.removeAllViews();
                mSelf.mMainLayout.setVisibility(View.VISIBLE);
            } else if (v == m_btn_management)//删除
            {
                mbDisplayDelete = !mbDisplayDelete;
                mDataAdapter.notifyDataSetChanged();
            } else if (v == m_btn_clear || v == m_btn_delete)//清空
            {
                ;
            } else if (v == m_btn_download && mSource[mCurrChapter - 1] != null) {
                // Uses the same local path rule as onVideoEvent to decide whether the file is
                // already downloaded. The bundled intro has no source to download.
                String url = mSource[mCurrChapter - 1].replace("HTTP", "http");
                url = url.substring(url.lastIndexOf("/") + 1);
                String path = Environment.getExternalStorageDirectory().getPath();
                path += "/donut/download/";
                path += url;
                File f = new File(path);
                Debug.print("filePath:" + path);
                if (f.exists()) {
                    Toast.makeText(VideoActivity1.this, "已下载过此视频文件！", 1000).show();
                } else {
                    Toast.makeText(VideoActivity1.this, "已开始下载此视频文件！", 1000).show();
                    // DownLoadCallSystem gets the remote URL as it is stored in mSource.
                    DownLoadCallSystem dlcs = new DownLoadCallSystem(mContext);
                    dlcs.DownWithURL(mSource[mCurrChapter - 1]);
                }
            } else if (v == m_btn_video_back) {
                // Reapplies the params saved in onCreate to undo fullScreen, then returns to
                // portrait.
                m_video_top_layout.setLayoutParams(m_video_top_params);
                m_video_bottom_layout.setLayoutParams(m_video_bottom_params);
                m_video_center_bottom_layout.setLayoutParams(m_video_center_bottom_params);
                m_video_center_layout.setLayoutParams(m_video_center_params);
                m_video_view.setLayoutParams(m_video_view_params);
                isFullScreen = false;
                m_btn_video_back.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Only the first press acts, leaving fullscreen if it is active and finishing
            // otherwise; repeated presses from a held key go to the default handling.
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    if (isFullScreen) {
                        m_video_top_layout.setLayoutParams(m_video_top_params);
                        m_video_bottom_layout.setLayoutParams(m_video_bottom_params);
                        m_video_center_bottom_layout.setLayoutParams(m_video_center_bottom_params);
                        m_video_center_layout.setLayoutParams(m_video_center_params);
                        m_video_view.setLayoutParams(m_video_view_params);
                        isFullScreen = false;
                        m_btn_video_back.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else finish();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Debug.print("activity onconfigurationchanged");
        // Reads the orientation from the activity's current resources rather than newConfig.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Debug.print("orientation landscape!");
            setLandscapeParams();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Debug.print("orientation portrait!");
            setPortraitParams();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setLandscapeParams() {
        // Landscape uses the original layout params saved in onCreate.
        m_video_center_layout.setLayoutParams(m_video_center_params);
        m_video_view.setLayoutParams(m_video_view_params);
    }

    public void setPortraitParams() {
        // Portrait makes the centre section as wide as the short screen side and keeps its
        // original aspect with integer arithmetic: an original 800 by 450 on a 720 pixel side
        // gives 720 by 405. The saved width must be a positive pixel size, or the division fails
        // or goes wrong.
        m_video_center_layout.setLayoutParams(new RelativeLayout.LayoutParams(mTrueHeight, mTrueHeight * m_video_center_params.height / m_video_center_params.width));
        m_video_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void fullScreen() {
        // The other sections collapse to 0 by 0 and the centre takes the whole landscape screen;
        // these new params carry no layout rules, while the saved ones are reapplied on exit.
        m_video_top_layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        m_video_bottom_layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        m_video_center_bottom_layout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        m_video_center_layout.setLayoutParams(new RelativeLayout.LayoutParams(mTrueWidth, mTrueHeight));
        Debug.print(mTrueWidth + ":" + mTrueHeight);
        m_video_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        isFullScreen = true;
        m_btn_video_back.setVisibility(View.VISIBLE);
        // Locks to fixed landscape, replacing the sensor landscape the fullscreen button may have
        // requested.
        mSelf.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
