/*
 * Shows a full-screen certificate dialog whose picture and frame are chosen by achievementIndex.
 * The certificate grows from a given screen point to full size, and then a congratulations image,
 * three spinning lights, a blinking frame and a tilted share tab are revealed. onCreate inflates
 * the layout, keeps the display, binds the views and adds the share tab. show() then sizes the
 * window, adds the child's head picture, runs the animation chain and plays a sound. The share tab
 * asks anonymous users to log in; for a logged-in user it shares with the first child's nickname
 * or a default name, and dismiss() stops the endless light rotations.
 */
package com.ixleria.english.donutabc.achieve;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.RelativeLayout;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 奖状
 *
 */
public class DialogCompletedJiangZhuang extends Dialog {
    /**
     * Used for system services, resources and for building the share and login dialogs.
     */
    private Context context;

    /**
     * Index into the AchievementConstant_new certificate arrays (image, frame and head position),
     * so it must be in range for each of them; it is also remapped to a share number in the tab's
     * click handler.
     */
    private int achievementIndex;
    /**
     * Screen point where the shrunken certificate starts; show() places the views so their
     * horizontal centre sits on positionX before they animate back to their layout place.
     */
    private float positionX;
    private float positionY;
    private float width;

    /**
     * bg and bg_b are moved, scaled and animated identically so they travel as one; the head
     * picture is added to bg_b.
     */
    private RelativeLayout dialog_completed_jiangzhuang_bg;
    private ImageView dialog_completed_jiangzhuang_bg_image;
    private RelativeLayout dialog_completed_jiangzhuang_bg_b;

    private ImageView avhievement_new_congratulations;

    private ImageView dialog_completed_jiangzhuang_frame;
    private ImageView dialog_completed_jiangzhuang_light1;
    private ImageView dialog_completed_jiangzhuang_light2;
    private ImageView dialog_completed_jiangzhuang_light3;
    /**
     * Kept so dismiss() can cancel the infinite rotations; they stay null until the reveal chain
     * reaches the lights.
     */
    private ViewAnimator light1Animator, light2Animator, light3Animator;

    private ImageView share;
    /**
     * Set in addShareButton and reused in show() as the pivot for the second tilt of the tab.
     */
    private int shareWidth = 0, shareHeight = 0;

    /**
     * Only stores the arguments; views are built in onCreate, and the animation runs in show().
     */
    public DialogCompletedJiangZhuang(Context context, int achievementIndex, float positionX, float positionY, float width) {
        super(context, R.style.dialog1_new);
        this.context = context;
        this.achievementIndex = achievementIndex;
        this.positionX = positionX;
        this.positionY = positionY;
        this.width = width;
    }

    /**
     * Set in onCreate and read by windowDeplay, which relies on onCreate having run first.
     */
    Display display;

