/*
 * A full-screen dialog that celebrates a completed achievement. It flies the achievement's panel
 * and a child photo in from a given screen point, then runs a chain of animations that ends with
 * spinning light rays and a share tab swinging into view. The constructor only stores its
 * arguments. onCreate binds the views, wires the gift and dismiss handling and adds the share tab;
 * show() then sizes the window and starts the animations and the sound. For indexes 0 to 2, a
 * reward dialog opens either from the gift area or on dismiss, depending on a stored flag.
 */
package com.ixleria.english.donutabc.achieve;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 成就弹窗
 *
 */
public class DialogCompletedJiangBei extends Dialog {

    /**
     * Default display, fetched in onCreate and read by windowDeplay to size the window; it is null
     * until the dialog has been created.
     */
    Display display;

    private ImageView dialog_completed_jiangbei_light1, dialog_completed_jiangbei_light2, dialog_completed_jiangbei_light3;
    /**
     * Endless rotation animators for the three light images. They stay null until the
     * congratulation scale-down finishes, so the dismiss listener checks each one before
     * cancelling it.
     */
    private ViewAnimator light1Animator, light2Animator, light3Animator;
    private Window window;

    private ImageView avhievement_new_jiangbei_congratulations;

    private RelativeLayout dialog_completed_jiangzhuang_bg_b;
    private RelativeLayout dialog_completed_jiangzhuang_bg;
    private ImageView share;

    private Context context;

    //成就礼包
    private LinearLayout dialog_achievement_completed_gift_ll;
    private ImageView dialog_achievement_completed_gift_effect;

    /**
     * Index into the background and head-position tables in AchievementConstant_new, so it must be
     * valid for both arrays. Offset by 6, it also forms the reward and share index, so index 0
     * maps to 6.
     */
    private int achievementIndex;

    /**
     * Screen point the achievement was tapped at; show() starts both panel layers offset from it
     * and animates them back to their laid-out position.
     */
    private float positionX;
    private float positionY;
    private float width;

    /**
     * Pixel size of the share tab, computed from the screen width in addShareButton and reused as
     * the rotation pivot when the tab swings in at the end of the animation chain.
     */
    private int shareWidth = 0;
    private int shareHeight = 0;

    /**
     * Only stores arguments; no view is touched until onCreate, which Dialog.show triggers on the
     * first show.
     */
    public DialogCompletedJiangBei(Context context, int achievementIndex, float positionX, float positionY, float width) {
        super(context, R.style.dialog1_new);

        this.context = context;
        this.achievementIndex = achievementIndex;
        this.positionX = positionX;
        this.positionY = positionY;

        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_completed_jiangbei);

        // 初始化显示的view
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();

        // Must run before the gift block below, which uses the gift layout and effect views bound
        // here; without it those fields would be null.
        initView();

