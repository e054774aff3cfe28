/*
 * Shows a full-screen, landscape achievement screen for the signed-in user's login streak.
 * onCreate injects the views and starts two animations: a crown that wobbles in a loop, and a wave
 * whose progress rises from 0 to a percentage chosen from the user's landingDays. When the wave
 * animation ends, it ends the crown loop and adds a CZYH_ProgressView, which draws a line and the
 * message at the wave's fill height. onResume fills in the avatar, the child's nickname and the
 * day counts. The share button sends those texts plus the percentage.
 */
package com.ixleria.english.donutabc.achieve;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.DimenUtil;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

/**
 * 成长也寒
 */
public class Achievement_CZYH extends BaseActivity {


    /**
     * These fields are filled by ViewUtils.inject in onCreate and hold null until then, so any
     * code that uses them must run after injection.
     */
    @ViewInject(R.id.dialog_czyh_wave)
    private WaveProgressView dialog_czyh_wave;
    @ViewInject(R.id.dialog_czyh_share)
    private Button dialog_czyh_share;

    @ViewInject(R.id.achievement_new_btn_back)
    private Button achievement_new_btn_back;
    @ViewInject(R.id.dialog_czyh_rl)
    private RelativeLayout dialog_czyh_rl;
    @ViewInject(R.id.dialog_czyh_continue_day)
    private TextView dialog_czyh_continue_day;
    @ViewInject(R.id.dialog_czyh_all_day)
    private TextView dialog_czyh_all_day;
    @ViewInject(R.id.achievement_czyh_name)
    private TextView achievement_czyh_name;
    @ViewInject(R.id.achievement_new_crown)
    private ImageView achievement_new_crown;
    @ViewInject(R.id.achievement_czyh_head)
    private ImageView achievement_czyh_head;


    //默认提示语，含百分比
    private String info = "你和25%的小伙伴正在同一起跑线上，加油哦！";
    /**
     * Holds the percentage as text. animWave replaces it with the computed progress, and it is
     * sent as the last argument when sharing.
     */
    private String intInfo = "25";

