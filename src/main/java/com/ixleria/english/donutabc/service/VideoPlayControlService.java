/*
 * Runs one MediaPlayer inside a bound service and lets a client drive it through the binder: play
 * loads a path asynchronously onto a surface, pause and reStart toggle playback, and resetSurface
 * moves output to a new surface. Playback only starts once both the resume flag and the
 * surface-created flag are true, so callers set both before play or resetSurface. When playback
 * starts, a progress loop mirrors the position into the static SeekBar and time label, marks the
 * current theme's video as finished near the end and seeks back to the start once it completes.
 * Pause and start transitions post a VideoControlEvent on the default EventBus.
 */
package com.ixleria.english.donutabc.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.widget.SeekBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.db.DonutCoinDBControl;
import com.ixleria.english.donutabc.service.event.VideoControlEvent;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.video.Pub;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class VideoPlayControlService extends Service {
    public VideoPlayControlService() {
    }

    /**
     * Created in onCreate and released and set to null in onDestroy; the progress loop checks for
     * null so it stops after destruction.
     */
    MediaPlayer mediaPlayer;
    MyBinder myBinder;
    /* 保存当前播放的surfaceView */
    SurfaceHolder surfaceHolder;
    /* 表示surfaceView有没有resume过 */
    boolean isResume=false;
    /**
     * Together with isResume, this gates every start in onPrepared and resetSurface.
     */
    boolean isSurfaceCreate=false;
    /**
     * Only used as the class name attached to the analytics event sent when the video is finished.
     */
    String videoName = "";
    /**
     * Static so a screen can attach its controls; the progress loop stops itself as soon as this
     * or videoTextTime is null.
     */
    public static SeekBar seekBar;
    public static TextView videoTextTime;
    private static EventBus eventBus = EventBus.getDefault();
    boolean isRunning = false;
    /**
     * Built when the service is constructed, so it is bound to that thread's looper and each later
     * tick of the progress loop runs there.
     */
    Handler progressHandler = new Handler();
    /**
     * While true, the analytics events and the finished record are not sent again by the progress
     * loop.
     */
    public static boolean hasSetFinished = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder made in onCreate; every client gets the same instance.
        return myBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myBinder = new MyBinder();
        mediaPlayer = new MediaPlayer();

    }

    /**
     * The client-facing API; each method forwards to the service, storing the holder and video
     * name first where they are needed later.
     */
    public class MyBinder extends Binder {
        /* 播放指定uri的视频 */
        public void play(String path,SurfaceHolder surfaceHolder,String videoName){
            VideoPlayControlService.this.videoName = videoName;
            VideoPlayControlService.this.surfaceHolder = surfaceHolder;
            playVideo(path,surfaceHolder);
        }
        /* 暂停 */
        public void pause(){
            pauseVideo();
        }
        /* 重新开始 */
        public  void reStart(){
            VideoPlayControlService.this.reStart();
        }
        /* 用新的surface去承载这个播放 */
        public void resetSurface(SurfaceHolder surfaceHolder){
            Debug.d("resetSurface");
            VideoPlayControlService.this.surfaceHolder = surfaceHolder;
            VideoPlayControlService.this.resetSurface(surfaceHolder);
        }
        public void setIsResume(boolean isResume){
            VideoPlayControlService.this.setIsResume(isResume);
        }
        public void setIsSurfaceCreate(boolean isSurfaceCreate){
            VideoPlayControlService.this.setIsSurfaceCretes(isSurfaceCreate);
        }
    }

    public void playVideo(String path,SurfaceHolder surfaceHolder){

        // reset returns the player to the idle state, which setDataSource requires, so play can be
        // called again with a new path.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setScreenOnWhilePlaying(true);
        } catch (Exception e) {
            // Setup errors are only printed; the player is then not prepared and onPrepared never
            // fires.
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // If the flags are not both set, the prepared player just waits; a later
                // resetSurface call with both flags true starts it.
                if(isResume&&isSurfaceCreate) {
                    setSeekBar();
                    // isRunning keeps a second progress loop from being started; it is cleared when
                    // the loop stops itself or in onDestroy().
                    if(!isRunning){
                        isRunning = true;
                        new Thread(runnable).start();
                    }
                    eventBus.post(new VideoControlEvent(2));
                    mediaPlayer.start();
                }
            }
        });
        /* seekTo完成后继续播放 */
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            // Also fires after a seek from the SeekBar or from resetCurrentVideo, so any seek
            // resumes playback.
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                eventBus.post(new VideoControlEvent(2));
                mp.start();
            }
        });
    }
    /* 主要控制seekBar的打开和Time的显示 */
    private void  setSeekBar(){
        // With no SeekBar attached, nothing is wired and only the playback itself proceeds.
        if(seekBar!=null) {
            // Captured once so the label's total, for example 125000 ms shown through Pub.getTime,
            // stays fixed for this video.
            final int max = mediaPlayer.getDuration();
            seekBar.setMax(max);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (videoTextTime != null) {
                        videoTextTime.setText(Pub.getTime(progress) + "/" + Pub.getTime(max));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                @Instrumented
                public void onStopTrackingTouch(SeekBar seekBar) {
                    VdsAgent.onStopTrackingTouch(this, seekBar);
                    // Seeks only when the user lets go of the thumb, not on every progress change.
                    mediaPlayer.seekTo(seekBar.getProgress());
                }
            });
        }
    }
    /* 标记当前主题的视频已看完 */
    private void setVideoFinished(){
         hasSetFinished = true;
        Debug.e("CurrentVideoFragment======setVideoFinished");
        ThemeService.setCurrentThemeFinished(DonutCoinDBControl.DONUT_COIN_RECORD_INDEX_VIDEO);
    }

    /**
     * A self-rescheduling tick that runs every 100 ms until isRunning is cleared or the player or
     * either view is gone.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!isRunning||mediaPlayer==null||seekBar==null||videoTextTime==null){
                isRunning = false;
                return;
            }
            // Rescheduled before the work below, so the loop continues while paused even though
            // nothing is updated.
            progressHandler.postDelayed(runnable, 100);
            if (mediaPlayer.isPlaying()){
                int nowTdyTime = mediaPlayer.getCurrentPosition();
                seekBar.setMax(mediaPlayer.getDuration());
                seekBar.setProgress(nowTdyTime);
                /**
                 * 增加安卓友盟统计功能
                 */
                float percent = 0;
                if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                    // Fraction played; for example 98500 of 100000 ms gives 0.985.
                    percent= (float)mediaPlayer.getCurrentPosition()/mediaPlayer.getDuration();
                }
                // With 0.985 this passes once: the analytics events fire and the video is marked
                // finished, after which hasSetFinished blocks repeats.
                if(percent>0.98&&!hasSetFinished){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("openClassName", videoName);
                    MobclickAgent.onEvent(VideoPlayControlService.this, "OpenClass_video",map);
                    MobclickAgent.onEvent(VideoPlayControlService.this,"videoall_getcoin");
                    setVideoFinished();
                }

                /**
                 * 播放结束后自动跳回开头
                 */
                if(percent>=0.999){
                    // At 99950 of 100000 ms (0.9995) the player seeks to 1 ms, and the
                    // seek-complete listener restarts it, so the video loops.
                    resetCurrentVideo();
                }
            }
        }
    };

    /**
     * Needs a non-null seekBar; the progress loop only reaches this after checking it.
     */
    public void  resetCurrentVideo(){
        seekBar.setProgress(1);
        mediaPlayer.seekTo(1);
    }
    /* 暂停视频 */
    public void pauseVideo(){
        Debug.d("mediaPlayer.isPlayin");
        // Only a playing player is paused and reported, so repeated calls post no duplicate
        // events.
        if(mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            eventBus.post(new VideoControlEvent(1));
            Debug.d("mediaPlayer.pause");
        }
    }
    /* 继续播放 */
    public  void  reStart(){
            // Only starts and reports if not already playing; it relies on the player having been
            // prepared earlier.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                eventBus.post(new VideoControlEvent(2));
            }
    }
    /**
     * Used when the screen returns with a new surface: it reattaches the controls, restarts the
     * progress loop if it had stopped and resumes output on the new holder.
     */
    public void resetSurface(SurfaceHolder surfaceHolder){
        Debug.d("isResume"+ isResume);
        if(isResume&&isSurfaceCreate){
            setSeekBar();
            if(!isRunning){
                isRunning = true;
                new Thread(runnable).start();
            }
            // The new holder must be set before start, otherwise video continues on the old,
            // possibly destroyed, surface.
            mediaPlayer.setDisplay(surfaceHolder);
            eventBus.post(new VideoControlEvent(2));
            mediaPlayer.start();
        }
    }

    public void setIsResume(boolean isResume){
        this.isResume = isResume;
    }

    public void setIsSurfaceCretes(boolean isSurfaceCretes){
        this.isSurfaceCreate = isSurfaceCretes;
    }
    @Override
    public void onDestroy() {
        Debug.d("service onDestroy");
        // Clearing the flag ends the progress loop on its next tick.
        isRunning = false;
        if(mediaPlayer!=null) {
            try {
                // stop throws IllegalStateException when the player was never prepared or started;
                // that is caught so release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            // Nulling the player also makes the progress loop exit if a tick is still queued.
            mediaPlayer = null;
        }
        super.onDestroy();
    }

}
