/*
 * Lets a user record their own narration page by page for a picture book, then upload it and share
 * it. onCreate reads the page subtitles from the book's image archive, fills a flip view with one
 * page per subtitle entry and starts a 30 ms timer. The timer thread only posts messages; mHandler
 * on the main thread uses them to drive the flip animation and the recording progress ring, and
 * the flip view posts its own page-change codes to the same handler. pageNumber is 1-based, and
 * the last page is a closing page with no narration, subtitle or recording slot, so
 * hasRecordSoundList holds pageCount-1 flags. Recording, playback and upload go through
 * ReadingRecordManager, which reports back through StoryBookCallback; a successful save sets
 * isSave, and after that leaving skips the confirm dialog.
 */
package com.ixleria.english.donutabc.reading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookReading;
import com.ixleria.english.donutabc.service.PictureBookReadingService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.ui.dialog.MakeBookLoadingDialog;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All page and recording state lives in fields shared by the timer task, mHandler, the click
 * handlers and StoryBookCallback; the timer task reads isNextPage, isLastPage and isProgress in
 * that order of precedence.
 */
public class MakeStoryBookActivity extends BaseGameActivity {
    /**
     * Codes 0 to 4 are posted by this class, while codes 100 to 103 handled in mHandler come from
     * the flip view, so the two ranges must not overlap.
     */
    public static final int MSG_PAGE_NEXT = 0;      // 下一页
    public static final int MSG_PAGE_LAST = 1;      // 上一页
    public static final int MSG_PLAY_START = 2;      // 播放音频
    public static final int MSG_PROGRESS_START = 3; // 旋转
    public static final int MSG_PLAY_PROGRESS_START = 4; // 播放旋转
    /**
     * Intent extra keys; BOOK_ORDER_NUMBER is read as a string and parsed to an int in initValue.
     */
    public static final String BOOK_TITLE = "book_title";
    public static final String BOOK_ORDER_NUMBER = "book_order_number";
    @ViewInject(R.id.flipView)private FlipViewController flipView;
    @ViewInject(R.id.make_story_pagenum_tv)private TextView pageNum_tv;
    @ViewInject(R.id.subtitle_lay)private PercentRelativeLayout subtitleLayout;
    @ViewInject(R.id.make_book_chinese_text)private TextView chineseText_tv;
    @ViewInject(R.id.make_book_english_text)private TextView englishText_tv;
    @ViewInject(R.id.make_book_page_next)private Button nextPageBtn;
    @ViewInject(R.id.make_book_page_last)private Button lastPageBtn;
    @ViewInject(R.id.make_story_book_title)private TextView title_tv;
    @ViewInject(R.id.make_book_sound_play_btn)private Button playSoundRecordingBtn;
    @ViewInject(R.id.make_book_sound_recording_btn)private Button recordingBtn;
    @ViewInject(R.id.make_book_sound_recording_progressBar)private ProgressWheel record_progress;
    @ViewInject(R.id.make_book_save_btn)private Button saveBookBtn;
    @ViewInject(R.id.make_book_press)private TextView pressTv;