        //只有前三个成就有礼包 (the reward and its shown flag take the achievement index, 6 to 8)
        if (achievementIndex + 6 >= 6 &&
                achievementIndex + 6 <= 8
                && SystemSettingHelper.getHasShowAchievementGift(context, achievementIndex + 6)) {
            //包含礼包
            dialog_achievement_completed_gift_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this dialog before opening the reward dialog for the same offset
                    // index, so the two are not shown together.
                    DialogCompletedJiangBei.this.dismiss();

                    DialogAchievementReward dialog = new DialogAchievementReward(context, achievementIndex + 6);
                    dialog.show();
                }
            });
            // Reached only for indexes 0 to 2 (index+6 between 6 and 8) whose stored flag for
            // index+6 is true; e.g. index 1 checks and opens reward 7. In every other case the
            // gift layout keeps its layout-file visibility and gets no click handler.
            dialog_achievement_completed_gift_ll.setVisibility(View.VISIBLE);

            // Pulses the gift effect's alpha 1→0→1 once per second, repeated 100000 times (about
            // 28 hours), so it keeps running while the dialog is open.
            ObjectAnimator animator_message = ObjectAnimator
                    .ofFloat(dialog_achievement_completed_gift_effect,
                            "alpha", 1f, 0f, 1f);
            animator_message.setDuration(1000);

            animator_message.setRepeatCount(100000);
            animator_message.start();
        }

        // Cleanup on close: stops the sound started at the end of show() and cancels whichever
        // light rotations have started.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //停止成就点亮的音乐
                SoundUtil.getInstance().stopSound(R.raw.sound_achievement_completed);

                if (light1Animator != null) light1Animator.cancel();
                if (light2Animator != null) light2Animator.cancel();
                if (light3Animator != null) light3Animator.cancel();

                // Mirror of the onCreate check. For indexes 0 to 2 whose stored flag is false,
                // closing the dialog in any way opens the reward dialog for index+6.
                if(achievementIndex + 6 >= 6 &&
                        achievementIndex + 6 <= 8
                        && !SystemSettingHelper.getHasShowAchievementGift(context, achievementIndex + 6)){
                    //包含礼包
                    DialogAchievementReward dialog1 = new DialogAchievementReward(context, achievementIndex + 6);
                    dialog1.show();
                }

            }
        });

        // Runs after setContentView because it looks up the root layout to attach the tab.
        addShareButton();
    }

    /**
     * Builds the share tab in code and pins it to the top-right of the root layout. Its size and
     * offset are fractions of the screen width over 1920.
     */
    private void addShareButton() {
        share = new ImageView(context);
        share.setBackgroundResource(R.drawable.achievement_share);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        // E.g. a 1080-pixel-wide screen gives 1080*200/1920 = 112 and 1080*335/1920 = 188, since
        // integer division truncates.
        shareWidth = w_screen*200/1920;
        shareHeight = w_screen*335/1920;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(shareWidth, shareHeight);//创建布局参数
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // -1 is RelativeLayout.TRUE, the same as the one-argument form above.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        // A negative right margin pushes the tab partly past the right edge; on a 1080-pixel
        // screen, 1080*-135/1920 truncates toward zero to -75.
        lp.setMargins(lp.leftMargin, lp.topMargin, w_screen*-135/1920, lp.bottomMargin);

        RelativeLayout dialog_completed_jiangbei = (RelativeLayout) this.findViewById(R.id.dialog_completed_jiangbei);

        dialog_completed_jiangbei.addView(share, lp);

        // A zero-duration animator sets an initial 45-degree tilt around the bottom centre. show()
        // later animates the tab from 0 to -32 around the same pivot.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(share, "rotation", 0, 45);
        share.setPivotX(shareWidth/2);
        share.setPivotY(shareHeight);

        animator1.setDuration(0);
        animator1.setRepeatCount(0);
        animator1.start();

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a signed-in, non-anonymous user; otherwise a login prompt is shown
                // with a callback that does nothing.
                if (AVUser.getCurrentUser() != null && !AVUser.getCurrentUser().isAnonymous()) {

                    String userId = AVUser.getCurrentUser().getObjectId();

                    MobclickAgent.onEvent(context, "achievement_share");

                    // Passes achievementIndex+6, the same offset used for the reward index; e.g.
                    // index 2 shares achievement 8.
                    int achievementIndex_n = achievementIndex+5;
                    DialogCompletedJiangBei.this.share(userId, achievementIndex_n+1);

                } else {
                    UnLoginDialog unLoginDialog = new UnLoginDialog(context, new UnLoginDialog.UnLoginCallBack() {
                        @Override
                        public void done() {
                        }
                    });
                    unLoginDialog.show();
                }
            }
        });
    }

    /**
     * Re-reads the current user instead of relying on the caller. With no user or an anonymous
     * one, it shares with an empty id and the default nickname; otherwise it loads the user's
     * children asynchronously and shares from the callback.
     */
    private void share(final String userId, final int achievementIndex_n) {
        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()){
            ShareCenter.getShareCenter().shareAchievementByIndex(context, "", "宝贝", achievementIndex_n);
        }else {
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    // Uses the first child's nickname when the query succeeds with at least one
                    // child that has one. A failed query, an empty list or a missing nickname all
                    // fall back to the default name, so every path ends in a share call.
                    if (e == null && list != null && list.size() > 0) {
                        AVChild child = list.get(0);
                        if (child != null && child.getString("nickname") != null) {
                            ShareCenter.getShareCenter().shareAchievementByIndex(context, userId, child.getString("nickname"), achievementIndex_n);
                        } else {
                            ShareCenter.getShareCenter().shareAchievementByIndex(context, userId, "宝贝", achievementIndex_n);
                        }
                    } else {
                        ShareCenter.getShareCenter().shareAchievementByIndex(context, userId, "宝贝", achievementIndex_n);
                    }
                }
            });
        }
    }

    /**
     * Binds views from the inflated layout and sets the achievement's background, so
     * setContentView must have run first.
     */
    private void initView() {
        // 获取控件
        RelativeLayout dialog_completed_jiangbei = (RelativeLayout) this
                .findViewById(R.id.dialog_completed_jiangbei);

        // Tapping anywhere on the root layout closes the dialog, which also fires the dismiss
        // listener and its possible reward dialog.
        dialog_completed_jiangbei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCompletedJiangBei.this.dismiss();
            }
        });

        dialog_completed_jiangbei_light1 = (ImageView) this
                .findViewById(R.id.dialog_completed_jiangbei_light1);

        dialog_completed_jiangbei_light2 = (ImageView) this
                .findViewById(R.id.dialog_completed_jiangbei_light2);

        dialog_completed_jiangbei_light3 = (ImageView) this
                .findViewById(R.id.dialog_completed_jiangbei_light3);

        avhievement_new_jiangbei_congratulations = (ImageView) this.findViewById(R.id.avhievement_new_jiangbei_congratulations);
        dialog_achievement_completed_gift_ll =  (LinearLayout) this.findViewById(R.id.dialog_achievement_completed_gift_ll);
        dialog_completed_jiangzhuang_bg_b = (RelativeLayout) this.findViewById(R.id.dialog_completed_jiangzhuang_bg_b);
        dialog_completed_jiangzhuang_bg = (RelativeLayout) this.findViewById(R.id.dialog_completed_jiangzhuang_bg);
        dialog_achievement_completed_gift_effect = (ImageView) this.findViewById(R.id.dialog_achievement_completed_gift_effect);
        // An achievementIndex outside this array throws here, during onCreate.
        dialog_completed_jiangzhuang_bg.setBackgroundResource(AchievementConstant_new.Achievement_new_JIANGBEI[achievementIndex]);
    }

    /**
     * super.show() runs onCreate on the first show, so the views and the display used below are
     * ready before windowDeplay and the animations run.
     */
    @Override
    public void show() {
        super.show();
        windowDeplay();

        //头像位置
        Resources resources = context.getResources();
        TypedValue typedValue = new TypedValue();
        resources.getValue(R.dimen.dialog_completed_jiangbei_bg_w, typedValue, true);
        // Panel width and height in pixels, used for the head size and margins and for the start
        // offset of the fly-in.
        float bg_width = context.getResources().getDimension(R.dimen.dialog_completed_jiangbei_bg_w);
        resources.getValue(R.dimen.dialog_completed_jiangbei_bg_h, typedValue, true);
        float bg_height = context.getResources().getDimension(R.dimen.dialog_completed_jiangbei_bg_h);

        // The head is a square 260/890 of the panel width: an 890-pixel panel gives 260 pixels, a
        // 445-pixel one 130.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int)(bg_width*260/890), (int)(bg_width*260/890));
        // Both margins are fractions of the panel width, the bottom one included, read from the
        // per-achievement position table.
        layoutParams1.leftMargin = (int)(bg_width*AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[achievementIndex].getPercent_left());
        layoutParams1.bottomMargin = (int)(bg_width*AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[achievementIndex].getPercent_bottom());
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ImageView achievement_new_jiangbei_item_head = new ImageView(context);
        achievement_new_jiangbei_item_head.setLayoutParams(layoutParams1);

        dialog_completed_jiangzhuang_bg_b.addView(achievement_new_jiangbei_item_head);

        // Signed-in users get the cached child photo, decoded as a thumbnail bounded by 300x300. A
        // missing file, any exception while decoding, or a null or anonymous user falls back to
        // the default child image.
        AVUser user = AVUser.getCurrentUser();
        // 初始化头像
        if (user != null && !user.isAnonymous()) {
            try {
                String savepath = PathUtils.getPhotoPath() + "childphoto.temp";// 图片存放的路径
                if (ImageUtils.isFileExists(savepath)) {
                    Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    achievement_new_jiangbei_item_head.setBackground(bitmapDrawable);
                } else {
                    achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
                }
            }catch (Exception e){
                achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
            }
        } else {
            achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
        }

        // Start state of the fly-in: both panel layers shrunk to 0.3944 and the congratulation
        // image enlarged 3x. These match the from-values of the animations below, so nothing jumps
        // when they start.
        ViewHelper.setScaleX(dialog_completed_jiangzhuang_bg, 0.3944f);
        ViewHelper.setScaleY(dialog_completed_jiangzhuang_bg, 0.3944f);

        ViewHelper.setScaleX(dialog_completed_jiangzhuang_bg_b, 0.3944f);
        ViewHelper.setScaleY(dialog_completed_jiangzhuang_bg_b, 0.3944f);

        ViewHelper.setScaleX(avhievement_new_jiangbei_congratulations, 3);
        ViewHelper.setScaleY(avhievement_new_jiangbei_congratulations, 3);

        // Places each layer relative to the tapped point, 0.9 panel widths left and 0.6 panel
        // heights up.
        dialog_completed_jiangzhuang_bg.setX(positionX - 0.9f*bg_width);
        dialog_completed_jiangzhuang_bg.setY(positionY - 0.6f*bg_height);

        dialog_completed_jiangzhuang_bg_b.setX(positionX - 0.9f*bg_width);
        dialog_completed_jiangzhuang_bg_b.setY(positionY - 0.6f*bg_height);

        //箱子动画
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .scale(0.3944f, 1)
                .duration(240)
                .startDelay(100)
                .start();

        // Together with the scale animation above, the panel grows from 0.3944 to 1 over 240 ms
        // after a 100 ms delay. Meanwhile its translation runs back to 0 over 340 ms horizontally
        // and 240 ms vertically, so the two axes finish at different times.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .translationX(positionX - 0.9f*bg_width, 0)
                .duration(340)
                .start();

        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .translationY(positionY - 0.6f*bg_height, 0)
                .duration(240)
                .start();

        //箱子动画 b
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .scale(0.3944f, 1)
                .duration(240)
                .startDelay(100)
                .start();

        // The b layer repeats the same three animations so the head it holds moves with the panel.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .translationX(positionX - 0.9f*bg_width, 0)
                .duration(340)
                .start();

        // Only this vertical animation's end drives the next stage, about 240 ms after it starts.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .translationY(positionY - 0.6f*bg_height, 0)
                .duration(240)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // Congratulation stage, timed from this callback: fade in from 500 to 800
                        // ms, rotate to 0 over 500 ms, and scale from 3 to 1 from 500 to 800 ms.
                        ViewAnimator
                                .animate(avhievement_new_jiangbei_congratulations)
                                .fadeIn()
                                .duration(300)
                                .startDelay(500)
                                .onStart(new AnimationListener.Start() {

                                    @Override
                                    public void onStart() {

                                    }

                                })
                                .start();

                        ViewAnimator
                                .animate(avhievement_new_jiangbei_congratulations)
                                .rotation(0)
                                .duration(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        avhievement_new_jiangbei_congratulations.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start();

                        //文字 变大 变正
                        ViewAnimator
                                .animate(avhievement_new_jiangbei_congratulations)
                                .scale(3, 1)
                                .duration(300)
                                .startDelay(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        // When the scale-down ends, the three light rays appear
                                        // and spin forever, one turn per 7000 ms. The linear
                                        // interpolator keeps the speed even; light1 turns
                                        // clockwise and the other two counter-clockwise. The
                                        // references are kept so the dismiss listener can cancel
                                        // them.
                                        dialog_completed_jiangbei_light1.setVisibility(View.VISIBLE);
                                        dialog_completed_jiangbei_light2.setVisibility(View.VISIBLE);
                                        dialog_completed_jiangbei_light3.setVisibility(View.VISIBLE);

                                        light1Animator = ViewAnimator
                                                .animate(dialog_completed_jiangbei_light1)
                                                .rotation(359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ValueAnimator.RESTART)
                                                .repeatCount(ValueAnimator.INFINITE)
                                                .start();

                                        light2Animator = ViewAnimator
                                                .animate(dialog_completed_jiangbei_light2)
                                                .rotation(-359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ValueAnimator.RESTART)
                                                .repeatCount(ValueAnimator.INFINITE)
                                                .start();

                                        light3Animator = ViewAnimator
                                                .animate(dialog_completed_jiangbei_light3)
                                                .rotation(-359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ValueAnimator.RESTART)
                                                .repeatCount(ValueAnimator.INFINITE)
                                                .start();

                                        LinearInterpolator lir = new LinearInterpolator();

                                        // Swings the share tab from 0 to -32 degrees about its
                                        // bottom centre in 300 ms. The 0 start value replaces the
                                        // 45-degree tilt set in addShareButton, so the tab jumps
                                        // to upright before it swings.
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(share, "rotation", 0, -32);
                                        share.setPivotX(shareWidth/2);
                                        share.setPivotY(shareHeight);

                                        animator1.setDuration(300);
                                        animator1.setInterpolator(lir);
                                        animator1.setRepeatCount(0);
                                        animator1.start();

                                    }
                                })
                                .start();
                    }
                })
                .start();

        //播放成就点亮的音乐
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed);
    }

    /**
     * Sizes the window to the full display in pixels, using the Display fetched in onCreate;
     * onCreate must have run first or display is null.
     */
    private void windowDeplay() {

        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();

        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;

        window.setAttributes(lp);
    }
}