    Random random;
    /**
     * Keeps the crown animation restarting. The wave animation's end clears it, which lets the
     * current crown cycle finish and starts no further ones.
     */
    private boolean continueRotate = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置全屏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.dialog_czyh);

        random = new Random(System.currentTimeMillis());

        // Injection must come before initView, which reaches dialog_czyh_wave,
        // achievement_new_crown and later dialog_czyh_rl through the injected fields.
        ViewUtils.inject(this);
        // initView reads AVUser.getCurrentUser() in animWave; a logged-out state counts as zero
        // landing days.
        initView();

        // Records an analytics event each time the screen is created, not on each resume.
        MobclickAgent.onEvent(this, "achievement_keeptime");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // For the avatar, a saved child photo is scaled to a 300x300 thumbnail and given rounded
        // corners with the border colour and width passed below. A missing file, or any exception
        // while loading, falls back to the default child image.
        try {
            String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
            if (ImageUtils.isFileExists(savepath)) {
                Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                bitmap = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffc600"), 14);
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                achievement_czyh_head.setBackground(bd);
            } else {
                achievement_czyh_head.setBackgroundResource(R.drawable.user_image_default_child);
            }
        } catch (Exception e) {
            achievement_czyh_head.setBackgroundResource(R.drawable.user_image_default_child);
        }
        // The nickname is fetched only for a signed-in, non-anonymous user and uses the first
        // child in the result. A missing nickname shows the fixed default label, and an error or
        // an empty list leaves the name text unchanged.
        AVUser user = AVUser.getCurrentUser();
        if (null!=user && !user.isAnonymous()) {
            //拉取宝贝信息
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    if (null == e && null!=list && list.size()>0){
                        AVChild child = list.get(0);
                        String nickName = child.getString("nickname");
                        if (nickName == null) nickName = "宝贝";
                        achievement_czyh_name.setText(nickName);
                    }
                }
            });
        }

        // Runs for anonymous users as well; skipped when there is no current user.
        if (null != user) {
            dialog_czyh_continue_day.setText(""+user.getInt("landingDays"));
            dialog_czyh_all_day.setText(""+user.getInt("totalLoginDays"));
        }

        // Clears the sharing flag on every resume.
        ShareCenter.getShareCenter().setIsSharing(false);
    }

    @SuppressLint("NewApi")
    private void initView() {
        //设置波动动画
        animWave(dialog_czyh_wave, 1000);
        Random random = new Random(System.currentTimeMillis());
        rotateyAnimRun(achievement_new_crown);
    }

    /**
     * One wobble cycle of the crown rotates from 0 to -15 degrees, then -15 to 15, then 15 back to
     * 0, and then hops up 15 pixels and back, each step chained after the previous one. The pivot
     * calls all set the same point (33.5, 53), so that point holds when the set starts.
     */
    public void rotateyAnimRun(final View view) {
        ObjectAnimator animator_1 = ObjectAnimator.ofFloat(view, "rotation", 0f, -15f);
            view.setPivotX(335/10f);
            view.setPivotY(530/10f);
        ObjectAnimator animator_2 = ObjectAnimator.ofFloat(view, "rotation", -15f, 15f);
            view.setPivotX(335/10f);
            view.setPivotY(530/10f);
        ObjectAnimator animator_3 = ObjectAnimator.ofFloat(view, "rotation", 15f, 0f);
            view.setPivotX(335/10f);
            view.setPivotY(530/10f);
        ObjectAnimator animator_4 = ObjectAnimator.ofFloat(view, "translationY", 0f, -15f,0f);
        animator_1.setDuration(30);
        animator_2.setDuration(60);
        animator_3.setDuration(30);
        animator_4.setDuration(60);
        AnimatorSet animotorSet = new AnimatorSet();
        animotorSet.play(animator_2).after(animator_1);
        animotorSet.play(animator_3).after(animator_2);
        animotorSet.play(animator_4).after(animator_3);
        // AnimatorSet.setDuration gives each child 180 ms, replacing the per-animator durations
        // set above, so one cycle lasts about 720 ms.
        animotorSet.setDuration(180);
        animotorSet.start();
        animotorSet.addListener(new Animator.AnimatorListener(){

            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Each cycle builds a new AnimatorSet and starts from rotation 0 again, until
                // continueRotate is cleared by the wave animation's end.
                if (continueRotate){
                    rotateyAnimRun(view);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}});
    }





    /**
     * Shared by getProgress, animWave and its end listener, this holds the last computed
     * percentage.
     */
    int progress = 0;
    /**
     * Maps landingDays to a base percentage by bracket and then subtracts a random value from 1 to
     * 5. For example, landingDays 5 falls in 4..6 with base 35, so the result is 30 to 34; zero or
     * negative days take the first bracket, base 25, giving 20 to 24. The brackets cover every
     * int, so the result always lies between 20 and 98.
     */
    private int getProgress(int landingDays){
        Random random = new Random();
        int min = 1;
        int max = 5;

        // nextInt(5) gives 0 to 4, and the modulo by 5 leaves it unchanged, so pro_info is 1 to 5.
        int pro_info = min + random.nextInt(max) % (max - min + 1);

        if (landingDays <= 1){//初次登陆

            progress = 25;

        }else if (landingDays >= 2 && landingDays <= 3){
            progress = 30;

        }else if (landingDays >= 4 && landingDays <= 6){
            progress = 35;

        }else if (landingDays >= 7 && landingDays <= 10){
            progress = 40;

        }else if (landingDays >= 11 && landingDays <= 20){
            progress = 50;

        }else if (landingDays >= 21 && landingDays <= 40){
            progress = 60;

        }else if (landingDays >= 41 && landingDays <= 50){
            progress = 70;

        }else if (landingDays >= 51 && landingDays <= 80){
            progress = 80;

        }else if (landingDays >= 81 && landingDays <= 100){
            progress = 85;

        }else if (landingDays >= 101 && landingDays <= 200){
            progress = 90;

        }else if (landingDays >= 201 && landingDays <= 300){
            progress = 95;

        }else if (landingDays >= 301){
            progress = 99;

        }

        progress = progress - pro_info;

        return progress;
    }

    /**
     * Holds the message for CZYH_ProgressView, in which the letter a marks where that view splits
     * the text into its two lines.
     */
    String progressView_str = "";
    /**
     * Computes the percentage and the matching messages, then animates the view's progress
     * property from 0 to that value over duration ms. info holds the plain message, and
     * progressView_str holds the same text with the split marker. For 301 or more days both
     * strings show a fixed 99, while the wave and intInfo use the computed value of 94 to 98.
     */
    private void animWave(WaveProgressView waveProgressView, long duration){
        progressView_str = info;
        AVUser user = AVUser.getCurrentUser();
        int landingDays = null != user ? user.getInt("landingDays") : 0;
        progress = getProgress(landingDays);
        intInfo = "" + progress;
        if (landingDays <= 1){//初次登陆
            info = "你和"+progress+"%的小伙伴正在同一起跑线上，加油哦！";
            progressView_str = "你和"+progress+"%的小伙伴正在同一a起跑线上，加油哦！";

        }else if (landingDays >= 2 && landingDays <= 3){
            info = "真棒！你已超过" + progress + "%的小伙伴，要坚持哦！";
            progressView_str = "真棒！你已超过" + progress + "%的a小伙伴，要坚持哦！";

        }else if (landingDays >= 4 && landingDays <= 6){
            info = "真棒！你已超过" + progress + "%的小伙伴，要坚持哦！";
            progressView_str = "真棒！你已超过" + progress + "%的a小伙伴，要坚持哦！";
        }else if (landingDays >= 7 && landingDays <= 10){
            info = "真棒！你已超过"+progress+"%的小伙伴，要坚持哦！";
            progressView_str = "真棒！你已超过"+progress+"%的a小伙伴，要坚持哦！";

        }else if (landingDays >= 11 && landingDays <= 20){
            info = "了不起！你已超过"+progress+"%的小伙伴！";
            progressView_str = "了不起！你已超过"+progress+"%a的小伙伴！";

        }else if (landingDays >= 21 && landingDays <= 40){
            info = "了不起！你已超过"+progress+"%的小伙伴！";
            progressView_str = "了不起！你已超过"+progress+"%a的小伙伴！";
        }else if (landingDays >= 41 && landingDays <= 50){
            info = "了不起！你已超过"+progress+"%的小伙伴！";
            progressView_str = "了不起！你已超过"+progress+"%a的小伙伴！";

        }else if (landingDays >= 51 && landingDays <= 80){
            info = "太棒啦！你已超过"+progress+"%的小伙伴！";
            progressView_str = "太棒啦！你已超过"+progress+"%a的小伙伴！";
        }else if (landingDays >= 81 && landingDays <= 100){
            info = "太棒啦！你已超过"+progress+"%的小伙伴！";
            progressView_str = "太棒啦！你已超过"+progress+"%a的小伙伴！";

        }else if (landingDays >= 101 && landingDays <= 200){
            info = "你已超过"+ progress + "%的小伙伴，没错！英语达人就是你！";
            progressView_str = "你已超过"+ progress + "%的小伙伴，a没错！英语达人就是你！";

        }else if (landingDays >= 201 && landingDays <= 300){
            info = "你已超过"+ progress + "%的小伙伴，没错！英语达人就是你！";
            progressView_str = "你已超过"+ progress + "%的小伙伴，a没错！英语达人就是你！";

        }else if (landingDays >= 301){
            info = "你已超过"+ "99" + "%的小伙伴，没错！英语达人就是你！";
            progressView_str = "你已超过"+ "99" + "%的小伙伴，a没错！英语达人就是你！";
        }

        // 这段语句的结果就是使views属性变化
        // 第一个参数代表你要执行动画的View
        // 第二个参数代表要改变的属性，这里是progress
        // 后面的参数表示属性从0变化到progress
        ObjectAnimator progressAnim = ObjectAnimator.ofInt(waveProgressView, "progress", 0, progress);
        // 设置动画的执行时长
        progressAnim.setDuration(duration);
        // 表示动画重复次数，如果是0则动画只执行一次，然后停止动画
        // 如果是-1，则会一直执行（无限循环）
        progressAnim.setRepeatCount(0);
        progressAnim.setRepeatMode(ObjectAnimator.RESTART);
        // 开始执行动画
        progressAnim.start();
        // 动画监听
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                valueAnimator.getDuration();
            }

        });
        progressAnim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Runs once the wave reaches progress: it flattens the wave, lets the crown finish
                // its current cycle without restarting, and places the text view at the fill
                // height using the same progress.
                dialog_czyh_wave.setAmplitude(0);
                continueRotate = false;
                addCZYH_ProgressView(progressView_str, progress);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    /**
     * Sizes the view to 430/1029 by 150/1029 of the container dimension, matching the 430-unit
     * width in which CZYH_ProgressView lays out its drawing. For example, a 1029-pixel container
     * gives a view of 430 by 150 pixels.
     */
    @SuppressLint("NewApi")
    private void addCZYH_ProgressView(String content, int progress){
        CZYH_ProgressView czyh_pv = new CZYH_ProgressView(this);
        czyh_pv.setProgress(content);
        float dialog_czyh_rl_w = DimenUtil.getDimen(this, R.dimen.dialog_czyh_rl_w);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int)(dialog_czyh_rl_w * 430/1029),
                (int)(dialog_czyh_rl_w * 150/1029));
        lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.dialog_czyh_wave);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.dialog_czyh_wave);

        float dialog_czyh_wave_h  = DimenUtil.getDimen(this, R.dimen.dialog_czyh_wave_h);
        // Places the view's bottom edge progress percent up the wave's height, in line with its
        // fill; a 400-pixel wave at 32 gives a margin of 128 pixels.
        lp.bottomMargin = (int) (dialog_czyh_wave_h * progress / 100);

        float dialog_czyh_wave_w = DimenUtil.getDimen(this, R.dimen.dialog_czyh_wave_w);
        // Offsets the view from the wave's left edge by half the wave's width.
        lp.leftMargin = (int) (dialog_czyh_wave_w * 0.5f);
        czyh_pv.setLayoutParams(lp);
        dialog_czyh_rl.addView(czyh_pv);
    }

    /**
     * 事件监听
     * @param view
     */
    @OnClick({R.id.achievement_new_btn_back,R.id.dialog_czyh_share})
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Sharing needs a current user. It sends the name and day texts exactly as shown on
        // screen, with intInfo as the percentage.
        if (view == dialog_czyh_share && AVUser.getCurrentUser() != null) {
            ShareCenter.getShareCenter().shareAchievementCZYH(this, AVUser.getCurrentUser().getObjectId(), ""+achievement_czyh_name.getText(), ""+dialog_czyh_continue_day.getText(), ""+dialog_czyh_all_day.getText(), intInfo);
        }else if (view == achievement_new_btn_back){
            finish();
        }
    }

    public void onEventMainThread(NoneEvent event) {
    }

}
