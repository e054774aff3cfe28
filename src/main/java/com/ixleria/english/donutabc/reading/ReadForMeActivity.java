/*
 * Shows a picture book one page at a time, with the English and Chinese text and an audio clip for
 * each page. The book number comes from the launching Intent, and picks an image archive and an
 * audio archive under the story resource path. A JSON list inside the image archive gives the page
 * count and texts. The flip view reports finished page turns to mHandler, which keeps pageNumber,
 * plays audio and refreshes the text. A 30 ms timer also posts to mHandler, stepping a
 * button-started page turn while isPauseTimer is false. The full-screen button switches between a
 * bare enlarged book and a shrunken book with header, subtitles and page buttons.
 */
package com.ixleria.english.donutabc.reading;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aphidmobile.flip.FlipViewController;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseGameActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘本阅读页：翻页并播放每页音频
 */
public class ReadForMeActivity extends BaseGameActivity {

    /**
     * Message codes the timer task posts to mHandler, one per tick, to step a page turn forward or
     * back.
     */
    public static final int MSG_PAGE_NEXT =  0;
    public static final int MSG_PAGE_LAST =  1;
    public static final int MSG_PLAY_START =  2;

    /**
     * Intent extra key; its value must be a numeric string, because initValue parses it with
     * Integer.parseInt.
     */
    public static final String BOOK_ORDER_NUMBER = "book_order_number";
    public static final String BOOK_TITLE = "book_title";

    @ViewInject(R.id.flipView)
    private FlipViewController flipView;
    /**
     * Holds only the page indices 0 to pageCount−1; the adapter gets the image archive and folder
     * paths separately.
     */
    private BookPageAdapter1 bookPageAdapter;
    private List<Integer> bitmapList;

    @ViewInject(R.id.read_forme_book_title)
    private TextView title_tv;
    @ViewInject(R.id.read_forme_english_text)
    private TextView englishText_tv;
    @ViewInject(R.id.read_forme_chinese_text)
    private TextView chineseText_tv;
    @ViewInject(R.id.read_book_press)
    private TextView press_tv;
    @ViewInject(R.id.read_forme_pagenum_tv)
    private TextView pageNum_tv;

    @ViewInject(R.id.read_forme_page_last)
    private Button lastPageBtn;
    @ViewInject(R.id.read_forme_page_next)
    private Button nextPageBtn;
    @ViewInject(R.id.read_forme_fullscreen)
    private Button fullScreenBtn;

    @ViewInject(R.id.read_forme_book_ly)
    private PercentRelativeLayout bookLayout;
    @ViewInject(R.id.read_forme_head_lay)
    private PercentRelativeLayout headLayout;
    @ViewInject(R.id.subtitle_lay)
    private PercentRelativeLayout subtitleLayout;
    /**
     * Layout params of the book view, taken once in initView before any zoom. setZoom and
     * setZoomNoRull always scale from this base and install new params, so repeated toggles do not
     * shrink the book step by step.
     */
    private RelativeLayout.LayoutParams bookLayoutParams;

    /**
     * Both arrays are indexed by page − 1 and hold exactly pageCount entries from the JSON.
     */
    private String[] chineseTextArray;
    private String[] englishTextArray;

    /**
     * Direction the timer task posts in: true posts MSG_PAGE_NEXT, false posts MSG_PAGE_LAST.
     */
    private boolean isNextPage;
    /**
     * While true, timer ticks post nothing. A button press clears it, and the handler sets it
     * again after the tenth step of a turn.
     */
    private boolean isPauseTimer;
    //绘本图片zip路径
    private String zipPath = "";
    //书的音频zip路径
    private String audioZipPath = "";
    //读书声音包文件夹名字
    private String soundResPath = "";
    //读书贴图文件夹名字
    private String imgResPath = "";

    /**
     * pageNumber is 1-based. The page where pageNumber equals pageCount is treated as the closing
     * page: it has no audio, and it shows the last JSON entry's Chinese text in press_tv instead
     * of the subtitles.
     */
    private int pageCount = 0;
    private int pageNumber = 1;
    private int orderNumber;

