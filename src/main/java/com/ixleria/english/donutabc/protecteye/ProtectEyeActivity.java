/*
 * Shows a lock screen with two sleeping-donut animations that the user leaves either by answering
 * a random single-digit multiplication or automatically once 30 minutes have passed since the lock
 * time kept by SystemSettingHelper. onCreate picks the two factors and starts a daemon Timer whose
 * task posts a message every second to the handler, which runs checkAutoUnlock on the main thread.
 * Digit buttons feed checkInput, which builds the answer one digit at a time and passes a verdict
 * to checkCallback. Each unlock path clears TimerLimitService.isShowingLimitTip, resets the
 * "play_time" preference to 0, finishes the activity and stores the current time as the new lock
 * time.
 */
package com.ixleria.english.donutabc.protecteye;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.TimerLimitService;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ProtectEyeActivity extends Activity implements View.OnClickListener {
    private static final int MSG_TIMER_BUTTON_UNLOCK_UPDATE = 1;
    private static final int MSG_TIMER_AUTO_UNLOCK_UPDATE = 2;
    private Timer timer = null;
    private Timer timer_auto_unlock = null;
    private TimerTask task = null;
    private Message msg = null;

    private Button compute_l, compute_r, compute_result;
    /**
     * result holds the expected product; input is the number typed so far, and -1 means no digit
     * has been typed yet.
     */
    private int result = -1, input = -1;
    /**
     * Cleared by checkCallback for its one-second feedback delay, so digit presses during that
     * delay are dropped in onClick.
     */
    private boolean canInput = true;
    private Button[] num_btns = new Button[10];
    /**
     * Entry i is the button for digit i, which keeps num_btns[i] aligned with the digit it types.
     */
    private int[] num_ids = {R.id.compute_0_btn, R.id.compute_1_btn, R.id.compute_2_btn, R.id.compute_3_btn, R.id.compute_4_btn, R.id.compute_5_btn, R.id.compute_6_btn, R.id.compute_7_btn, R.id.compute_8_btn, R.id.compute_9_btn};

    // 定义一个动画
    private ImageView protect_eye_donut_sleep, protect_eye_donut_sleep_zzz;
    private AnimationDrawable donut_sleep_drawable, donut_sleep_zzz_drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protect_eye);

        // 动画
        protect_eye_donut_sleep = (ImageView) findViewById(R.id.protect_eye_donut_sleep);
        // The casts need the layout's image drawables to be AnimationDrawable instances; onResume
        // starts both animations.
        donut_sleep_drawable = (AnimationDrawable) protect_eye_donut_sleep.getDrawable();
        protect_eye_donut_sleep_zzz = (ImageView) findViewById(R.id.protect_eye_donut_sleep_zzz);
        donut_sleep_zzz_drawable = (AnimationDrawable) protect_eye_donut_sleep_zzz.getDrawable();

        // 计数相关
        compute_r = (Button) findViewById(R.id.compute_r_btn);
        compute_l = (Button) findViewById(R.id.compute_l_btn);
        compute_result = (Button) findViewById(R.id.compute_result_btn);
        for (int i = 0; i < 10; i++) {
            num_btns[i] = (Button) findViewById(num_ids[i]);
            num_btns[i].setOnClickListener(this);
        }

        // A Timer task runs on the timer's own thread, so it only posts a message and leaves the
        // unlock check to the main-thread handler.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_TIMER_AUTO_UNLOCK_UPDATE;
                handler.sendMessage(message);
            }
        };

        // The true argument makes the timer thread a daemon; the first tick comes after 1000 ms
        // and then every 1000 ms.
        timer_auto_unlock = new Timer(true);
        // 一秒循环一次
        timer_auto_unlock.schedule(task, 1000, 1000);

        //设置数值
        Random random = new Random();
        // nextInt(10) returns 0 to 9, so result is between 0 and 81 and has at most two digits,
        // which is what checkInput relies on.
        int l_num = random.nextInt(10);
        int r_num = random.nextInt(10);
        compute_l.setText("" + l_num);
        compute_r.setText("" + r_num);
        result = l_num*r_num;
    }


    private void checkAutoUnlock(){
        long lock_time = SystemSettingHelper.getTimeOfLock(this);
        long current_time = System.currentTimeMillis();
        // 30*60*1000 is 1,800,000 ms; a lock stored at time t unlocks on the first check after t +
        // 1,800,000.
        if ((current_time - lock_time) > 30*60*1000) {
            //锁定超过30分钟就自动解锁
            if(timer_auto_unlock != null) {
                // Cancelling stops further ticks from calling checkAutoUnlock after the activity
                // has been finished.
                timer_auto_unlock.cancel();
            }
            TimerLimitService.isShowingLimitTip = false;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("play_time", 0);
            editor.commit();
            ProtectEyeActivity.this.finish();
            SystemSettingHelper.setTimeOfLock(getApplicationContext(), System.currentTimeMillis());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        donut_sleep_drawable.start();
        donut_sleep_zzz_drawable.start();
        // Checking here as well unlocks at once when the screen comes back after the 30 minutes,
        // without waiting for the next timer tick.
        checkAutoUnlock();
        SoundUtil.getInstance().playSound(R.raw.time_foreye_end);
        MobclickAgent.onPageStart("护眼模式"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("护眼模式");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if(canInput){
            switch (view.getId()) {
                case R.id.compute_1_btn:
                    checkInput(1);
                    break;
                case R.id.compute_2_btn:
                    checkInput(2);
                    break;
                case R.id.compute_3_btn:
                    checkInput(3);
                    break;
                case R.id.compute_4_btn:
                    checkInput(4);
                    break;
                case R.id.compute_5_btn:
                    checkInput(5);
                    break;
                case R.id.compute_6_btn:
                    checkInput(6);
                    break;
                case R.id.compute_7_btn:
                    checkInput(7);
                    break;
                case R.id.compute_8_btn:
                    checkInput(8);
                    break;
                case R.id.compute_9_btn:
                    checkInput(9);
                    break;
                case R.id.compute_0_btn:
                    checkInput(0);
                    break;
            }
        }
    }

    private void checkInput(int in) {
        // The first digit replaces the -1 marker and later digits are appended, so pressing 4 then
        // 2 gives 42.
        if(input == -1) {
            input = in;
        }
        else{
            input = input*10 + in;
        }
        compute_result.setText(""+input);
        // A one-digit product is judged after the first digit, and any wrong digit fails at once.
        if(result < 10) {
            if(result == input)
                checkCallback(true);
            else
                checkCallback(false);
        }
        else{
            // For a two-digit product the first digit is compared with the tens digit: with result
            // 42, pressing 5 fails at once, while pressing 4 makes no call, so canInput stays true
            // and the next digit is awaited.
            if (input < 10) {
                int shiwei = result / 10;
                if(shiwei != input)
                    checkCallback(false);
            } else {
                // After two digits the whole number decides: with result 42, pressing 4 then 3
                // gives 43 and fails.
                if (result == input)
                    checkCallback(true);
                else
                    checkCallback(false);
            }
        }

    }

    private void checkCallback(boolean isSuccess) {
        // Stays false until the delayed runnable below runs, so no digit can be added to the
        // answer while the verdict is shown.
        canInput = false;
        if(isSuccess) {
            // The Handler is created on the main thread, so after a one-second pause the unlock
            // runs there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    compute_result.setError(null);
                    canInput = true;
                    if(timer_auto_unlock != null) {
                        timer_auto_unlock.cancel();
                    }
                    TimerLimitService.isShowingLimitTip = false;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("play_time", 0);
                    editor.commit();
                    ProtectEyeActivity.this.finish();
                    SystemSettingHelper.setTimeOfLock(getApplicationContext(), System.currentTimeMillis());
                }
            }, 1000);
        }
        else{
            // The error shows for one second, then the text is cleared and input goes back to -1
            // so the same question can be tried again.
            compute_result.setError("输入错误");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    compute_result.setError(null);
                    canInput = true;
                    compute_result.setText("");
                    input = -1;
                }
            }, 1000);
        }
    }

    // 处理计时器的handler
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TIMER_BUTTON_UNLOCK_UPDATE:
                    // Each message adds one to mlCount, and mlCount * 10 equals 5000 when mlCount
                    // reaches 500, so the 500th message of this kind unlocks the screen.
                    mlCount++;
                    int ss = (int) (mlCount / 100);
                    int ms = mlCount % 100;

                    if ((mlCount * 10) == (5000)) {
                        // 解锁屏幕
                        TimerLimitService.isShowingLimitTip = false;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("play_time", 0);
                        editor.commit();
                        ProtectEyeActivity.this.finish();
                        SystemSettingHelper.setTimeOfLock(getApplicationContext(), System.currentTimeMillis());
                    }

                    break;
                case MSG_TIMER_AUTO_UNLOCK_UPDATE:
                    // Runs on the main thread once per timer tick, so finish and the preference
                    // writes happen there.
                    checkAutoUnlock();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Counts MSG_TIMER_BUTTON_UNLOCK_UPDATE messages; it starts at 0.
     */
    private int mlCount;
}
