/*
 * An Android screen that plays spoken audio through a single MediaPlayer, taken from one of three
 * sources: a looping list of MyRadio entries (built from a theme, the recommends list, one
 * RadioXMLY id or a "url" extra), pages of AVAudio records fetched in "order" from the cloud, or a
 * raw app resource. onCreate builds the views, animations and player, wifiEnable may ask for
 * confirmation, and initDataById picks the source. Each play call runs on a one-shot Timer thread
 * that resets, sets the source, prepares synchronously and starts, then posts message 11 so
 * mHandler shows the title on the main thread. Track changes come from buttons, horizontal swipes
 * or completion; the buttons and swipes run an animation chain whose end posts 3 (next) or 8
 * (previous) to mHandler. Static fields (player state, theme, radio, recommends, the input guard)
 * are shared across instances and set before the activity starts.
 */
package com.ixleria.english.donutabc.radio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVAudio;
import com.ixleria.english.donutabc.entity.avobject.AVRadioXMLY;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.radio.xmly.MyRadio;
import com.ixleria.english.donutabc.service.RadioService;
import com.ixleria.english.donutabc.service.RadioXMLYService;
import com.ixleria.english.donutabc.service.event.RadioPageEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.video.Pub;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RadioBaseActivity extends BaseActivity {

    /**
     * Intent extra key holding a string: an AVAudio id for the ordered-audio path, or in radio
     * mode the RadioXMLY object id (null for theme and recommend modes).
     */
    public static final String AUDIO_ID = "audio_ID";
    /**
     * Intent extra key holding a raw resource id; initDataById treats 0 as absent.
     */
    public static final String AUDIO_RAW_ID = "audio_raw_id";

    /**
     * No mode extra is set, so initDataById takes the AVAudio branch and fetches records starting
     * from this id.
     */
    public static void startRadioActivityByURI(Context ctx, String audio_URI) {
        Intent i = new Intent(ctx, RadioBaseActivity.class);
        i.putExtra(AUDIO_ID, audio_URI);
        ctx.startActivity(i);
    }

    /**
     * Plays a bundled raw resource; it is used only when the intent carries neither a mode, a
     * "url" nor a string id.
     */
    public static void startRadioActivityById(Context ctx, int raw_id) {
        Intent i = new Intent(ctx, RadioBaseActivity.class);
        i.putExtra(AUDIO_RAW_ID, raw_id);
        ctx.startActivity(i);
    }

    // Ximalaya radios (the radio.xmly callers): a play list of MyRadio that loops.
    public static final String RADIO_MODE = "radio_mode";
    /**
     * Start position passed to loadRadios; for recommend mode it is an index into recommends,
     * counting entries of every type.
     */
    public static final String RADIO_INDEX = "radio_index";
    /**
     * Radio modes; getIntExtra's default of 0 means none of them, which sends initDataById to the
     * other sources.
     */
    private static final int MODE_THEME = 1;
    private static final int MODE_RECOMMEND = 2;
    private static final int MODE_XMLY_ID = 3;

    /** Recommend entries; RecommendAdapter sets them before startRadioActivityByRecommendIndex. */
    public static List<HashMap<String, String>> recommends;
    /**
     * Theme and radio are handed over through statics rather than the Intent; loadRadios reads
     * them later, and they outlive the activity, which is what lets playThemeAudio replay the last
     * theme.
     */
    private static AVTheme sTheme;
    private static AVRadioXMLY sRadio;

    /**
     * Null until loadRadios runs; once non-null, nextAudio and preAudio cycle inside this list and
     * never touch the AVAudio paging fields.
     */
    private List<MyRadio> radios;
    /**
     * Position in radios of the entry now playing; playRadios sets it and next/previous wrap it
     * modulo the list size.
     */
    private int radioIndex;

    /** Plays the theme's radios, starting with the given one. */
    public static void startRadioActivityByTheme(Context ctx, AVTheme theme, AVRadioXMLY radio) {
        // Both are written before startRadio so that the new activity's loadRadios sees them.
        sTheme = theme;
        sRadio = radio;
        startRadio(ctx, MODE_THEME, null, 0);
    }

    /** Plays the audio entries of recommends, starting with the entry at index. */
    public static void startRadioActivityByRecommendIndex(Context ctx, int index) {
        startRadio(ctx, MODE_RECOMMEND, null, index);
    }

    /** Plays the collected RadioXMLY with this object id; index is the caller's list position. */
    public static void startRadioActivityByURI(Context ctx, String objectId, int index) {
        startRadio(ctx, MODE_XMLY_ID, objectId, index);
    }

    /**
     * Sends the mode, id and index as extras. FLAG_ACTIVITY_NEW_TASK is added when ctx is not an
     * Activity, because Android refuses startActivity from a non-activity context without it.
     */
    private static void startRadio(Context ctx, int mode, String id, int index) {
        Intent i = new Intent(ctx, RadioBaseActivity.class);
        i.putExtra(RADIO_MODE, mode);
        i.putExtra(AUDIO_ID, id);
        i.putExtra(RADIO_INDEX, index);
        if (!(ctx instanceof android.app.Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(i);
    }

    /** Plays the theme radios of the last startRadioActivityByTheme in this screen. */
    public void playThemeAudio() {
        // Theme mode with index 0; the start position comes from sRadio through setRadios.
        loadRadios(MODE_THEME, null, 0);
    }

    /**
     * Assigns an empty radios list first, so next/previous take the radio branch and do nothing
     * until the asynchronous result arrives. Theme and id modes query the cloud and continue in
     * setRadios. Recommend mode and the "url" case build their list at once. A failed or empty
     * result leaves nothing playing.
     */
    private void loadRadios(int mode, String id, int index) {
        isLocal = false;
        radios = new ArrayList<MyRadio>();
        if (mode == MODE_THEME) {
            // Captured now, so the callback uses the radio chosen at load time even if sRadio
            // changes before the query returns.
            final AVRadioXMLY chosen = sRadio;
            // With no theme, setRadios receives an empty list and so plays only the chosen radio;
            // if that is null too, nothing plays.
            if (sTheme == null) {
                setRadios(new ArrayList<AVRadioXMLY>(), chosen);
                return;
            }
            RadioXMLYService.getRadioByTheme(sTheme, new FindCallback<AVRadioXMLY>() {
                @Override
                public void done(List<AVRadioXMLY> list, AVException e) {
                    // A failed query falls back to an empty list, which still lets the chosen
                    // radio play on its own.
                    setRadios(e == null && list != null ? list : new ArrayList<AVRadioXMLY>(), chosen);
                }
            });
        } else if (mode == MODE_XMLY_ID) {
            AVQuery<AVRadioXMLY> query = AVQuery.getQuery(AVRadioXMLY.class);
            // Matching on objectId yields at most one record, and setRadios, given no chosen
            // radio, starts at position 0.
            query.whereEqualTo("objectId", id);
            query.findInBackground(new FindCallback<AVRadioXMLY>() {
                @Override
                public void done(List<AVRadioXMLY> list, AVException e) {
                    if (e == null && list != null) {
                        setRadios(list, null);
                    }
                }
            });
        } else if (mode == MODE_RECOMMEND) {
            List<MyRadio> list = new ArrayList<MyRadio>();
            int start = 0;
            // Only entries whose "type" is "audio" are kept, and a null recommends gives an empty
            // list that playRadios ignores.
            for (int k = 0; recommends != null && k < recommends.size(); k++) {
                if ("audio".equals(recommends.get(k).get("type"))) {
                    // start becomes the filtered position of the last audio entry at or before
                    // index. Example: types [video, audio, audio, video, audio] with index 3 keep
                    // k=1, 2 and 4; start is 0 at k=1, 1 at k=2, and unchanged at k=4, so the
                    // entry from k=2 plays.
                    if (k <= index) {
                        start = list.size();
                    }
                    list.add(new MyRadio(recommends.get(k)));
                }
            }
            playRadios(list, start);
        } else {
            // an "url" extra (home banner of action "audio"): that one stream
            playRadios(Collections.singletonList(new MyRadio(null, null, null, null,
                    getIntent().getStringExtra("url"), null, null, null)), 0);
        }
    }

    /** The chosen radio first; the rest of the list follows in its order. */
    private void setRadios(List<AVRadioXMLY> list, AVRadioXMLY chosen) {
        List<MyRadio> l = new ArrayList<MyRadio>();
        int start = 0;
        for (AVRadioXMLY r : list) {
            if (chosen != null && r.getObjectId() != null && r.getObjectId().equals(chosen.getObjectId())) {
                start = l.size();
                // Clearing chosen marks it as found, so it is not prepended after the loop and a
                // later record with the same id cannot move start.
                chosen = null;
            }
            l.add(new MyRadio(r));
        }
        if (chosen != null) {
            l.add(0, new MyRadio(chosen));
        }
        playRadios(l, start);
    }

    private void playRadios(List<MyRadio> list, int start) {
        // Query callbacks can arrive after the user has left; isFinishing stops them from starting
        // playback. An empty list leaves the empty radios set by loadRadios in place.
        if (isFinishing() || list.isEmpty()) {
            return;
        }
        radios = list;
        radioIndex = start;
        // start is always valid here: either 0 or a position recorded while the non-empty list was
        // built.
        playRadio(list.get(start));
    }

    /** Streams the radio's playUrl, or plays its downloaded file (playSrc). */
    public void playRadio(final MyRadio radio) {
        // Runs on a new Timer thread because prepare() blocks while the stream connects. The task
        // cancels itself after its single run, and UI work goes through addEvent.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                if (m_player != null) {
                    mStrRadioName = radio.getTitle();
                    try {
                        // NOTPREPARED makes the 100 ms progress task skip getCurrentPosition while
                        // the player is being reset and prepared.
                        RadioBaseActivity.setPlayerState(PLAYER_STATE_NOTPREPARED);
                        m_player.reset();
                        // A downloaded file (playSrc) wins over the stream URL when both exist.
                        String src = radio.getPlaySrc() != null ? radio.getPlaySrc() : radio.getPlayUrl();
                        m_player.setDataSource(ctx, Uri.parse(src));
                        m_player.prepare();
                        m_player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Message 11 makes mHandler copy mStrRadioName into the title view on the main
                    // thread.
                    addEvent(11);
                }
                cancel();
            }
        }, 0);
    }

    /**
     * Player states kept in the static m_playerState. The value 4 (STARTED) also serves as the
     * handler message posted from onPrepared.
     */
    public static final int PLAYER_STATE_NULL = 0;
    public static final int PLAYER_STATE_NOTPREPARED = 1;
    public static final int PLAYER_STATE_PREPARED = 2;
    public static final int PLAYER_STATE_READYTOPLAY = 3;
    public static final int PLAYER_STATE_STARTED = 4;
    public static final int PLAYER_STATE_PAUSED = 5;
    public static final int PLAYER_STATE_COMPELETE = 6;

    /**
     * Static guard that is true while a track-change animation runs. Clicks and swipes set it, the
     * end of mAnimStickBack clears it, and initParamStates resets it because the static survives
     * earlier instances.
     */
    private static boolean mInputBtnDelta = false;
    private static final int INPUT_BTN_MAX = 5;
    private static int mInputBtnCount = 0;

    private static Object mCurBtnObj = null;
    /**
     * Filled by onRadioEvent: source URLs and names are stored at index order - 1.
     */
    private int mRadioSize = 0;
    private String[] mSource = null;
    private String[] mDescribe = null;
    /**
     * True after the user pauses. It blocks progress updates, lets the play button resume, and is
     * set in onDestroy to halt the progress task.
     */
    private boolean mbPaused = false;
    private boolean isGotoPrevious = false;
    /**
     * Set on ACTION_DOWN and cleared after the first swipe decision, so a single gesture triggers
     * at most one track change.
     */
    private boolean mbSlideQuickMove = false;
    private float mViewSlideX = 0.0f;
    private float mViewSlideY = 0.0f;
    /**
     * Static because it is written on timer threads and read by mHandler when message 11 arrives.
     */
    private static String mStrRadioName = null;
    /**
     * Used as the Context for the loading dialog shown on message 9.
     */
    private static RadioBaseActivity mSelf = null;
    /**
     * Extra slots that onRadioEvent adds to the size of its arrays beyond the received list.
     */
    private static final int LOCAL_RADIO_NUM = 5;

    private int mCurrChapter = 1;
    private int mVideoTime = 0;
    /**
     * Copied from initPlayer's bStart on every prepare, and consumed on seek completion to call
     * startPlayer.
     */
    private boolean mbStart = false;
    private boolean mbChanging = false;

    /**
     * Page of up to 10 AVAudio records, with the index of the one playing and that record's
     * "order" value; the order is the start point for fetching the next or previous page.
     */
    public List<AVAudio> currentAudioArray;
    public int currentAudioIndex;
    public int currentAudioOrder;

    /**
     * True while the raw resource plays; next and previous then replay the same resource instead
     * of paging.
     */
    public boolean isLocal;
    /**
     * Filled by the background audioCount call in initDataById and 0 until it returns; it bounds
     * the order wraparound in next/previous.
     */
    public int numberOfTotalAudio;
    /**
     * Set only by playAudio(AVAudio); read by the share button.
     */
    private AVAudio currentAudio = null;
    private Animation mAnimation = null;

    private Button m_radio_btn_back = null;
    private Button m_radio_btn_share = null;
    private ImageButton m_radio_btn_quickback = null;
    private ImageButton m_radio_btn_quicknext = null;
    private ImageButton m_radio_btn_play = null;
    private TextView m_radio_txt_name = null;
    private SeekBar m_radio_bar = null;
    private ImageView m_radio_iv_bk = null;
    private ImageView m_radio_stick = null;
    private RelativeLayout m_radio_center_layout = null;
    private ProgressBar loadDlg = null;

    /**
     * One track-change chain: stick go, then background go, back and just, then stick back.
     * MyAnimationListener links each step to the next.
     */
    private Animation mAnimStickGo = null;
    private Animation mAnimStickBack = null;
    private Animation mAnimBKRightGo = null;
    private Animation mAnimBKLeftGo = null;
    private Animation mAnimBKRightBack = null;
    private Animation mAnimBKLeftBack = null;
    private Animation mAnimBKLeftjust = null;
    private Animation mAnimBKRightjust = null;
    private Animation mAnimStickHold = null;

    /**
     * 1 selects next (left background moves, message 3), 0 selects previous (right moves, message
     * 8).
     */
    private static int mAnimType = 0;
    private MediaPlayer m_player = null;
    private Timer m_Timer;
    private TimerTask m_TimerTask;
    /**
     * Static state read by the progress timer and written from timer threads, onPrepared and
     * mHandler.
     */
    public static int m_playerState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.radio_layout);

        mSelf = this;
        m_radio_btn_back = (Button) findViewById(R.id.radio_btn_back);
        m_radio_btn_share = (Button) findViewById(R.id.radio_btn_share);
        m_radio_btn_quickback = (ImageButton) findViewById(R.id.radio_btn_quickback);
        m_radio_btn_quicknext = (ImageButton) findViewById(R.id.radio_btn_quicknext);
        m_radio_btn_play = (ImageButton) findViewById(R.id.radio_btn_play);

        m_radio_txt_name = (TextView) findViewById(R.id.radio_txt_name);
        m_radio_bar = (SeekBar) findViewById(R.id.radio_bar);

        m_radio_iv_bk = (ImageView) findViewById(R.id.radio_iv_bk);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        // Continuous rotation of the background; the animation chain replaces it, and the end of
        // mAnimStickBack restarts it.
        m_radio_iv_bk.startAnimation(mAnimation);
        m_radio_stick = (ImageView) findViewById(R.id.radio_stik);
        m_radio_center_layout = (RelativeLayout) findViewById(R.id.radio_center_layout);

        // Horizontal swipes on the center area act like the quick next/back buttons.
        m_radio_center_layout.setOnTouchListener(new SlideEvent());

        mAnimStickGo = AnimationUtils.loadAnimation(this, R.anim.stickrotate);
        mAnimStickBack = AnimationUtils.loadAnimation(this, R.anim.stickrotateback);
        mAnimBKLeftGo = AnimationUtils.loadAnimation(this, R.anim.bkleftgo);
        mAnimBKRightGo = AnimationUtils.loadAnimation(this, R.anim.bkrightgo);
        mAnimBKLeftBack = AnimationUtils.loadAnimation(this, R.anim.bkleftback);
        mAnimBKRightBack = AnimationUtils.loadAnimation(this, R.anim.bkrightback);
        mAnimBKLeftjust = AnimationUtils.loadAnimation(this, R.anim.bkleftjust);
        mAnimBKRightjust = AnimationUtils.loadAnimation(this, R.anim.bkrightjust);
        mAnimStickHold = AnimationUtils.loadAnimation(this, R.anim.stickrotatehold);

        // A separate listener per animation, but they all share the same dispatch on which
        // animation ended.
        mAnimStickGo.setAnimationListener(new MyAnimationListener());
        mAnimStickBack.setAnimationListener(new MyAnimationListener());
        mAnimBKLeftGo.setAnimationListener(new MyAnimationListener());
        mAnimBKRightGo.setAnimationListener(new MyAnimationListener());
        mAnimBKLeftBack.setAnimationListener(new MyAnimationListener());
        mAnimBKRightBack.setAnimationListener(new MyAnimationListener());
        mAnimBKLeftjust.setAnimationListener(new MyAnimationListener());
        mAnimBKRightjust.setAnimationListener(new MyAnimationListener());
        mAnimStickHold.setAnimationListener(new MyAnimationListener());

        m_radio_btn_back.setOnClickListener(new ClickEvent());
        m_radio_btn_share.setOnClickListener(new ClickEvent());
        m_radio_btn_quickback.setOnClickListener(new ClickEvent());
        m_radio_btn_quicknext.setOnClickListener(new ClickEvent());
        m_radio_btn_play.setOnClickListener(new ClickEvent());

        // Display only: the timer moves the progress and buffering shows as secondary progress,
        // but the user cannot seek.
        m_radio_bar.setEnabled(false);

        initParamStates();

        loadDlg = (ProgressBar) findViewById(R.id.radio_progressbar);
        // true makes every prepared track start from onSeekComplete after the handler's seekTo(0).
        initPlayer(true);

        wifiEnable();

    }

    /**
     * Needed because mInputBtnDelta is static and may still be true if an earlier instance was
     * left mid-animation.
     */
    public void initParamStates() {
        mInputBtnDelta = false;
    }

    /**
     * Network types 1, 2 or 3 first show a confirm dialog: continue loads the audio, cancel closes
     * the screen. Any other type loads at once.
     */
    public void wifiEnable() {
        int networktype = NetWorkUtils.getNetWorkType(ctx);
        if (networktype == 2 || networktype == 3 || networktype == 1) {

            AlertDialog d = new AlertDialog.Builder(this).setTitle("网络提示").setMessage("当前网络无Wi-Fi,继续使用可能会被运营商收取流量费用")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            initDataById();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).create();
            d.show();
        } else {
            initDataById();
        }
    }

    /**
     * Chooses the source in priority order: a mode or "url" extra goes to loadRadios, otherwise a
     * string id fetches a page of up to 10 AVAudio records and plays the first, otherwise a
     * nonzero raw id plays that resource. With none of these, nothing plays.
     */
    public void initDataById() {
        Intent i = getIntent();
        String audio_id = i.getStringExtra(AUDIO_ID);
        int raw_id = i.getIntExtra(AUDIO_RAW_ID, 0);
        int mode = i.getIntExtra(RADIO_MODE, 0);
        // A "url" extra with mode 0 reaches loadRadios' final branch, which plays that single
        // stream.
        if (mode != 0 || i.getStringExtra("url") != null) {
            loadRadios(mode, audio_id, i.getIntExtra(RADIO_INDEX, 0));
        } else if (audio_id != null) {
            RadioService.getRadioTableByIdWithLimit(audio_id, 10, new FindCallback<AVAudio>() {
                @Override
                public void done(List<AVAudio> list, AVException e) {
                    // A failed or empty fetch leaves currentAudioArray null, and nothing plays.
                    if (e == null && list != null && !list.isEmpty()) {
                        currentAudioArray = list;
                        currentAudioIndex = 0;
                        isLocal = false;
                        AVAudio firstAudio = currentAudioArray.get(currentAudioIndex);
                        playAudio(firstAudio);
                    }
                }
            });

            // audioCount is a blocking call, so it runs on its own thread; until it returns,
            // numberOfTotalAudio stays 0.
            new Thread() {
                @Override
                public void run() {
                    try {
                        numberOfTotalAudio = RadioService.audioCount();
                    } catch (AVException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else if (raw_id != 0) {
            playAudio(raw_id);
        }
    }

    //从start开始取size个数据 ascend从小到大还是从大到小
    public void getDataByOrder(int start, final boolean ascend) {
        // On a non-empty page, ascending sets the index to -1 so nextAudio's increment lands on 0;
        // descending sets it to size so preAudio's decrement lands on the last record. Example: 10
        // records, descending: the index is 10, preAudio makes it 9 and plays the last one.
        int size = 10;
        RadioService.getRadioTableWithLimitAndStart(size, start, ascend, new FindCallback<AVAudio>() {
            @Override
            public void done(List<AVAudio> list, AVException e) {
                // The condition reduces to: no error and a non-null, non-empty list. Otherwise the
                // state is left unchanged and nothing new plays.
                if (e == null && list != null && (list == null || list.size() != 0)) {
                    currentAudioArray = list;
                    if (ascend) {
                        currentAudioIndex = -1;
                        nextAudio();
                    } else {
                        currentAudioIndex = list.size();
                        preAudio();
                    }
                    isLocal = false;
                }
            }
        });
    }

    public void playAudio(final int id) {
        // Set on the caller's thread before the task runs, so next/previous pressed while the
        // resource is loading already take the local branch.
        isLocal = true;
        Timer t = new Timer();
        TimerTask tk = new TimerTask() {
            @Override
            public void run() {
                if (m_player != null) {
                    RadioBaseActivity.setPlayerState(PLAYER_STATE_NOTPREPARED);
                    m_player.reset();
                    currentAudioOrder = 0;
                    mStrRadioName = "Introduction";
                    try {
                        // openRawResourceFd returns null for compressed resources; in that case
                        // the task returns without posting the title.
                        AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(id);
                        if (afd == null) {
                            return;
                        }
                        m_player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        // MediaPlayer keeps its own reference to the descriptor passed to
                        // setDataSource, so closing it right away is allowed.
                        afd.close();
                        m_player.prepare();
                        m_player.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    addEvent(11);
                }
                cancel();
            }
        };
        t.schedule(tk, 0);
    }

    /**
     * Streams the URL of the record's "audioPath" file; the record's "order" and "name" become the
     * paging position and the shown title.
     */
    public void playAudio(final AVAudio audio) {
        Timer t = new Timer();
        TimerTask tk = new TimerTask() {
            @Override
            public void run() {
                if (m_player != null) {
                    currentAudio = audio;
                    RadioBaseActivity.setPlayerState(PLAYER_STATE_NOTPREPARED);
                    m_player.reset();
                    // nextAudio and preAudio pass this value as the start point when they must
                    // fetch a new page.
                    currentAudioOrder = audio.getInt("order");
                    String url = audio.getAVFile("audioPath").getUrl();
                    mStrRadioName = audio.getString("name");
                    try {
                        m_player.setDataSource(ctx, Uri.parse(url));
                        m_player.prepare();
                        m_player.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    addEvent(11);
                }
                cancel();
            }
        };
        t.schedule(tk, 0);
    }

    /**
     * Clears the title and both progress levels before a track change. It runs on the main thread
     * because it is called from mHandler messages 3 and 8.
     */
    private void reinitUI() {
        m_radio_txt_name.setText("");
        m_radio_bar.setProgress(0);
        m_radio_bar.setSecondaryProgress(0);
    }

    /**
     * In radio mode the index wraps: with 3 radios, index 2 moves to 0. In AVAudio mode, moving
     * past the page end fetches an ascending page from currentAudioOrder. If that order exceeds
     * numberOfTotalAudio - 1 it wraps to 1: with 20 records and order 20, since 20 > 19, the fetch
     * starts at 1.
     */
    public void nextAudio() {
        reinitUI();
        if (radios != null) {
            if (!radios.isEmpty()) {
                radioIndex = (radioIndex + 1) % radios.size();
                playRadio(radios.get(radioIndex));
            }
            return;
        }
        if (isLocal) {
            playAudio(R.raw.audio_introduce);
        } else {
            ++currentAudioIndex;
            // Requires currentAudioArray to be non-null, which holds once initDataById's fetch has
            // succeeded.
            if (currentAudioIndex >= currentAudioArray.size()) {
                if (currentAudioOrder > (numberOfTotalAudio - 1)) {
                    currentAudioOrder = 1;
                }
                getDataByOrder(currentAudioOrder, true);
            } else {
                AVAudio nextAudio = currentAudioArray.get(currentAudioIndex);
                playAudio(nextAudio);
            }
        }

    }

    public void preAudio() {
        reinitUI();
        if (radios != null) {
            if (!radios.isEmpty()) {
                // Adding size before subtracting keeps the result non-negative: index 0 of 3 gives
                // (0 + 3 - 1) % 3 = 2.
                radioIndex = (radioIndex + radios.size() - 1) % radios.size();
                playRadio(radios.get(radioIndex));
            }
            return;
        }
        if (isLocal) {
            playAudio(R.raw.audio_introduce);
        } else {
            --currentAudioIndex;
            // Moving before the page start fetches a descending page. An order of 1 or less wraps
            // to numberOfTotalAudio, so the first record goes back to the last.
            if (currentAudioIndex < 0) {
                if (currentAudioOrder <= 1) {
                    currentAudioOrder = numberOfTotalAudio;
                }
                getDataByOrder(currentAudioOrder, false);
            } else {
                AVAudio nextAudio = currentAudioArray.get(currentAudioIndex);
                playAudio(nextAudio);
            }
        }
    }

    /**
     * The listeners form the start sequence. prepare() fires onPrepared, which sets the bar
     * maximum and posts message 4. The handler records the duration and seeks to 0, and
     * onSeekComplete calls startPlayer, which hides the spinner and shows the stop icon. A 100 ms
     * timer drives the progress bar.
     */
    public void initPlayer(final boolean bStart) {
        m_player = new MediaPlayer();

        // Waits 2000 ms, then posts message 3 so the next track plays.
        m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Debug.print("player oncompletion!");
                Timer t = new Timer();
                TimerTask tk = new TimerTask() {
                    @Override
                    public void run() {
                        addEvent(3);
                        cancel();
                    }
                };
                t.schedule(tk, 2000);
            }
        });
        m_player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            }
        });
        m_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // onDestroy nulls m_player before releasing it, so callbacks arriving late do
                // nothing.
                if (m_player == null) return;
                Debug.print("player prepared!");
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setVolume(0.5f, 0.5f);
                // Re-armed on every prepare, so each new track starts through onSeekComplete.
                mbStart = bStart;
                m_radio_bar.setMax(m_player.getDuration());
                m_radio_bar.setProgress(0);

                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        Debug.print("buffer percent:" + percent);
                        // Converts percent into milliseconds of the bar: 50 percent of a 180000 ms
                        // track gives 90000.
                        m_radio_bar.setSecondaryProgress((int) (percent * 0.01f * mp.getDuration()));
                    }
                });

                addEvent(RadioBaseActivity.PLAYER_STATE_STARTED);
                RadioBaseActivity.setPlayerState(RadioBaseActivity.PLAYER_STATE_PREPARED);
            }
        });
        m_player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false makes MediaPlayer call OnCompletionListener after an error, so a
                // failing track still moves on to the next after 2 seconds.
                return false;
            }
        });

        m_player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (m_player == null) return;
                Debug.print("player seek complete: " + m_player.getCurrentPosition());

                // Clearing mbStart before startPlayer ensures that later seeks on the same track
                // do not restart it.
                if (mbStart) {
                    mbStart = false;
                    startPlayer();
                }

                if (m_player != null && m_player.isPlaying()) {
                    addEvent(RadioBaseActivity.PLAYER_STATE_COMPELETE);
                }
            }
        });

        // Any earlier timer is cancelled so that only one progress task runs.
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = new Timer();
        } else {
            m_Timer = new Timer();
        }

        m_TimerTask = new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Updates only while not paused and not in NOTPREPARED, which is the window
                // between reset and prepare. isDestroyed needs API 17, hence the SuppressLint.
                if (!mbChanging && !mbPaused) {
                    if (m_player != null && RadioBaseActivity.getPlayerState() != RadioBaseActivity.PLAYER_STATE_NOTPREPARED) {
                        if (m_player.isPlaying() || mbPaused) {
                            if (m_radio_bar != null && m_player != null && !isDestroyed()) {
                                m_radio_bar.setProgress(m_player.getCurrentPosition());
                            }
                        }
                    }
                }
            }
        };
        // First run immediately, then every 100 ms.
        m_Timer.schedule(m_TimerTask, 0, 100);
    }

    /**
     * Timer threads call this so that all UI work happens in mHandler on the main thread. It pairs
     * with the message codes in handleMessage.
     */
    public void addEvent(int iEvent) {
        Message msg = new Message();
        msg.what = iEvent;
        mHandler.sendMessage(msg);
    }

    public static void setPlayerState(int iState) {
        m_playerState = iState;
    }

    public static int getPlayerState() {
        return m_playerState;
    }

    /**
     * Reached from onSeekComplete after message 4. It hides the spinner that the end of the
     * animation chain showed, and switches the button to the stop icon.
     */
    public void startPlayer() {
        if (loadDlg != null) {
            loadDlg.setVisibility(View.GONE);
        }

        mbPaused = false;
        m_player.start();
        m_radio_btn_play.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_stop_selector));
    }

    public void playChapter(int chapter, int process) {
        Timer t = new Timer();
        TimerTask tk = new TimerTask() {
            @Override
            public void run() {
                if (m_player != null) {
                    RadioBaseActivity.setPlayerState(PLAYER_STATE_NOTPREPARED);
                    m_player.reset();
                    m_player.release();
                }
                cancel();
            }
        };
        t.schedule(tk, 0);
    }

    public void radioBtnQuickNextInput() {
        // The chain started here ends in mAnimStickBack, which posts message 3 because mAnimType
        // is 1.
        mAnimType = 1;
        m_radio_stick.startAnimation(mAnimStickGo);
    }

    public void radioBtnQuickBackInput() {
        // With mAnimType 0 the chain moves the background right and ends by posting message 8
        // (previous).
        mAnimType = 0;
        m_radio_stick.startAnimation(mAnimStickGo);
    }

    /**
     * Only type 1 is handled; it carries an AVAudio list for onRadioEvent, and every other type is
     * ignored.
     */
    public void onEventMainThread(RadioPageEvent event) {
        int type = event.getType();
        switch (type) {
            case 1:
                List<AVAudio> radioList = event.getList();
                onRadioEvent(radioList);
                break;
            default:
                break;
        }

    }

    private void onRadioEvent(List<AVAudio> radioList) {
        // The arrays get the list size plus LOCAL_RADIO_NUM slots, and each record goes to index
        // order - 1. Example: 3 records give size 8, and a record with order 2 lands at index 1.
        // Each record needs order from 1 to that size.
        mRadioSize = radioList.size() + LOCAL_RADIO_NUM;
        mSource = new String[mRadioSize];
        mDescribe = new String[mRadioSize];
        Debug.print("radio size:" + mRadioSize);
        for (int i = 0; i < radioList.size(); i++) {
            AVFile radioFile = radioList.get(i).getAVFile("radio_path");
            Debug.print("item" + i + " theme_id is " + radioList.get(i).getInt("order"));
            mSource[radioList.get(i).getInt("order") - 1] = radioFile.getUrl();
            mDescribe[radioList.get(i).getInt("order") - 1] = radioList.get(i).getString("name");
            Debug.print(radioFile.getUrl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSource = null;

        Debug.print("onDestroy!");
        if (mHandler != null) {
            mHandler.removeMessages(3);
            mHandler.removeMessages(8);
        }

        mbPaused = true;

        if (m_player != null && m_player != null) {
            m_player.stop();
            // The local copy lets the release thread use the player after the field is cleared.
            final MediaPlayer player = m_player;
            m_player = null;

            Thread t = new Thread() {
                @Override
                public void run() {
                    player.release();
                }
            };
            t.start();
        }

        if (m_TimerTask != null) {
            m_TimerTask.cancel();
            m_TimerTask = null;
        }
        if (m_Timer != null) {
            m_Timer.cancel();
            m_Timer = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking; onPageStart here pairs with onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("电台");

        // Resets the sharing flag whenever the screen returns, for example after a share flow.
        ShareCenter.getShareCenter().setIsSharing(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("电台");
    }

    /**
     * Created during field initialization on the main thread, so messages posted from timer
     * threads are handled there. Codes: 4 prepares the start, 3 next, 8 previous, 9 loading
     * dialog, 11 title.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RadioBaseActivity.PLAYER_STATE_STARTED:
                    if (m_player != null) {
                        // Duration in milliseconds of the track that just prepared.
                        mVideoTime = m_player.getDuration();

                        RadioBaseActivity.setPlayerState(RadioBaseActivity.PLAYER_STATE_READYTOPLAY);
                        // The seek to 0 triggers onSeekComplete, which starts playback because
                        // mbStart is set.
                        m_player.seekTo(0);
                    }
                    break;
                case 3:// next
                    nextAudio();
                    break;
                case 8:
                    preAudio();
                    break;
                case 9:
                    Pub.showTimeLoading(RadioBaseActivity.mSelf, true, "加载资源中，请稍候！", 0, null);
                    break;
                case 11:
                    m_radio_txt_name.setText(RadioBaseActivity.mStrRadioName);
                    break;
            }
        }
    };


    /**
     * A horizontal move of more than 30 px with vertical drift under 30 px changes track: right
     * means previous, left means next. Example: down at (100, 200) and move to (140, 210) gives dx
     * 40 and dy 10, so previous. Returning true keeps the MOVE events coming.
     */
    class SlideEvent implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if ((m_player != null && (m_player.isPlaying() || mbPaused)) || (event.getAction() == MotionEvent.ACTION_MOVE)
                    || (event.getAction() == MotionEvent.ACTION_DOWN)) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mbSlideQuickMove = true;
                        mViewSlideX = event.getX();
                        mViewSlideY = event.getY();
                        Debug.print("action down:" + "getx-" + mViewSlideX + "gety-" + mViewSlideY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mbSlideQuickMove) {
                            float endviewSlideX = event.getX() - mViewSlideX;
                            float endViewSlideY = event.getY() - mViewSlideY;
                            if (endviewSlideX > 30) {
                                if (endViewSlideY < 30 && endViewSlideY > -30 && mInputBtnDelta == false) {
                                    mInputBtnDelta = true;
                                    radioBtnQuickBackInput();
                                }
                                // Cleared even when the vertical drift was too large, so a
                                // diagonal gesture is dropped rather than retried.
                                mbSlideQuickMove = false;
                            } else if (endviewSlideX < -30) {
                                if (endViewSlideY < 30 && endViewSlideY > -30 && mInputBtnDelta == false) {
                                    mInputBtnDelta = true;
                                    radioBtnQuickNextInput();
                                }
                                mbSlideQuickMove = false;
                            }
                        }
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Quick next/back begin the animation chain only when no other change is running. Back closes
     * the screen and share opens the share flow.
     */
    class ClickEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.radio_btn_quicknext) {

                if (mInputBtnDelta == false) {
                    mInputBtnDelta = true;
                    radioBtnQuickNextInput();
                }

            } else if (v.getId() == R.id.radio_btn_quickback) {

                if (mInputBtnDelta == false) {
                    mInputBtnDelta = true;
                    radioBtnQuickBackInput();
                }

            } else if (v.getId() == R.id.radio_btn_play) {

                // Ignored during a track-change animation. The play button resumes only after a
                // user pause, not while a new track is still loading.
                if (mInputBtnDelta == false) {

                    if (m_player.isPlaying()) {
                        m_player.pause();
                        mbPaused = true;
                        m_radio_btn_play.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_play_selector));
                    } else {
                        if (mbPaused) {
                            mbPaused = false;
                            m_player.start();
                            m_radio_btn_play.setBackgroundDrawable(getResources().getDrawable(R.drawable.radio_stop_selector));
                        }
                    }
                }

            } else if (v.getId() == R.id.radio_btn_back) {
                finish();
            } else if (v.getId() == R.id.radio_btn_share) {
                if (AppUtils.checkNetWork()) {
                    // no AVAudio is set while the local introduction plays or before loading finishes
                    String objectId = currentAudio != null ? currentAudio.getObjectId() : null;
                    LogUtil.log.e(objectId + "============currentAudio");
                    ShareCenter.getShareCenter().shareAudioWithIcon(getApplicationContext(), null, "", 0, "", "");
                }
            }

        }
    }

    /**
     * Ends of animations drive the chain: stick go leads to stick hold plus a background go (right
     * for 0, left for 1), then back, then just, then stick back. Stick back shows the spinner,
     * clears the input guard, restarts the rotation and posts 3 or 8.
     */
    class MyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation arg0) {
            if (arg0 == mAnimStickGo) {
                m_radio_stick.startAnimation(mAnimStickHold);

                if (mAnimType == 0) {
                    m_radio_iv_bk.startAnimation(mAnimBKRightGo);
                } else {
                    m_radio_iv_bk.startAnimation(mAnimBKLeftGo);
                }

            } else if (arg0 == mAnimStickBack) {

                // Clearing the guard here is the only place in the chain that re-enables the
                // buttons and swipes.
                loadDlg.setVisibility(View.VISIBLE);
                mInputBtnDelta = false;
                m_radio_iv_bk.startAnimation(mAnimation);
                if (mAnimType == 1) {
                    // Posted from a timer thread rather than directly; the handler still runs
                    // nextAudio on the main thread.
                    Timer t = new Timer();
                    TimerTask tk = new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(3);
                            cancel();
                        }
                    };
                    t.schedule(tk, 0);
                } else {
                    Timer t = new Timer();
                    TimerTask tk = new TimerTask() {
                        @Override
                        public void run() {
                            addEvent(8);
                            cancel();
                        }
                    };
                    t.schedule(tk, 0);
                }

            } else if (arg0 == mAnimBKRightGo) {

                m_radio_iv_bk.startAnimation(mAnimBKRightBack);
            } else if (arg0 == mAnimBKLeftGo) {

                m_radio_iv_bk.startAnimation(mAnimBKLeftBack);
            } else if (arg0 == mAnimBKRightBack) {

                m_radio_iv_bk.startAnimation(mAnimBKRightjust);
            } else if (arg0 == mAnimBKLeftBack) {

                m_radio_iv_bk.startAnimation(mAnimBKLeftjust);
            } else if (arg0 == mAnimBKLeftjust) {

                m_radio_stick.startAnimation(mAnimStickBack);
            } else if (arg0 == mAnimBKRightjust) {

                m_radio_stick.startAnimation(mAnimStickBack);
            } else if (arg0 == mAnimStickHold) {

            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }
    }

}