    /**
     * A daemon timer, so it cannot keep the process alive; onDestroy cancels it.
     */
    Timer timer = new Timer(true);
    /**
     * Counts handler steps in the current button-started turn, from 1 up to 10.
     */
    int updateNum = 0;
    /**
     * True means the header, subtitles and page buttons are hidden and the book is enlarged. The
     * screen starts in this mode.
     */
    boolean isFullScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_for_me);
        ViewUtils.inject(this);
        initValue();
        getJsonData();
        if (pageCount == 0) {   // 没有页面数据
            Utils.toast("绘本数据读取失败");
            finish();
            return;
        }
        getBookBitmapByOrderNumber();
        // The first tick runs at once and then every 30 ms. It does nothing yet, because initValue
        // left isPauseTimer true.
        timer.schedule(task, 0,30);
        bookPageAdapter = new BookPageAdapter1(ReadForMeActivity.this, bitmapList, zipPath, imgResPath);
        // Lets the flip view report page changes (codes 100 to 103) to mHandler, which keeps
        // pageNumber in step with the pages shown.
        flipView.setHandler(mHandler);
        flipView.setAnimationBitmapFormat(Bitmap.Config.ARGB_8888);
        flipView.setAdapter(bookPageAdapter);
        initView();
        // The audio archive is registered before the first playEffect, which builds its path from
        // audioZipPath.
        addSearchPath(audioZipPath);
        playEffect();
        setText();
    }
    /**
     * Runs on the main thread. It takes timer steps (codes 0 and 1) and flip view reports: 100 and
     * 101 move pageNumber down or up and refresh audio and text, and 102 resets pageNumber to 1.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAGE_NEXT:
                    // Each tick advances the turn. For forward turns the value is 1100 −
                    // 50·updateNum, so 1050, 1000 … 650 over steps 1 to 9, starting from the 1100
                    // set in onClick.
                    updateNum++;
                    // The tenth tick ends the turn: the timer pauses, the flip view is told the
                    // flip ended, and the counter resets for the next press. Ten ticks at 30 ms
                    // take about 300 ms.
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        updateNum = 0;
                        break;
                    }
                    flipView.toNextPage(1100 - updateNum*50);
                    break;
                case MSG_PAGE_LAST:
                    updateNum++;
                    if (updateNum >= 10) {
                        isPauseTimer = true;
                        flipView.filpEnded();
                        updateNum = 0;
                        break;
                    }
                    // Backward turns step up from the 300 set in onClick: 350, 400 … 750 over
                    // steps 1 to 9.
                    flipView.toNextPage(300 + updateNum*50);
                    break;

                case 102:
                    Debug.d("FlipCards.FLIP_IS_FIRST");
                    // The flip view reports that it is at the first page, so the counter is forced
                    // back to 1.
                    pageNumber = 1;
                    break;

                case 103:
                    Debug.d("FlipCards.FLIP_IS_LAST");
                    break;
                case 100:
                    // A backward turn finished. In windowed mode the subtitle bar slides up from
                    // below the screen again, except on the closing page where it stays hidden.
                    --pageNumber;
                    if (!isFullScreen) {
                        if (pageNumber != pageCount) {
                            subtitleLayout.setVisibility(View.VISIBLE);
                            float height = AppUtils.getDisPlayHeight(App.ctx);
                            ViewAnimator.animate(subtitleLayout)
                                    .translationY(height,0)
                                    .duration(600)
                                    .start();
                        }else{
                            subtitleLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    playEffect();
                    setText();
                    break;
                case 101:
                    // A forward turn finished. setText runs before the subtitle block here, but
                    // both leave the subtitle hidden on the closing page.
                    ++pageNumber;
                    playEffect();
                    setText();
                    if (!isFullScreen) {
                        if (pageNumber != pageCount) {
                            subtitleLayout.setVisibility(View.VISIBLE);
                            float height = AppUtils.getDisPlayHeight(App.ctx);
                            ViewAnimator.animate(subtitleLayout)
                                    .translationY(height,0)
                                    .duration(600)
                                    .start();
                        }else{
                            subtitleLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }

        }

    };
    /**
     * Runs on the timer thread, so it only posts messages; all view work happens in mHandler on
     * the main thread.
     */
    TimerTask task = new TimerTask() {
        public void run() {
            if(!isPauseTimer) {
                if (isNextPage) {
                    Message message = new Message();
                    message.what = MSG_PAGE_NEXT;
                    mHandler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = MSG_PAGE_LAST;
                    mHandler.sendMessage(message);
                }
            }
        }
    };
    /**
     * Its onClick does nothing but pass the view to VdsAgent.onClick; the main onClick also calls
     * it.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
        }
    };


    /**
     * Switches to full screen: the page buttons, subtitles and header fade out over 600 ms while
     * the book grows back to full size, centred in its parent.
     */
    private void fullScreen() {
        isFullScreen = true;
        setText();
        ViewAnimator.animate(nextPageBtn)
                .alpha(1,0)
                .duration(600)
                .start();
        ViewAnimator.animate(lastPageBtn)
                .alpha(1,0)
                .duration(600)
                .start();
        ViewAnimator.animate(subtitleLayout)
                .alpha(1,0)
                .duration(600)
                .start();
        ViewAnimator.animate(headLayout)
                .alpha(1,0)
                .duration(600)
                .interpolator(new DecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        fullScreenBtn.setBackgroundResource(R.drawable.btn_readforme__screen1);
                        resetViewState();
                    }
                })
                .start();
        // Scales from 0.7 to 1. The anticipate-overshoot interpolator makes the value dip below
        // 0.7 and pass 1 briefly before it settles, which gives the book a bounce.
        ValueAnimator anim = ObjectAnimator.ofFloat(0.7f,1).setDuration(600);
        anim.setInterpolator(new AnticipateOvershootInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoomNoRull(cVal);
                Debug.printline("cVal:" + cVal);
            }
        });
        anim.start();
    }

    /**
     * Puts alpha back to 1 after the fades and then hides the views, so a later deFullScreen shows
     * them opaque without having to fade them in. Refreshing the adapter redraws the pages at the
     * new size.
     */
    private void resetViewState() {
        lastPageBtn.setAlpha(1);
        nextPageBtn.setAlpha(1);
        headLayout.setAlpha(1);
        subtitleLayout.setAlpha(1);
        lastPageBtn.setVisibility(View.INVISIBLE);
        nextPageBtn.setVisibility(View.INVISIBLE);
        headLayout.setVisibility(View.GONE);
        subtitleLayout.setVisibility(View.INVISIBLE);
        bookPageAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves full screen: the header drops in from above the screen and the book shrinks from 1 to
     * 0.6 over 600 ms, moved down by the margin in setZoom.
     */
    private void deFullScreen() {
        isFullScreen = false;
        setText();
        float height = AppUtils.getDisPlayHeight(App.ctx);
        float width = AppUtils.getDisPlayWidth(App.ctx);
        headLayout.setVisibility(View.VISIBLE);
        ViewAnimator.animate(headLayout)
                .translationY(-height,0)
                .duration(600)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        fullScreenBtn.setBackgroundResource(R.drawable.btn_readforme__screen);
                        bookPageAdapter.notifyDataSetChanged();
                    }
                })
                .start();
        ValueAnimator anim = ObjectAnimator.ofFloat(1f,0.6f).setDuration(600);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                setZoom(cVal);
                Debug.printline("cVal:" + cVal);
            }
        });
        anim.start();
        // The subtitles and next button are only brought in when this is not the closing page;
        // they slide in from the bottom and right edges.
        if(pageNumber!=pageCount){    //显示字幕
            subtitleLayout.setVisibility(View.VISIBLE);
            ViewAnimator.animate(subtitleLayout)
                    .translationY(height, 0)
                    .duration(600)
                    .start();
            nextPageBtn.setVisibility(View.VISIBLE);
            ViewAnimator.animate(nextPageBtn).translationX(width,0)
                    .duration(600)
                    .start();
        }
        // The previous button is only shown after page 1.
        if(pageNumber!=1){      //显示上一页
            lastPageBtn.setVisibility(View.VISIBLE);
            ViewAnimator.animate(lastPageBtn).translationX(-width,0)
                    .duration(600)
                    .start();
        }else{
            lastPageBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Scales the base size by s, centres the book horizontally and pushes it down by
     * 0.576·height·(1 − s). Example: base 1000×800 at s = 0.6 gives 600×480 and a top margin of
     * (int)(0.384·480·0.4·1.5) = 110 px. At s = 1 the margin is 0.
     */
    public void setZoom(float s) {
        float dropZoomViewHeight = bookLayoutParams.height;
        float dropZoomViewWidth = bookLayoutParams.width;
        int width = (int) (dropZoomViewWidth * s);
        int height = (int) (dropZoomViewHeight * s);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, (int) (.384 * (height) * (1 - s) * 1.5), 0, 0);
        bookLayout.setLayoutParams(lp);
    }

    /**
     * Same scaling as setZoom but centred in the parent with no margin. fullScreen uses it, so the
     * book lands in the middle when enlarged.
     */
    public void setZoomNoRull(float s) {
        float dropZoomViewHeight = bookLayoutParams.height;
        float dropZoomViewWidth = bookLayoutParams.width;
        Debug.d(dropZoomViewHeight + "dropZoomViewHeightaa");
        int width = (int) (dropZoomViewWidth * s);
        int height = (int) (dropZoomViewHeight * s);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        bookLayout.setLayoutParams(lp);
    }

    private void initValue(){
        // Holds the timer's ticks back until a page button is pressed.
        isPauseTimer = true;
        isFullScreen = true;
        String orderNumberStr = getIntent().getStringExtra(BOOK_ORDER_NUMBER);
        // A missing or non-numeric extra throws here, before any resource is read.
        orderNumber = Integer.parseInt(orderNumberStr);
        // Example: order 5 gives reading_img_5.donut and reading_audio_5.donut in the story
        // resource folder, with entries under updateRes/read_5.
        zipPath = PathUtils.getStoryResPath()  + "reading_img_" + orderNumber + ".donut";
        audioZipPath = PathUtils.getStoryResPath()  + "reading_audio_" + orderNumber + ".donut";
        addSearchPath(zipPath);
        imgResPath = "updateRes/read_"+orderNumber;
        soundResPath = "updateRes/read_" + orderNumber;
        pageNumber = 1;
    }

    /**
     * Must run after getJsonData, which fills englishTextArray (the first entry becomes the
     * title), and before any zoom, because it captures the base layout params.
     */
    private void initView(){
        title_tv.setText(englishTextArray[0]);
        bookLayoutParams = (RelativeLayout.LayoutParams) bookLayout.getLayoutParams();
    }

    private void getBookBitmapByOrderNumber(){
        bitmapList = new ArrayList<>();
        // One entry per page index, 0 to pageCount−1.
        for(int i=0; i<pageCount; i++){
            bitmapList.add(i);
        }
        Debug.d(bitmapList.size() + "bitmapList.size()");
    }

    /**
     * Expects a JSON array of objects, each with string keys english and chinese, one object per
     * page in order. getString throws on a missing key, and the exception is caught here.
     */
    private void getJsonData(){
        String jsonPath = imgResPath + "/book_num1_info.json";
        try{
            // The page data lives inside the image zip. Any read or parse error is only printed,
            // and pageCount stays 0, so onCreate closes the screen.
            String str = Utils.getJsonStringFromZipFile(zipPath,jsonPath);
            JSONArray jsonArray = new JSONArray(str);
            pageCount = jsonArray.length();
            chineseTextArray = new String[pageCount];
            englishTextArray = new String[pageCount];
            for(int i=0; i<jsonArray.length(); i++){
                JSONObject obj = jsonArray.getJSONObject(i);
                englishTextArray[i] = obj.getString("english");
                chineseTextArray[i] = obj.getString("chinese");
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Stops what is playing, then plays the page's clip from inside the audio archive. Example:
     * order 5, page 3 gives <audio zip>#/updateRes/read_5/p3.mp3. Both calls are posted to the GL
     * thread because they go through Cocos2dxHelper.
     */
    private void  playEffect(){
        stopAllEffect();
        // The closing page has no clip, so it stays silent after the stop.
        if (pageNumber!=pageCount) {
            final String effectPath = audioZipPath + "#/" + imgResPath + "/p" + pageNumber + ".mp3";
            Debug.d("effectPath==" + effectPath);
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.playEffect(effectPath, false);
                }
            });
        }
    }

    private void stopAllEffect(){
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.stopAllEffects();
            }
        });
    }

    /**
     * Refreshes the buttons and texts for pageNumber and marks the book as read when the closing
     * page is reached. In full screen it only hides the buttons.
     */
    private void setText(){
        // Nothing is shown for page 0.
        if(pageNumber!=0){
            if(isFullScreen){
                nextPageBtn.setVisibility(View.INVISIBLE);
                lastPageBtn.setVisibility(View.INVISIBLE);
                if(pageNumber ==pageCount){
                    StoryBookActivity.completeRead(orderNumber);
                }
            }else{
                // The counter leaves out the closing page. Example: 12 JSON entries on page 3 show
                // "3/11".
                pageNum_tv.setText(pageNumber+"/"+(pageCount-1));
                if(pageNumber==1){     //第一页隐藏上一页按钮
                    lastPageBtn.setVisibility(View.INVISIBLE);
                }else{
                    lastPageBtn.setVisibility(View.VISIBLE);
                }
                if(pageNumber==pageCount){
                    press_tv.setVisibility(View.VISIBLE);
                    press_tv.setText(chineseTextArray[pageCount-1]);
                    nextPageBtn.setVisibility(View.INVISIBLE);
                    subtitleLayout.setVisibility(View.INVISIBLE);
                    // In windowed mode, completion is only recorded for order numbers above 0. The
                    // full-screen branch above records it for any order number.
                    if(orderNumber>0){
                        StoryBookActivity.completeRead(orderNumber);
                    }
                }else{
                    nextPageBtn.setVisibility(View.VISIBLE);
                    press_tv.setVisibility(View.INVISIBLE);
                    englishText_tv.setText(englishTextArray[pageNumber - 1]);
                    chineseText_tv.setText(chineseTextArray[pageNumber-1]);
                }
            }
        }

    }

    /**
     * Handles the two page buttons, back and full screen. Each button except full screen first
     * plays a 200 ms bounce from 70 % scale and only acts when the bounce stops.
     */
    @OnClick({R.id.read_forme_page_last,R.id.read_forme_page_next,R.id.read_forme_back_btn,R.id.read_forme_fullscreen})
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        defaultListener.onClick(view);
        switch (view.getId()){
            case R.id.read_forme_page_last:
                ViewAnimator.animate(view)
                        .scale(.7f, 1)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Sets a backward direction and unpauses the timer, so the next
                                // ticks step the flip from 300 as traced in mHandler.
                                isNextPage = false;
                                isPauseTimer = false;
                                flipView.setValue(300,600);
                                Message message = new Message();
                                message.what = 104;
                                mHandler.sendMessage(message);
                            }
                        })
                        .start();
                break;
            case R.id.read_forme_page_next:
                ViewAnimator.animate(view)
                        .scale(.7f, 1)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Same as the previous button, but forward from 1100.
                                Message message = new Message();
                                message.what = 104;
                                mHandler.sendMessage(message);
                                isNextPage = true;
                                isPauseTimer = false;
                                flipView.setValue(1100,600);
                            }
                        })
                        .start();
                break;
            case R.id.read_forme_back_btn:
                ViewAnimator.animate(view)
                        .scale(.7f, 1)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                // Leaves the screen only after the bounce ends, so the press
                                // animation is seen.
                                onBackPressed();
                            }
                        })
                        .start();
                break;
            case R.id.read_forme_fullscreen:
                // The flag is flipped here and again inside each mode method, which set it
                // themselves before calling setText.
                if(isFullScreen){
                    isFullScreen = false;
                    deFullScreen();
                }else{
                    isFullScreen = true;
                    fullScreen();
                }
                break;
        }
    }


    public void onEventMainThread(NoneEvent event) {

    }

    @Override
    protected void onPause() {
        // Audio stops whenever the screen leaves the foreground; nothing restarts it on resume.
        stopAllEffect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pausing first means a tick that runs after this point posts nothing to the handler. The
        // timer and task are then cancelled and nulled.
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
}