    private String bookTitle = "";
    private String zipPath = "";
    private int orderNumber = 0;
    private String soundResPath = "";
    private String imgResPath = "";
    private String audioZipPath = "";
    private String[] chineseTextArray;
    private String[] englishTextArray;
    private int pageCount = 0;
    /**
     * 1-based page index into the subtitle arrays, so array access always uses pageNumber-1.
     */
    private int pageNumber = 1;
    /**
     * The true argument makes this a daemon timer, so its thread does not keep the process alive;
     * onDestroy cancels it and sets it to null.
     */
    Timer timer = new Timer(true);
    /**
     * Counts the ticks of the current flip animation and goes back to 0 on the tenth tick.
     */
    int updateNum = 0;
    /**
     * Recording progress; it grows by 1.3 per tick while isProgress is set and stops the recording
     * once it reaches 360.
     */
    double progressNum = 0;
    private  MakeBookLoadingDialog dialog;
    private List<Boolean> hasRecordSoundList;
    private BookPageAdapter1 bookPageAdapter;
    /**
     * While true, the timer task posts nothing. initValue sets it at start, and it is set again
     * whenever a flip or a recording ends.
     */
    private boolean isPauseTimer;
    private boolean isNextPage;
    private boolean isLastPage;
    private boolean isProgress;    // 转动
    /**
     * Becomes true only after a successful upload; it lets Back and the back button leave without
     * the confirm dialog.
     */
    private boolean isSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_story_book);
        ViewUtils.inject(this);
        ReadingRecordManager.getInstance().setActivity(this);
        ReadingRecordManager.setStoryBookCallBack(new StoryBookCallback());
        if (ReadingRecordManager.sendMSG_isOpenMicrophone()) {
            Debug.d("有录音权限");
        } else {
            ReadingRecordManager.sendMSG_checkRecord();
            Utils.toast("没有录音权限");
        }
        // initValue must run first, because getJsonData reads from the zipPath and imgResPath that
        // it builds.
        initValue();
        getJsonData();
        // Returning here comes before the task is scheduled, so a book that failed to load never
        // ticks.
        if (pageCount == 0) {   // 没有页面数据
            Utils.toast("绘本数据读取失败");
            finish();
            return;
        }
        getBookBitmapByOrderNumber();
        // The audio archive is registered as a search path before any page audio is played from
        // it.
        addSearchPath(audioZipPath);
        // Runs at once with a 30 ms period, but isPauseTimer is already true, so ticks post
        // nothing until a button clears it.
        timer.schedule(task, 0, 30); // 自动执行任务

        // The adapter gets the page indices 0 to pageCount-1 together with the archive path and
        // the folder inside it.
        bookPageAdapter = new BookPageAdapter1(this,bitmapList,zipPath,imgResPath);
        // Giving the flip view this handler is how its page-change codes 100 to 103 reach
        // handleMessage.
        flipView.setHandler(mHandler);
        flipView.setAnimationBitmapFormat(Bitmap.Config.ARGB_8888);
        flipView.setAdapter(bookPageAdapter);
        title_tv.setText(bookTitle);
        // 播放音效
        Message msg = new Message();
        msg.what = MSG_PLAY_START;
        mHandler.sendMessage(msg);
    }

    private void initValue(){
        isPauseTimer = true;
        bookTitle = getIntent().getStringExtra(BOOK_TITLE);
        String orderNumberStr = getIntent().getStringExtra(BOOK_ORDER_NUMBER);
        // Integer.parseInt throws NumberFormatException when the extra is missing or not numeric,
        // so callers must pass a numeric string.
        orderNumber = Integer.parseInt(orderNumberStr);
        // With orderNumber 3 this gives getStoryResPath() + "reading_img_3.donut", and imgResPath
        // becomes "updateRes/read_3".
        zipPath = PathUtils.getStoryResPath() + "reading_img_" + orderNumber + ".donut";
        audioZipPath = PathUtils.getStoryResPath() + "reading_audio_" + orderNumber + ".donut";
        addSearchPath(zipPath);
        imgResPath = "updateRes/read_"+orderNumber;
        soundResPath = "updateRes/read_"+orderNumber;
        pageNumber = 1;
    }

    private List<Integer> bitmapList;
    /**
     * Builds one entry per page, with the values 0 to pageCount-1.
     */
    private void getBookBitmapByOrderNumber(){
        bitmapList = new ArrayList<Integer>();
        for (int i=0;i<pageCount;i++){
            bitmapList.add(i);
        }
    }
    /**
     * Reads the per-page subtitles from the image archive. Each array element must have "english"
     * and "chinese" strings. If reading or parsing fails, the exception is only printed, pageCount
     * stays 0 and both text arrays stay null, and onCreate closes the screen.
     */
    private void getJsonData() {
        String jsonPath = imgResPath + "/book_num1_info.json";
        String jsonString = null;
        try {
            jsonString = Utils.getJsonStringFromZipFile(zipPath, jsonPath);
            JSONArray jsonArray = new JSONArray(jsonString);
            pageCount = jsonArray.length();
            chineseTextArray = new String[pageCount];
            englishTextArray = new String[pageCount];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                englishTextArray[i] = obj.getString("english");
                chineseTextArray[i] = obj.getString("chinese");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hasRecordSoundList = new ArrayList<Boolean>();
        // Only pageCount-1 flags are created, because the last page has no recording slot. With
        // pageCount 0 the loop adds nothing.
        for (int i=0;i<pageCount-1;i++){
            hasRecordSoundList.add(i,false);
        }
    }
    /**
     * Created on the main thread, so every UI change driven by the timer or by the flip view
     * happens here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_NEXT:
                    // Each tick moves the flip one step. For updateNum 1 to 9 the value passed is
                    // 1050, 1000 and so on down to 650, counting down from the 1100 given to
                    // setValue. The tenth tick, about 300 ms in, ends the flip and pauses the
                    // timer.
                    updateNum++;
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        isNextPage = false;
                        updateNum = 0;
                    }
                    else{
                        flipView.toNextPage(1100 - (updateNum * 50));
                    }
                    break;
                case MSG_PAGE_LAST:
                    // Mirrors the next-page case: the values climb 350, 400 and so on up to 750
                    // from the 300 given to setValue, and the flip ends on the tenth tick.
                    updateNum++;
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        isLastPage = false;
                        flipView.filpEnded();
                        updateNum = 0;
                    }
                    else{
                        flipView.toNextPage(300 + (updateNum * 50));
                    }
                    break;
                case 102: // 翻页控件: 已是第一页
                    Debug.d("FlipCards.FLIP_IS_FIRST");
                    pageNumber = 1;
                    break;
                case 103: // 翻页控件: 已是最后一页
                    Debug.d("FlipCards.FLIP_IS_LAST");
                    break;
                case MSG_PROGRESS_START:
                    // At 1.3 per 30 ms tick, 360 is passed after 277 steps (360.1), so a recording
                    // stops on its own after about 8.3 seconds. These stop steps repeat the record
                    // button's stop branch and recordFinishedSuccessedCallBack, so the three
                    // places must be kept in step.
                    if (progressNum>=360){
                        Debug.d("录音进度 停止");
                        //停止转动
                        flipView.setFlipByTouchEnabled(true);
                        isPauseTimer = true;
                        isProgress = false;
                        progressNum = 0;
                        record_progress.setVisibility(View.INVISIBLE);
                        recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                        ReadingRecordManager.sendMSG_stopRecord();
                    }else {
                        progressNum += 1.3;
                        record_progress.setProgress( (int) progressNum);
                    }
                    break;
                case 101: // 翻页控件: 翻到下一页
                    // pageNumber is updated before the calls below because refreshView, playEffect
                    // and setText all read it.
                    progressNum = 0;
                    pageNumber++;
                    refreshView();
                    playEffect();
                    setText();
                    break;
                case 100: // 翻页控件: 翻到上一页
                    pageNumber--;
                    progressNum = 0;
                    playEffect();
                    setText();
                    refreshView();
                    break;
                case MSG_PLAY_START:
                    playEffect();
                    setText();
                    break;
            }
        }
    };

    /**
     * Stops any playing effect first. For every page except the closing one, it then plays the
     * user's own recording from the story temp path if one exists, or else the book's narration
     * from the audio archive.
     */
    private void playEffect(){
        stopAllEffect();
        if (pageNumber != pageCount) {  //最后一页不播放
            // Index pageNumber-1 is in range only because the closing page is excluded by the
            // check above.
            if (hasRecordSoundList.get(pageNumber-1)){
                String path = PathUtils.getStoryTempPath() + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber,orderNumber);
                ReadingRecordManager.sendMSG_playAudio(path);
            }else {
                // With orderNumber 3 on page 2 this is audioZipPath + "#/updateRes/read_3/p2.mp3".
                String effectPath = audioZipPath + "#/"+ imgResPath + "/p" + pageNumber + ".mp3";
                Debug.d("effectPath=="+effectPath);
                // Cocos2dx effects are started through runOnGLThread, not on the calling thread.
                runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxHelper.playEffect(effectPath,false);
                    }
                });
            }
        }
    }

    /**
     * Like playEffect, this goes through runOnGLThread; it does not stop recordings played through
     * ReadingRecordManager.
     */
    private void stopAllEffect(){
        runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxHelper.stopAllEffects();
            }
        });
    }

    private void setText(){
        // Returns early on page 0, where pageNumber-1 would index -1.
        if (pageNumber == 0) return;
        // The total leaves out the closing page: with pageCount 6, pages 1 to 5 show 1/5 to 5/5.
        pageNum_tv.setText(pageNumber + "/" + (pageCount-1));
        // The previous-page button is hidden on the first page.
        if (pageNumber==1) lastPageBtn.setVisibility(View.INVISIBLE);
        else lastPageBtn.setVisibility(View.VISIBLE);
        if (pageNumber != pageCount) {  //最后一页没有字幕
            englishText_tv.setText(englishTextArray[pageNumber - 1]);
            chineseText_tv.setText(chineseTextArray[pageNumber - 1]);
        }
    }

    /**
     * Switches between two layouts. The closing page shows the save button and pressTv; every
     * other page shows the subtitle bar, the next button and, if the page is already recorded, the
     * play button.
     */
    private void refreshView(){

        if (pageNumber == pageCount){
            pressTv.setVisibility(View.VISIBLE);
            // The closing page shows the last entry's Chinese text in pressTv in place of the
            // subtitle bar.
            pressTv.setText(chineseTextArray[pageCount-1]);
            saveBookBtn.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.INVISIBLE);
            nextPageBtn.setVisibility(View.INVISIBLE);
        }else{
            pressTv.setVisibility(View.INVISIBLE);
            saveBookBtn.setVisibility(View.INVISIBLE);
            nextPageBtn.setVisibility(View.VISIBLE);
            subtitleLayout.setVisibility(View.VISIBLE);
            if (hasRecordSoundList.get(pageNumber-1)){
                playSoundRecordingBtn.setVisibility(View.VISIBLE);
            }else {
                playSoundRecordingBtn.setVisibility(View.INVISIBLE);
            }
            // Every normal page starts with the progress ring hidden and at zero.
            record_progress.setVisibility(View.INVISIBLE);
            record_progress.setProgress(0);
        }
    }

    /**
     * Runs on the Timer's thread and touches no views; it only posts one message per tick to
     * mHandler. Because of the else-if chain, at most one action advances per tick.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            if (!isPauseTimer) {
                if (isNextPage){
                    Message message = new Message();
                    message.what = MSG_PAGE_NEXT;
                    mHandler.sendMessage(message);
                }else if (isLastPage){
                    Message message = new Message();
                    message.what = MSG_PAGE_LAST;
                    mHandler.sendMessage(message);
                }else if (isProgress){
                    Message message = new Message();
                    message.what = MSG_PROGRESS_START;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    /**
     * Does nothing; onClick calls it before every button action.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * The save, back, page and play buttons wait for a 200 ms bounce animation and act in its
     * onStop. The record toggle and make_book_sound act at once.
     */
    @OnClick({R.id.make_story_back_btn,R.id.make_book_page_last,R.id.make_book_page_next,
            R.id.make_book_sound_recording_btn,R.id.make_book_save_btn,R.id.make_book_sound_play_btn,R.id.make_book_sound})
    public void onClick(final View view) {
        defaultListener.onClick(view);
        // sendMSG_stopAudio runs on every tap, before the button's own action.
        ReadingRecordManager.sendMSG_stopAudio();
        switch (view.getId()) {
            case R.id.make_book_save_btn:   // 保存
                ViewAnimator.animate(view).scale(0.7f,1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                saveAndUpload();
                            }
                        }).start();
                break;
            case R.id.make_story_back_btn:
                ViewAnimator.animate(view).scale(0.7f,1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Unsaved work asks for confirmation. The dialog's key listener
                                // swallows the first Back press, so the dialog can only be closed
                                // with its buttons.
                                if (isSave) {
                                    onBackPressed();
                                }else {
                                    AlertDialog dialog = new AlertDialog.Builder(MakeStoryBookActivity.this).setMessage("故事还没录完，您确认要离开吗？").setPositiveButton("留下继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }).setNegativeButton("确认离开", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            onBackPressed();
                                        }
                                    }).create();
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode,
                                                             KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK
                                                    && event.getRepeatCount() == 0) {
                                                return true;
                                            } else {
                                                return false;
                                            }
                                        }
                                    });
                                    dialog.show();
                                }
                            }
                        }).start();
                break;
            case R.id.make_book_page_last:  // 上一页
                ViewAnimator.animate(view).scale(0.7f,1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Ignored while recording. setValue starts the flip at 300, and
                                // the timer then drives it through MSG_PAGE_LAST.
                                if (!isProgress) {
                                    isNextPage = false;
                                    isLastPage = true;
                                    isPauseTimer = false;
                                    flipView.setValue(300, 600);
                                }
                            }
                        }).start();
                break;
            case R.id.make_book_page_next: // 下一页
                ViewAnimator.animate(view).scale(0.7f,1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Ignored while recording; it starts at 1100 and is driven through
                                // MSG_PAGE_NEXT.
                                if (!isProgress) {
                                    isNextPage = true;
                                    isLastPage = false;
                                    isPauseTimer = false;
                                    flipView.setValue(1100, 600);
                                }
                            }
                        }).start();
                break;
            case R.id.make_book_sound_play_btn: // 播放录音
                ViewAnimator.animate(view).scale(0.7f,1f).duration(200).interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Clears isPauseTimer, but with no flip or recording flag set the
                                // timer ticks still post nothing.
                                if (!isProgress){
                                    isPauseTimer = false;
                                    String path = PathUtils.getStoryTempPath()
                                            + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber,orderNumber);
                                    ReadingRecordManager.sendMSG_playAudio(path);
                                }
                            }
                        }).start();
                break;
            case R.id.make_book_sound_recording_btn: // 录音按钮
                // Starting a recording turns off touch flipping and stops the narration, so the
                // page cannot change and no effect plays while the microphone is recording.
                if (!isProgress){
                    ReadingRecordManager.sendMSG_stopAudio();
                    flipView.setFlipByTouchEnabled(false);
                    stopAllEffect();
                    recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_2);
                    record_progress.setVisibility(View.VISIBLE);
                    isProgress = true;
                    isPauseTimer = false;
                    Debug.d("开始录音");
                    ReadingRecordManager.sendMSG_beginRecord(pageNumber,orderNumber);
                }else {
                    //停止转动
                    flipView.setFlipByTouchEnabled(true);
                    // A manual stop repeats the automatic stop at 360 in mHandler and resets the
                    // ring for the next recording.
                    isPauseTimer = true;
                    isProgress = false;
                    progressNum = 0;
                    record_progress.setVisibility(View.INVISIBLE);
                    recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                    ReadingRecordManager.sendMSG_stopRecord();
                }
                break;
            case R.id.make_book_sound:
                // Ignored while recording. It replays the book's own narration for the page, never
                // the user's recording, and it skips the closing page.
                if (!isProgress){
                    stopAllEffect();
                    //停止转动
                    isPauseTimer = true;
                    isProgress = false;
                    progressNum = 0;
                    record_progress.setVisibility(View.INVISIBLE);
                    recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
                    ReadingRecordManager.sendMSG_stopRecord();
                    if (pageNumber != pageCount) {  //最后一页不播放
                        String effectPath = audioZipPath + "#/"+ imgResPath + "/p" + pageNumber + ".mp3";
                        Debug.d("effectPath=="+effectPath);
                        runOnGLThread(new Runnable() {
                            public void run() {
                                Cocos2dxHelper.playEffect(effectPath,false);
                            }
                        });
                    }
                }
                break;
        }
    }
    /**
     * Checks run in order: at least one recording, then a network connection, then a logged-in
     * non-anonymous user. Only when all three pass does the upload lookup start.
     */
    private void saveAndUpload(){
        if (!checkHasRecord()){
            Utils.toast("没有录音");
            return;
        }else if (!AppUtils.checkNetWork()){
            NetworkUngelivableDialog networkDialog = new NetworkUngelivableDialog(this);
            networkDialog.show();
        }
        else {
            AVUser user = AVUser.getCurrentUser();
            // Anonymous users are handled like logged-out users: they get a toast and the login
            // dialog, whose callback does nothing.
            if (user != null && !user.isAnonymous()) {

                // The loading dialog is kept in a field so that saveAndShareSuccess or
                // saveAndShareFiled can dismiss it later.
                dialog = new MakeBookLoadingDialog(this);
                dialog.show();
                // 保存绘本数据 上传用户作品  录制了几个语音
                String userId = user.getObjectId();
                findHasUpload(userId);

            } else {
                Utils.toast("分享故事书需要登录 请登录后继续");
                UnLoginDialog unLoginDialog = new UnLoginDialog(ctx, new UnLoginDialog.UnLoginCallBack() {
                    @Override
                    public void done() {

                    }
                });
                unLoginDialog.show();
            }
        }

    }

    /**
     * Looks up this user's earlier upload for the book. If it exists, it is passed along with the
     * upload; otherwise (none found) null is passed. Any other lookup error fails the save as a
     * failed upload does.
     */
    private void findHasUpload(final String userId){
        PictureBookReadingService.findHasUploadByUserID(userId, orderNumber+"", new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException avException) {
                // a first upload finds nothing: the query answers OBJECT_NOT_FOUND
                if (avException==null || avException.getCode()==AVException.OBJECT_NOT_FOUND){
                    // The record string lists which pages carry a recording, in the format built
                    // by getRecordNumString.
                    String recordNumStr = getRecordNumString();
                    if (avObject==null){ // 没录过
                        Debug.d("没录过");
                        ReadingRecordManager.sendMSG_storyShareUpLoadResource(orderNumber,recordNumStr,
                                userId, null);
                    }else {
                        Debug.d("已经录了");
                        ReadingRecordManager.sendMSG_storyShareUpLoadResource(orderNumber,recordNumStr,
                                userId, (AVPictureBookReading)avObject);
                    }
                }else {
                    avException.printStackTrace();
                    new StoryBookCallback().saveAndShareFiled();
                }
            }
        });
    }

    /**
     * Returns true as soon as any page is recorded, and false for an empty list.
     */
    private boolean checkHasRecord(){
        boolean hasRecord = false;
        for (int i=0;i<hasRecordSoundList.size();i++){
            if (hasRecordSoundList.get(i)){
                hasRecord = true;
                break;
            }
        }
        return hasRecord;
    }

    /**
     * Builds one comma-separated entry per recordable page: the 1-based page number if it is
     * recorded, otherwise 0. For example, flags [true, false, true] give "1,0,3".
     */
    private String getRecordNumString(){
        String result = "";
        for (int i=0;i<hasRecordSoundList.size();i++){
            if (hasRecordSoundList.get(i)){
                result += (i+1);
            }else {
                result += "0";
            }
            if (i!=hasRecordSoundList.size()-1){
                result += ",";
            }
        }
        return result;
    }
    @Override
    protected void onPause() {
        // Stops both kinds of audio, the recording playback and the Cocos2dx effects, when the
        // screen loses the foreground.
        ReadingRecordManager.sendMSG_stopAudio();
        stopAllEffect();
        super.onPause();
    }
    @Override
    protected void onResume() {
        // Clears the ShareCenter sharing flag each time the screen returns.
        ShareCenter.getShareCenter().setIsSharing(false);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // Set first, so ticks that run after this point post nothing more before the timer is
        // cancelled.
        isPauseTimer = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
        stopAllEffect();
        System.gc();
        super.onDestroy();
    }
    public void onEventMainThread(NoneEvent msg) {
    }

    /**
     * Registered in onCreate through ReadingRecordManager.setStoryBookCallBack. findHasUpload also
     * creates a new instance to report a failed lookup; this works because the class keeps no
     * state of its own and only uses the activity's fields.
     */
    class StoryBookCallback implements ReadingRecordManager.MakeStoryBookCallback{
        @Override
        public void recordFinishedSuccessedCallBack() {
            Debug.d("录音成功");
            //停止转动
            flipView.setFlipByTouchEnabled(true);
            isPauseTimer = true;
            isProgress = false;
            progressNum = 0;
            record_progress.setVisibility(View.INVISIBLE);
            recordingBtn.setBackgroundResource(R.drawable.read_for_me_record_button_1);
            String path = PathUtils.getStoryTempPath() + ReadingRecordManager.sendMSG_getAudioPathName(pageNumber,orderNumber);
            ReadingRecordManager.sendMSG_playAudio(path);
            playSoundRecordingBtn.setVisibility(View.VISIBLE);
            // This flag is what later makes playEffect play the recording and refreshView show the
            // play button for this page.
            hasRecordSoundList.set(pageNumber -1,true);
        }

        @Override
        public void recordFinishedFailedCallBack() {
            Debug.d("录音失败");
            flipView.setFlipByTouchEnabled(true);
            // Turns touch flipping back on and clears this page's flag, so checkHasRecord and
            // getRecordNumString no longer count the page.
            hasRecordSoundList.set(pageNumber -1,false);
        }

        @Override
        public void saveAndShareSuccess() {
            // Wrapped in runOnUiThread so it can be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    isSave = true;
                    // completeMake is called only for positive order numbers.
                    if (orderNumber > 0) {
                        StoryBookActivity.completeMake(orderNumber);
                    }
                    // After the upload, the chain looks up the book by its order number, then the
                    // user's children, and shares using the first child's nickname. If a step
                    // fails or the user has no child, nothing is shared and no success toast
                    // appears.
                    GetCallback<AVPictureBookList> callback = new GetCallback<AVPictureBookList>() {
                        @Override
                        public void done(AVPictureBookList avPictureBookList, AVException e) {
                            if (e == null&& avPictureBookList!=null) {
                                AVUser user = AVUser.getCurrentUser();
                                if (user != null && !user.isAnonymous()){
                                    UserService.getUserChild(user, new FindCallback<AVChild>() {
                                        @Override
                                        public void done(List<AVChild> list, AVException e) {
                                            if (e == null) {
                                                if(list.size( )>0){
                                                    Debug.e("child num", "child num>0");
                                                    String child_name = list.get(0).getString("nickname");
                                                    ShareCenter.getShareCenter().sharePictureBook(null, avPictureBookList, child_name);
                                                    MobclickAgent.onEvent(MakeStoryBookActivity.this, "book_share");
                                                    Utils.toast("上传成功");
                                                }
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    };
                    PictureBookService.findPictureBookByOrderNumber(orderNumber, callback);
                }
            });

        }

        @Override
        public void saveAndShareFiled() {
            // Dismisses the loading dialog and shows a toast; isSave stays false, so leaving still
            // asks for confirmation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog!=null){
                        dialog.dismiss();
                    }
                    Utils.toast("上传失败");
                }
            });
        }

        @Override
        public void playSoundEnded() {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so no key reaches the default handling. Back leaves directly
        // once saved and otherwise shows the same confirm dialog as the back button.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {
            if (isSave){
                onBackPressed();
            }else {
                AlertDialog dialog = new AlertDialog.Builder(this).setMessage("故事还没录完，您确认要离开吗？").setPositiveButton("留下继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("确认离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        onBackPressed();
                    }
                }).create();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getRepeatCount() == 0) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                dialog.show();
            }

        }

        return true;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