    /**
     * setContentView must come before initView and addShareButton, because both look views up in
     * that layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_completed_jiangzhuang);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        initView();
        addShareButton();
    }

    /**
     * Sizes are scaled from a 1920-pixel design width with integer maths, e.g. a 1080-pixel screen
     * gives 112 x 188 and a right margin of -75, so the tab sticks partly past the right edge.
     */
    private void addShareButton() {

        share = new ImageView(context);
        share.setBackgroundResource(R.drawable.achievement_share);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        shareWidth = w_screen * 200 / 1920;
        shareHeight = w_screen * 335 / 1920;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(shareWidth, shareHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.setMargins(lp.leftMargin, lp.topMargin, w_screen * -135 / 1920, lp.bottomMargin);
        RelativeLayout dialog_completed_jiangbei = (RelativeLayout) findViewById(R.id.dialog_completed_jiangzhuang);
        dialog_completed_jiangbei.addView(share, lp);

        // A zero-duration rotation tilts the tab to 45 degrees around its bottom centre as soon as
        // it is created.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(share, "rotation", 0f, 45f);
        share.setPivotX(shareWidth / 2);
        share.setPivotY(shareHeight);

        animator1.setDuration(0);
        animator1.setRepeatCount(0);
        animator1.start();

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // No user or an anonymous user gets the login dialog, whose callback does nothing,
                // and no share happens.
                if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().isAnonymous()) {
                    UnLoginDialog unLoginDialog = new UnLoginDialog(context, new UnLoginDialog.UnLoginCallBack() {
                        @Override
                        public void done() {

                        }
                    });
                    unLoginDialog.show();
                    return;
                }
                String userId = AVUser.getCurrentUser().getObjectId();
                MobclickAgent.onEvent(context,"achievement_share");
                // Indices 0 to 4 are kept and higher ones shifted by 5, then 1 is added, e.g. 3
                // shares as 4 and 6 shares as 12.
                int i = achievementIndex <= 4 ? achievementIndex : (achievementIndex + 5);
                share(userId, i + 1);
            }
        });
    }

    /**
     * Checks the user again; without a logged-in user it shares with an empty id and the default
     * name, otherwise it looks up the user's children asynchronously.
     */
    private void share(final String userId, final int achievementIndex_n) {
        Debug.e("achievementIndex_n=" + achievementIndex_n);

        AVUser user = AVUser.getCurrentUser();
        if (user == null || user.isAnonymous()) {
            ShareCenter.getShareCenter().shareAchievementByIndex(context, "", "宝贝", achievementIndex_n);
        } else {
            UserService.getUserChild(user, new FindCallback<AVChild>() {

                @Override
                public void done(List<AVChild> list, AVException e) {
                    // An error, a null list or an empty list all fall back to the default name;
                    // only the first child is used.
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
     * A tap anywhere on the root layout dismisses the dialog; the certificate image and frame come
     * from the arrays at achievementIndex.
     */
    private void initView() {
        RelativeLayout dialog_completed_jiangzhuang = (RelativeLayout) findViewById(R.id.dialog_completed_jiangzhuang);
        dialog_completed_jiangzhuang.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DialogCompletedJiangZhuang.this.dismiss();
            }
        });
        dialog_completed_jiangzhuang_bg = (RelativeLayout) findViewById(R.id.dialog_completed_jiangzhuang_bg);
        dialog_completed_jiangzhuang_bg_image = (ImageView) findViewById(R.id.dialog_completed_jiangzhuang_bg_image);
        dialog_completed_jiangzhuang_bg_b = (RelativeLayout) findViewById(R.id.dialog_completed_jiangzhuang_bg_b);
        avhievement_new_congratulations = (ImageView) findViewById(R.id.avhievement_new_congratulations);
        dialog_completed_jiangzhuang_frame = (ImageView) findViewById(R.id.dialog_completed_jiangzhuang_frame);
        dialog_completed_jiangzhuang_light1 = (ImageView) findViewById(R.id.dialog_completed_jiangzhuang_light1);
        dialog_completed_jiangzhuang_light2 = (ImageView) findViewById(R.id.dialog_completed_jiangzhuang_light2);
        dialog_completed_jiangzhuang_light3 = (ImageView) findViewById(R.id.dialog_completed_jiangzhuang_light3);
        dialog_completed_jiangzhuang_bg_image.setImageResource(AchievementConstant_new.Achievement_new_JIANGZHUANG[achievementIndex]);
        dialog_completed_jiangzhuang_frame.setImageResource(AchievementConstant_new.Achievement_new_JIANGZHUANG_FRAME[achievementIndex]);

    }

    /**
     * super.show() runs onCreate on the first show, so the display and views exist before
     * windowDeplay and the steps below use them.
     */
    public void show() {
        super.show();

        windowDeplay();
        Resources resources = context.getResources();
        TypedValue typedValue = new TypedValue();
        resources.getValue(R.dimen.dialog_completed_jiangzhuang_bg_w, typedValue, true);
        // These local pixel sizes of the certificate background, not the constructor's width,
        // drive every size and offset below.
        float width = context.getResources().getDimension(R.dimen.dialog_completed_jiangzhuang_bg_w);
        resources.getValue(R.dimen.dialog_completed_jiangzhuang_bg_h, typedValue, true);
        float height = context.getResources().getDimension(R.dimen.dialog_completed_jiangzhuang_bg_h);

        // The head square is 240/1526 of the background width, e.g. 1526 px gives 240 px and 763
        // px gives 120; both margins are fractions of the width taken from the position table.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (240 * width / 1526), (int) (240 * width / 1526));
        layoutParams1.leftMargin = (int) (AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[achievementIndex].getPercent_left() * width);
        layoutParams1.bottomMargin = (int) (AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[achievementIndex].getPercent_bottom() * width);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A new head view is added to bg_b on every call to show().
        ImageView achievement_new_jiangzhuang_item_head = new ImageView(context);
        achievement_new_jiangzhuang_item_head.setLayoutParams(layoutParams1);
        dialog_completed_jiangzhuang_bg_b.addView(achievement_new_jiangzhuang_item_head);

        // A logged-in user gets a 300 x 300 thumbnail of the cached child photo; a missing file,
        // any exception or no login gives the default child picture.
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            try {
                String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
                if(ImageUtils.isFileExists(savepath)) {
                    Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                    android.graphics.drawable.BitmapDrawable bitmapDrawable = new android.graphics.drawable.BitmapDrawable(context.getResources(), bitmap);
                    achievement_new_jiangzhuang_item_head.setBackground(bitmapDrawable);
                }else{
                    achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
                }
            }catch(Exception e) {
                achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
            }
        } else {
            achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
        }

        // With the view's width, the left edge at positionX - width/2 puts its centre on
        // positionX, e.g. positionX 500 and width 1000 give x = 0; the top is raised by 0.8 x
        // 0.6553 of the height.
        dialog_completed_jiangzhuang_bg.setX(positionX - width * 0.5f);
        dialog_completed_jiangzhuang_bg.setY(positionY - height * 0.8f * 0.6553f);
        dialog_completed_jiangzhuang_bg_b.setX(positionX - width * 0.5f);
        dialog_completed_jiangzhuang_bg_b.setY(positionY - height * 0.8f * 0.6553f);

        // Starting at 0.3447 scale makes the certificate begin small at the given point.
        ViewHelper.setScaleX(dialog_completed_jiangzhuang_bg, 0.3447f);
        ViewHelper.setScaleY(dialog_completed_jiangzhuang_bg, 0.3447f);
        ViewHelper.setScaleX(dialog_completed_jiangzhuang_bg_b, 0.3447f);
        ViewHelper.setScaleY(dialog_completed_jiangzhuang_bg_b, 0.3447f);
        // Pre-scaled to 3x so the later 3-to-1 scale shrinks it into place.
        ViewHelper.setScaleX(avhievement_new_congratulations, 3.0f);
        ViewHelper.setScaleY(avhievement_new_congratulations, 3.0f);
        // Each view scales up over 240 ms after 100 ms while its translations run to zero, over
        // 340 ms in X and 240 ms in Y, bringing it back to its layout position.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .scale(0.3447f, 1.0f)
                .duration(240)
                .startDelay(100)
                .start();
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .translationX(positionX - 0.5f * width, 0)
                .duration(340)
                .start();
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg)
                .translationY(positionY - 0.6553f * height * 0.8f, 0)
                .duration(240)
                .start();
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .scale(0.3447f, 1.0f)
                .duration(240)
                .startDelay(100)
                .start();
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .translationX(positionX - 0.5f * width, 0)
                .duration(340)
                .start();
        // Only this animation has a stop listener, so the whole reveal starts when bg_b's 240 ms
        // vertical move ends.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_bg_b)
                .translationY(positionY - 0.6553f * height * 0.8f, 0)
                .duration(240)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {

                        // After 500 ms the congratulations image fades in and shrinks from 3x over
                        // 300 ms; the separate rotation sets it VISIBLE when it ends.
                        ViewAnimator
                                .animate(avhievement_new_congratulations)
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
                                .animate(avhievement_new_congratulations)
                                .rotation(0)
                                .duration(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        avhievement_new_congratulations.setVisibility(View.VISIBLE);
                                    }
                                })
                                .start();
                        // The end of this shrink shows the lights and tilts the share tab.
                        ViewAnimator
                                .animate(avhievement_new_congratulations)
                                .scale(3.0f, 1.0f)
                                .duration(300)
                                .startDelay(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        dialog_completed_jiangzhuang_light1.setVisibility(View.VISIBLE);
                                        dialog_completed_jiangzhuang_light2.setVisibility(View.VISIBLE);
                                        dialog_completed_jiangzhuang_light3.setVisibility(View.VISIBLE);

                                        // Each light turns 359 degrees linearly in 7 seconds and
                                        // restarts forever; light1 turns one way, and light2 and
                                        // light3 turn the other.
                                        light1Animator = ViewAnimator
                                                .animate(dialog_completed_jiangzhuang_light1)
                                                .rotation(359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ViewAnimator.RESTART)
                                                .repeatCount(ViewAnimator.INFINITE)
                                                .start();
                                        light2Animator = ViewAnimator
                                                .animate(dialog_completed_jiangzhuang_light2)
                                                .rotation(-359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ViewAnimator.RESTART)
                                                .repeatCount(ViewAnimator.INFINITE)
                                                .start();
                                        light3Animator = ViewAnimator
                                                .animate(dialog_completed_jiangzhuang_light3)
                                                .rotation(-359)
                                                .duration(7000)
                                                .interpolator(new LinearInterpolator())
                                                .repeatMode(ViewAnimator.RESTART)
                                                .repeatCount(ViewAnimator.INFINITE)
                                                .start();

                                        LinearInterpolator lir = new LinearInterpolator();
                                        // This animation starts from 0, not from the earlier 45
                                        // degrees, so the tab snaps upright and then tilts to -32
                                        // over 300 ms about the same bottom-centre pivot.
                                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(share, "rotation", 0f, -32f);
                                        share.setPivotX(shareWidth / 2);
                                        share.setPivotY(shareHeight);
                                        animator1.setDuration(300);
                                        animator1.setInterpolator(lir);
                                        animator1.setRepeatCount(0);
                                        animator1.start();
                                    }
                                })
                                .start();

                        // The frame starts blinking as soon as the reveal begins, before the
                        // congratulations animations end.
                        dialog_completed_jiangzhuang_frame.setVisibility(View.VISIBLE);
                        flash(dialog_completed_jiangzhuang_frame);

                    }
                })
                .start();

        // The sound plays as soon as show() is called, not when the animation ends.
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed);


    }

    // Blinks the frame by toggling its alpha every 500ms while the dialog shows
    private void flash(final View view) {

        // Each phase is a 1 ms alpha jump after a 500 ms delay, so one hide-and-show cycle takes
        // about one second; it always animates the frame field.
        ViewAnimator
                .animate(dialog_completed_jiangzhuang_frame)
                .alpha(1.0f, 0f)
                .duration(1)
                .startDelay(500)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        ViewAnimator
                                .animate(dialog_completed_jiangzhuang_frame)
                                .alpha(0f, 1.0f)
                                .duration(1)
                                .startDelay(500)
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        // The loop ends at the first full cycle that finishes
                                        // after the dialog stops showing.
                                        if (isShowing()) flash(view);
                                    }
                                })
                                .start();
                    }
                })
                .start();
    }

    /**
     * The null checks cover a dismiss that comes before the lights have started.
     */
    @Override
    public void dismiss() {
        if (light1Animator != null) light1Animator.cancel();
        if (light2Animator != null) light2Animator.cancel();
        if (light3Animator != null) light3Animator.cancel();
        super.dismiss();
    }

    Window window;

    /**
     * Sets the window to the display's full width and height; it is called after super.show(),
     * which has already created the window.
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
