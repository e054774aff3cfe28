/*
 * Shows one course unit: its step buttons, its star rating, and a strip that unlocks or downloads
 * the unit's resource package. screenTransitAnimByPair starts the activity with the unit model and
 * a board colour as extras, and plays a shared-element transition. onCreate builds the header and
 * step buttons, works out the unit's download state and starts the enter animation. Each onResume
 * repaints the step icons from the child's progress record and shows the stars one second later.
 * The unlock and download flows all write an integer state (0 to 4) into unitDBModel, and
 * updateFace repaints the strip from it.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.kale.activityoptions.ActivityCompatICS;
import com.kale.activityoptions.ActivityOptionsCompatICS;
import com.kale.activityoptions.anim.ViewAnimationListenerAdapter;
import com.kale.activityoptions.transition.TransitionCompat;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.download.DownloadDBModel;
import com.ixleria.english.donutabc.download.DownloadManager;
import com.ixleria.english.donutabc.entity.avobject.AVUnit;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UnitService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.DownloadEvent;
import com.ixleria.english.donutabc.service.event.HomePageEvent;
import com.ixleria.english.donutabc.service.event.UnitUpdateEvent;
import com.ixleria.english.donutabc.synchronization.SyncUserCoin;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.CourseExchangeDialog40;
import com.ixleria.english.donutabc.ui.dialog.CourseReviewDialog;
import com.ixleria.english.donutabc.ui.dialog.CourseUnLockOkDialog;
import com.ixleria.english.donutabc.ui.dialog.MobileNetworkInUseDialog;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.ui.home.CourseUnitAdapterL40;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.ui.view.RotateImageView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentLinearLayout;
import com.zhy.android.percent.support.PercentRelativeLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Must be started through screenTransitAnimByPair, because onCreate reads the "unitdbmodel"
 * parcelable extra and calls getLevel on it at once, and that needs the extra to be present.
 */
@SuppressLint("NewApi")
public class UnitItemAcitvity40 extends BaseActivity implements View.OnClickListener {

    /**
     * English unit title; the enter animation fades it in and the exit animation fades it out.
     */
    private TextView titleEN;
    /**
     * Step records for this level and unit, in query order; a button's tag is its index in this
     * list.
     */
    List<UnitStepDBModel> list;

    /**
     * Full-screen background, filled with bgcolor in initHeader.
     */
    private ImageView current_unit40_bg;

    /**
     * Enabled step icons, indexed by step - 1, so step values 1 to 10 map to indices 0 to 9;
     * indices 0 and 1 share the memory icon.
     */
    public final static int[] STEP_BTN_ICON = new int[]{R.drawable.btn_bg_current_lesson40_memory,
            R.drawable.btn_bg_current_lesson40_memory, R.drawable.btn_bg_current_lesson40_game,
            R.drawable.btn_bg_current_lesson40_song, R.drawable.btn_bg_current_lesson40_listening,
            R.drawable.btn_bg_current_lesson40_spelling, R.drawable.btn_bg_current_lesson40_reading,
            R.drawable.btn_bg_current_lesson40_speaking1, R.drawable.btn_bg_current_lesson40_speaking2,
            R.drawable.btn_bg_current_lesson40_test};


    /**
     * Greyed-out icons with the same step - 1 indexing as STEP_BTN_ICON, shown for steps the child
     * has not reached yet.
     */
    public final static int[] STEP_BTN_ICON_DISABLE = new int[]{R.drawable.lesson40_memory2, R.drawable.lesson40_memory2,
            R.drawable.lesson40_game2, R.drawable.lesson40_song2,
            R.drawable.lesson40_listen2, R.drawable.lesson40_spell2, R.drawable.lesson40_read2,
            R.drawable.lesson40_speak1_2, R.drawable.lesson40_speak2_2, R.drawable.lesson40_test2};
    /**
     * Also indexed by step - 1, so step 1 gets the empty name; for example step 3 gives index 2,
     * which is "Game" here and the game icon in both icon tables.
     */
    public final static String[] ITEM_NAME_EN = new String[]{"", "Memory", "Game", "Song", "Listening",
            "Spelling", "Reading", "Speaking 1", "Speaking 2", "Test"};

    /**
     * Chinese labels, indexed by step - 1 like ITEM_NAME_EN.
     */
    public final static String[] ITEM_NAME_CH = new String[]{"", "单词记忆", "玩游戏", "听歌曲", "听力练习", "拼写练习",
            "句型练习", "说单词", "说句子", "做测试"};

    /**
     * Step buttons in creation order, so position i holds the button whose tag is i.
     */
    List<ImageButton> buttonList = new ArrayList<ImageButton>();


    /**
     * Colour int from the "color" extra; if the extra is missing it is 0, which is a fully
     * transparent colour.
     */
    int bgcolor;
    UnitDBControl101 unitDBControl;
    ChildUnitDBControl control;
    /**
     * Unit passed in by the launcher. Its state field (0 locked, 1 ready to download, 2 waiting, 3
     * downloading, 4 ready) is changed in place by every flow below and read by updateFace.
     */
    UnitUIModel unitDBModel;
    /**
     * The child's progress for this unit, reloaded on each resume; onClick compares its current
     * step against the tapped step.
     */
    ChildUnitDBModel childUnitDBModel;
    /**
     * The three rows that take the step views, three views per row and any remainder in the third
     * row.
     */
    private PercentLinearLayout itemlayout_1;
    private PercentLinearLayout itemlayout_2;
    private PercentLinearLayout itemlayout_3;

    int level;
    int unit;
    DownloadDBModel downloadDBModel;
    /**
     * Created during construction on the main thread, so the delayed star reveal runs on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Scaled to 0 before the enter animation and bounced back in at 900 ms.
     */
    @ViewInject(R.id.current_unit40_close)
    private Button current_unit40_close;
    @ViewInject(R.id.current_unit40_centerlayout)
    private PercentRelativeLayout current_unit40_centerlayout;
    @ViewInject(R.id.course_unit40_bg_huawen)
    private ImageView course_unit40_bg_huawen;

    /**
     * Star overlays; they are assigned only when initData inflates a step whose type is 4.
     */
    private RotateImageView star1;
    private RotateImageView star2;
    private RotateImageView star3;
    @ViewInject(R.id.course_root_layout)
    private PercentRelativeLayout rootlayout;
    @ViewInject(R.id.activity_current_unit40_progresslayout)
    private PercentRelativeLayout activity_current_unit40_progresslayout;

    /**
     * Static link to the launching home screen, set in toUnitItemActivity40; the exit animation
     * moves that screen's unit icon back into place.
     */
    public static HomeActivity40 homeActivity40L;
    /**
     * False until the enter transition ends; after that the shared animation listener runs its
     * exit branch instead.
     */
    boolean isEntered = false;

    private ImageView adsPic;


    /**
     * The cast means only a HomeActivity40 may call this; any other Activity throws
     * ClassCastException. The tapped view v is paired with this screen's icon id as the shared
     * element.
     */
    public static void toUnitItemActivity40(Activity from, View v, UnitUIModel unitDBModel2) {
        homeActivity40L = (HomeActivity40) from;
        screenTransitAnimByPair(from, unitDBModel2, Pair.create(v, R.id.current_unit40_icon));


    }

    /**
     * level must be 1-based, since it indexes LEVEL_BOARD_COLOR with level - 1; level 2 uses entry
     * 1.
     */
    public static void screenTransitAnimByPair(Activity from, UnitUIModel unitDBModel2,
                                               Pair<View, Integer>... pairs) {
        ActivityOptionsCompatICS activityOptions =
                ActivityOptionsCompatICS.makeSceneTransitionAnimation(from, pairs);

        int level = unitDBModel2.getLevel();
        int unit = unitDBModel2.getUnit();
        Intent intent = new Intent(from, UnitItemAcitvity40.class);
        intent.putExtra("unitdbmodel", unitDBModel2);
        intent.putExtra("color", CourseUnitAdapterL40.LEVEL_BOARD_COLOR[level - 1]);
        // Analytics event id, for example "l2u3" for level 2 unit 3.
        String useId = "l" + level + "u" + unit;
        MobclickAgent.onEvent(from, useId);
        ActivityCompatICS.startActivity(from, intent, activityOptions.toBundle());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_unit40);
        ViewUtils.inject(this);

        titleEN = (TextView) this.findViewById(R.id.current_unit40_name_en);
        current_unit40_bg = (ImageView) findViewById(R.id.current_unit40_bg);
        this.itemlayout_1 = (PercentLinearLayout) this.findViewById(R.id.activity_current_unit40_itemlayout1);
        this.itemlayout_2 = (PercentLinearLayout) this.findViewById(R.id.activity_current_unit40_itemlayout2);
        this.itemlayout_3 = (PercentLinearLayout) this.findViewById(R.id.activity_current_unit40_itemlayout3);
        this.adsPic = (ImageView) this.findViewById(R.id.current_unit40_pic);
        this.icon = (ImageView) findViewById(R.id.current_unit40_icon);

        this.bottomLayout = (PercentLinearLayout) this.findViewById(R.id.activity_current_unit40_bottom);
        this.downLayout = (PercentRelativeLayout) this.findViewById(R.id.activity_current_unit40_layout_down);

        unitDBControl = UnitDBControl101.getInstanc();
        control = ChildUnitDBControl.getInstanc();
        Intent intent = getIntent();
        // No null check; a missing extra makes the next line throw.
        unitDBModel = (UnitUIModel) intent.getParcelableExtra("unitdbmodel");
        level = unitDBModel.getLevel();
        unit = unitDBModel.getUnit();
        int colorstr = intent.getIntExtra("color", 0);
        bgcolor = colorstr;
        initHeader();
        playTitleName(level, unit);
        initData(level, unit);

        // Works out the unlock and download state first, so the strip is visible or gone before
        // the screen animates in.
        showDownLayer();
        changeAnimation();
    }

    /**
     * Registers one listener that serves both directions of the transition; isEntered chooses the
     * branch. The timings are tuned to the 340 ms transition duration set at the end.
     */
    private void changeAnimation() {
        TransitionCompat
                .addViewAnimListener(new ViewAnimationListenerAdapter() {
                    @Override
                    public void onInitAnimationViews(View v, int item) {
                        Debug.printline("----初始化");
                        // Redraws the unit icon on the animated view with rounded corners and a
                        // white line of width 10, the same bitmap initHeader uses.
                        String iconpath = unitDBModel.getIcon();
                        Bitmap iconbp = PhotoUtils.toRoundCornerwithLine(PhotoUtils.LoadingBitmapfromAsset(UnitItemAcitvity40.this, iconpath), Color.WHITE, 10);
                        ((ImageView) v).setImageBitmap(iconbp);
                        // On the way out, the home screen's icon is moved to the on-screen
                        // location of its tempv view. tempv falls back to that icon itself when it
                        // is null, so the view returns to where it started.
                        if (isEntered) {
                            if ((null != homeActivity40L) && (null != homeActivity40L.current_unit40_icon)) {
                                if ((null == homeActivity40L.tempv)) {
                                    homeActivity40L.tempv = homeActivity40L.current_unit40_icon;
                                }
                                int[] location = new int[2];
                                homeActivity40L.tempv.getLocationOnScreen(location);
                                homeActivity40L.current_unit40_icon.setX(location[0]);
                                homeActivity40L.current_unit40_icon.setY(location[1]);
                            }

                        } else {
                            ViewHelper.setScaleX(current_unit40_close, 0f);
                            ViewHelper.setScaleY(current_unit40_close, 0f);
                            ViewHelper.setAlpha(course_unit40_bg_huawen, 0);
                            ViewHelper.setAlpha(current_unit40_centerlayout, 0f);
                            ViewHelper.setAlpha(titleEN, 0);
                        }


                    }

                    @Override
                    public void onViewAnimationStart(View v, Animator anim) {
                        Debug.printline("----进入动画开始");
                        // Translating by the full display height moves a view completely below the
                        // screen.
                        float h3 = AppUtils.getDisPlayHeight(App.ctx);
                        // Exit: the pattern and title fade out and the centre panel drops off
                        // screen, all in 200 ms, so they are gone before the 340 ms shared-element
                        // return ends.
                        if (isEntered) {
                            ViewAnimator
                                    .animate(course_unit40_bg_huawen)
                                    .alpha(0.5f, 0f)
                                    .duration(200)
                                    .start();

                            ViewAnimator
                                    .animate(titleEN)
                                    .alpha(0.5f, 0f)
                                    .duration(200)
                                    .start();

                            ViewAnimator
                                    .animate(current_unit40_centerlayout)
                                    .translationY(0, h3)
                                    .duration(200)
                                    .interpolator(new AccelerateInterpolator())
                                    .start();



                            ViewAnimator.animate(current_unit40_close)
                                    .scale(1f, 0f)
                                    .duration(200)
                                    .interpolator(new AnticipateOvershootInterpolator())
                                    .start();
                        } else {
                            // Enter, staggered: the centre panel starts at 300 ms, the title at
                            // 500 ms, and the pattern and close button at 900 ms, each over 340
                            // ms. The pattern only fades to half opacity.
                            ViewAnimator
                                    .animate(course_unit40_bg_huawen)
                                    .alpha(0f, 0.5f)
                                    .duration(340)
                                    .startDelay(900)
                                    .start();

                            ViewAnimator
                                    .animate(titleEN)
                                    .alpha(0f, 1f)
                                    .duration(340)
                                    .startDelay(500)
                                    .start();

                            // The last translationY runs from h3 back to 0, so the panel rises
                            // from below the screen while it fades in.
                            ViewAnimator
                                    .animate(current_unit40_centerlayout)
                                    .translationY(0, h3)
                                    .alpha(0f, 1f)
                                    .duration(0)
                                    .translationY(h3, 0)
                                    .duration(340)
                                    .startDelay(300)
                                    .interpolator(new DecelerateInterpolator())
                                    .start();

                            ViewAnimator.animate(current_unit40_close)
                                    .scale(0, 1f)
                                    .duration(340)
                                    .startDelay(900)
                                    .interpolator(new BounceInterpolator())
                                    .start();

                        }


                    }

                    @Override
                    public void onViewAnimationUpdate(View v,
                                                      ValueAnimator animator, float fraction) {

                    }

                    // Marks the entry as done, so the next run of these callbacks (on
                    // finishAfterTransition) takes the exit branch.
                    @Override
                    public void onViewAnimationEnd(View v, Animator anim) {
                        Debug.printline("----进入动画结束");
                        if (!isEntered) {
                            isEntered = true;
                        }

                    }

                    @Override
                    public void onViewAnimationCancel(View v, Animator anim) {
                    }

                });

        // The shared-element duration matches the 340 ms used by the view animations above.
        TransitionCompat.setAnimDuration(340);
        TransitionCompat.setTimeInterpolator(new AccelerateDecelerateInterpolator());
        TransitionCompat.startTransition(this, R.layout.activity_current_unit40);
    }


    /**
     * When initState yields state 4, the strip is hidden at once with no animation. Because
     * downLayout is then already GONE, updateFace's state-4 branch does nothing here. Any other
     * state shows the strip and lets updateFace fill it in.
     */
    private void showDownLayer() {
        initState();
        if (unitDBModel.getState() == 4) {
            downLayout.setVisibility(View.GONE);
        } else {
            downLayout.setVisibility(View.VISIBLE);
        }
        updateFace();
    }


    /**
     * Looks up a raw sound by field name with reflection on R.raw. Unit 6 always uses the review
     * title. Any other unit uses "menu_sound_" plus level and unit, so level 2 unit 3 gives
     * "menu_sound_23". If no such field exists, the exception is caught and no sound plays.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void playTitleName(int level, int unit) {
        String sResID;
        if (unit == 6)
            sResID = "pub_title_review";
        else
            sResID = "menu_sound_" + level + unit;

        try {
            Class raw = R.raw.class;
            Field sResField = raw.getField(sResID);
            // The argument is ignored for a static field, so this just reads the resource id.
            int sResInt = sResField.getInt(R.raw.class);
            SoundUtil.getInstance().playSound(sResInt);
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * Unit icon view; it is also the shared-element target id passed by toUnitItemActivity40.
     */
    private ImageView icon;
    private PercentLinearLayout bottomLayout;
    /**
     * Download and unlock strip, shown or hidden by showDownLayer and downLayoutHideAnima.
     */
    private PercentRelativeLayout downLayout;


    /**
     * Fills the title, background colour, rounded unit icon and unit picture from unitDBModel. The
     * bitmaps are loaded from assets by the paths the model holds.
     */
    private void initHeader() {
        String title_en = unitDBModel.getUnitNameEN();
        String title_ch = unitDBModel.getUnitNameCH();
        String subtitle = unitDBModel.getDescribe();
        String tips = unitDBModel.getTip();
        String iconpath = unitDBModel.getIcon();
        String picpath = unitDBModel.getPic();
        titleEN.setText(title_en);
        current_unit40_bg.setBackgroundColor(bgcolor);

        Bitmap iconbp = PhotoUtils.toRoundCornerwithLine(PhotoUtils.LoadingBitmapfromAsset(UnitItemAcitvity40.this, iconpath), Color.WHITE, 10);
        icon.setImageBitmap(iconbp);
        Bitmap adsBipmap = PhotoUtils.LoadingBitmapfromAsset(UnitItemAcitvity40.this, picpath);
        adsPic.setImageBitmap(adsBipmap);
        // The press bounce runs first; back navigation, and so the exit transition, starts only
        // when that 200 ms animation stops.
        findViewById(R.id.current_unit40_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ViewAnimator.animate(findViewById(R.id.current_unit40_close))
                        .scale(0.5f, 1f)
                        .duration(200)
                        .interpolator(new BounceInterpolator())
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                UnitItemAcitvity40.this.onBackPressed();
                            }
                        })
                        .start();

            }
        });

    }


    /**
     * Inflates one view per step and gives it the disabled icon; the real enabled or disabled look
     * comes from refreshDisPlay in onResume. Views 0 to 2 go to row 1, 3 to 5 to row 2, and the
     * rest to row 3, so eight steps fill rows of 3, 3 and 2.
     */
    private void initData(int level, int unit) {
        try {
            list = unitDBControl.findAllUnitItemByType(level, unit);
            LayoutInflater inflater = getLayoutInflater();
            for (int i = 0; i < list.size(); i++) {

                UnitStepDBModel model = list.get(i);
                View v = inflater.inflate(R.layout.view_unit_item40, null);
                ImageButton b = (ImageButton) v.findViewById(R.id.current_unit_item_icon);
                // The tag is the list index that onClick and refreshDisPlay use to find this
                // button's step record.
                b.setTag(i);
                b.setOnClickListener(this);
                TextView tch = (TextView) v.findViewById(R.id.current_unit_item_name_ch);
                tch.setText(ITEM_NAME_CH[model.getStep() - 1]);

                TextView ten = (TextView) v.findViewById(R.id.current_unit_item_name_en);
                ten.setText(ITEM_NAME_EN[model.getStep() - 1]);
                b.setBackgroundResource(STEP_BTN_ICON_DISABLE[model.getStep() - 1]);
                buttonList.add(b);

                if (i < 3) {
                    itemlayout_1.addView(v);
                } else if (i >= 3 && i < 6) {
                    itemlayout_2.addView(v);
                } else {
                    itemlayout_3.addView(v);
                }

                // A type-4 step gets the three-star overlay, centred horizontally in its item
                // view. Its button is kept as the target that bounces when an animated star lands.
                // The cast needs the item layout's root to be a RelativeLayout.
                if (model.getType() == 4) {
                    View vstar = inflater.inflate(R.layout.view_unit_item40_str, null);
                    star1 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star1);
                    star2 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star2);
                    star3 = (RotateImageView) vstar.findViewById(R.id.unit_item40_star3);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    ((RelativeLayout) v).addView(vstar, params);
                    current_unit_item_icon = b;


                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        this.childUnitDBControl = ChildUnitDBControl.getInstanc();
    }

    ChildUnitDBControl childUnitDBControl;
    View current_unit_item_icon;

    /**
     * Loads this unit's progress record, creating and saving a blank one if none exists. It then
     * repaints every step icon. A completed step, or one at or below the current step, gets the
     * enabled icon; the rest are greyed. With current step 3, steps up to 3 are enabled and step 5
     * is greyed unless it is already marked completed.
     */
    public void refreshDisPlay() {
        childUnitDBModel = control.findChildUnitByLevelAndUnit(level, unit);
        if (childUnitDBModel == null) {
            // All counters start at zero; unit and level go in the 11th and 14th constructor
            // positions.
            childUnitDBModel = new ChildUnitDBModel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, unit, 0, 0, level);
            // Saved so the next lookup on resume finds the same record instead of creating
            // another.
            control.save(childUnitDBModel);
        }
        Debug.printline("currentstep:" + childUnitDBModel.getCurrentStep());
        Debug.printline(childUnitDBModel.getP1() + ":" + childUnitDBModel.getP2() + ":"
                + childUnitDBModel.getP3() + ":" + childUnitDBModel.getP4() + ":" + childUnitDBModel.getP5()
                + ":" + childUnitDBModel.getP6() + ":" + childUnitDBModel.getP7() + ":"
                + childUnitDBModel.getP8() + ":" + childUnitDBModel.getP9() + ":" + childUnitDBModel.getP10());
        for (int i = 0; i < buttonList.size(); i++) {
            ImageButton b = buttonList.get(i);
            // The tag maps back to the step record, so the icon arrays are indexed by step - 1,
            // not by button position.
            int tag = (int) b.getTag();
            int step = list.get(tag).getStep();

            if (!childUnitDBModel.isStepCompleted(step)) {
                if (childUnitDBModel.getCurrentStep() >= step) {
                    b.setBackgroundResource(STEP_BTN_ICON[step - 1]);
                } else {
                    b.setBackgroundResource(STEP_BTN_ICON_DISABLE[step - 1]);
                }
            } else {
                b.setBackgroundResource(STEP_BTN_ICON[step - 1]);
            }

        }

        // The stars are hidden first so the one-second delayed reveal, and any fly-in, plays again
        // on each resume.
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setStart();
            }
        }, 1000);
    }


    /**
     * Unit 6 never shows stars. Otherwise the star count decides: below 1 hides all three;
     * otherwise all three show, the first `star` of them filled and the rest empty. While the
     * unit-test flag is set, filled stars fly in through addStarAnimeation instead of being set at
     * once. With 2 stars and the flag set, stars 1 and 2 fly in and star 3 gets the empty image.
     */
    public void setStart() {

        if (unit == 6) {
            star1.setVisibility(View.INVISIBLE);
            star2.setVisibility(View.INVISIBLE);
            star3.setVisibility(View.INVISIBLE);
        } else {
            int star = childUnitDBControl.getStarByLevelAndUnit(level, unit);
            if (star < 1) {
                star1.setVisibility(View.INVISIBLE);
                star2.setVisibility(View.INVISIBLE);
                star3.setVisibility(View.INVISIBLE);
            } else {
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                // Inside this branch star is at least 1.
                if (star >= 1) {
                    //判断是否有测试标识 提示获取星星
                    if (SystemSettingHelper.getUnitTest(App.ctx)) {
                        addStarAnimeation(star1, 0);
                    } else {
                        star1.setImageResource(R.drawable.lesson40_star2);
                    }

                } else {
                    star1.setImageResource(R.drawable.lesson40_star);
                }
                if (star >= 2) {
                    if (SystemSettingHelper.getUnitTest(App.ctx)) {
                        addStarAnimeation(star2, 1);
                    } else {
                        star2.setImageResource(R.drawable.lesson40_star2);
                    }
                } else {
                    star2.setImageResource(R.drawable.lesson40_star);
                }
                if (star >= 3) {
                    if (SystemSettingHelper.getUnitTest(App.ctx)) {
                        addStarAnimeation(star3, 2);
                    } else {
                        star3.setImageResource(R.drawable.lesson40_star2);
                    }
                } else {
                    star3.setImageResource(R.drawable.lesson40_star);
                }
                // Clearing the flag after one pass means the fly-in plays only once per test
                // result; later resumes set filled stars directly.
                SystemSettingHelper.setUnitTest(App.ctx, false);
            }
        }


    }

    /**
     * Adds a temporary star to the root layout 200 px above the target star. Index 0 also starts
     * 200 px to the left, tilted -43; index 2 starts 200 px to the right, tilted 43; index 1 comes
     * straight down. Start delays are 400 * index + 200, that is 200, 600 and 1000 ms, so the
     * stars land one after another.
     */
    private void addStarAnimeation(final View view, final int index) {
        int[] startPos = new int[2];
        final int[] endPos = new int[2];
        // The target position is read in window coordinates and used as the flying star's end
        // point.
        view.getLocationInWindow(endPos);
        startPos[0] = endPos[0];
        startPos[1] = endPos[1] - 200;
        RotateImageView v = new RotateImageView(this);

        v.setImageResource(R.drawable.lesson40_star2);
        switch (index) {
            case 0:
                v.setRotetion(-43);
                startPos[0] = endPos[0] - 200;
                break;
            case 2:
                v.setRotetion(43);
                startPos[0] = endPos[0] + 200;
                break;

        }
        // Square size from unit_star_wh, so the flying star matches the real ones once scaled back
        // to 1.
        int width = getResources().getDimensionPixelSize(R.dimen.unit_star_wh);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        rootlayout.addView(v, params);
        ViewHelper.setX(v, startPos[0]);
        ViewHelper.setY(v, startPos[1]);
        // Invisible until its start delay ends and the first stage fades it in.
        ViewHelper.setAlpha(v, 0);

        // Three stages: pop in with a bounce from scale 1 through 16 to 15, then shrink to 1 while
        // moving to the target over 400 ms, then vanish. Only after all stages does the stop
        // callback fill in the real star.
        ViewAnimator.animate(v)
                .alpha(0, 1f)
                .duration(0)
                .scale(1f, 16f, 15f)
                .interpolator(new BounceInterpolator())
                .duration(200)
                .startDelay(400 * index + 200)
                .thenAnimate(v)
                .scale(16f, 1f)
                .translationX(startPos[0], endPos[0])
                .translationY(startPos[1], endPos[1])
                .interpolator(new DecelerateInterpolator())
                .duration(400)
                .thenAnimate(v)
                .fadeOut()
                .duration(0)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        // The landing effect: the type-4 step button pulses, the centre panel
                        // shakes and a sound plays. Then the placeholder star gets the filled
                        // image.
                        ViewAnimator.animate(current_unit_item_icon)
                                .scale(1f, 0.7f, 1f)
                                .duration(200)
                                .interpolator(new AccelerateDecelerateInterpolator())
                                .start();


                        ViewAnimator.animate(current_unit40_centerlayout)
                                .shake()
                                .duration(200)
                                .interpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        SoundUtil.getInstance().playSound(R.raw.xxzhexia);
                        ((ImageView) view).setImageResource(R.drawable.lesson40_star2);
                    }
                })
                .start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Repaints on every resume, so coming back from a step or test shows new progress and stars;
     * it also starts analytics page and session timing.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshDisPlay();
        MobclickAgent.onPageStart("课程页"); //统计页面
        MobclickAgent.onResume(this);          //统计时长

    }

    /**
     * Ends the analytics page and session timing started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程页");
        MobclickAgent.onPause(this);
    }


    /**
     * EventBus delivers DownloadEvents here on the main thread. The foreground check matches this
     * class's full name as a string, so it must be updated if the class is renamed or moved. Only
     * type-0 events whose UnitUIModel matches this level and unit trigger refresh.
     */
    public void onEventMainThread(DownloadEvent event) {
        if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.ui.vip.UnitItemAcitvity40")) {
            switch (event.getType()) {
                case 0:
                    UnitUIModel unitUIModel = (UnitUIModel) event.getObj();
                    if (unitUIModel.getLevel() == level && unitUIModel.getUnit() == unit)
                        refresh();
                    break;
            }
        }

    }

    public void onEventMainThread(UnitUpdateEvent event) {


    }

    /**
     * Maps the download record's local state to a strip state: 0 gives waiting (2); 1 or 2 give
     * downloading (3); 3 gives ready to download (1) and wipes the partial file; 4 gives 1; 5
     * gives ready (4). Nothing is repainted while the record's HTTP state is null.
     */
    public void refresh() {
        HttpHandler.State state = downloadDBModel.getState();
        if (state != null) {
            int localState = downloadDBModel.getLocalstate();
            Debug.printline("CourseUnitAdapter refresh:" + localState);
            switch (localState) {
                case 0:
                    unitDBModel.setState(2);
                    break;
                case 1:
                case 2:
                    unitDBModel.setState(3);
                    break;

                case 3:
                    unitDBModel.setState(1);
                    donwFailure();
                    break;
                case 4:
                    unitDBModel.setState(1);
                    break;
                case 5:
                    unitDBModel.setState(4);
                    break;
            }
            updateFace();
        }

    }

    /**
     * Reloads the record by class 1 and key "level_unit", for example "2_3". It deletes any
     * partial file and resets progress to 0 and local state to -1, then saves, so the next
     * download starts over.
     */
    private void donwFailure() {
        int level = unitDBModel.getLevel();
        int unit = unitDBModel.getUnit();
        downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
        String path = downloadDBModel.getFileSavePath();
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        downloadDBModel.setDownloadProgress(0);
        downloadDBModel.setLocalstate(-1);
        AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
    }

    /**
     * The tag gives the step record. The action waits for the 200 ms press bounce to finish. A
     * step beyond the child's current step only plays a sound; with current step 3, tapping step 4
     * does nothing else. A reachable step 4 opens the video screen and any other step opens the
     * game or test screen.
     */
    @Override
    public void onClick(View v) {
        final int id = (int) v.getTag();
        final int level = list.get(id).getLevel();
        final int unit = list.get(id).getUnit();
        final int step = list.get(id).getStep();


        ViewAnimator.animate(v)
                .scale(1f, 0.7f, 1f)
                .duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        Debug.printline("currentstep:" + childUnitDBModel.getCurrentStep());
                        Debug.printline("level:" + level + "unit:" + unit + "step:" + step);
                        if (childUnitDBModel.getCurrentStep() < step) {
                            SoundUtil.getInstance().playSound(R.raw.map_luyin_ni);
                        } else {
                            if (list.get(id).getStep() == 4) {
                                gotoVideo(level, unit, step);
                            } else {
                                gotoItemTest(level, unit, step);
                            }

                        }
                    }
                })
                .start();

    }

    /**
     * 跳转到具体视频
     */
    private void gotoVideo(int level, int unit, int step) {
        // Level, unit and step come from the tapped step record, not from this activity's fields.
        Intent intent = new Intent(UnitItemAcitvity40.this, VipVedioActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("unit", unit);
        intent.putExtra("step", step);
        startActivity(intent);
    }

    /**
     * 跳转到具体测试
     */
    private void gotoItemTest(int level, int unit, int step) {
        // Same three int extras as gotoVideo, sent to CourseGameAcitvity.
        Intent intent = new Intent(UnitItemAcitvity40.this, CourseGameAcitvity.class);
        intent.putExtra("level", level);
        intent.putExtra("unit", unit);
        intent.putExtra("step", step);
        startActivity(intent);
    }

    /**
     * xUtils binds clicks from the three strip views here; the info text is bound but has no case,
     * so tapping it does nothing.
     */
    @OnClick(value = {R.id.current_course40_down_progress, R.id.current_course40_down_icon,
            R.id.current_course40_down_info})
    public void donwlayoutOnClick(View v) {
        switch (v.getId()) {
            case R.id.current_course40_down_progress:
            case R.id.current_course40_down_icon:
                donwIconClick();
                break;
        }

    }

    /**
     * All three strip views pulse, but only the icon's animation end triggers the action. State 0
     * starts the unlock flow, state 1 the download and state 4 repaints. States 2 and 3 do
     * nothing, so tapping during a download cannot start a second one.
     */
    private void donwIconClick() {

        ViewAnimator.animate(activity_current_unit40_progresslayout)
                .scale(1f, 0.7f, 1f)
                .duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .start();
        ViewAnimator.animate(current_course40_down_progress)
                .scale(1f, 0.7f, 1f)
                .duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .start();
        ViewAnimator.animate(current_course40_down_icon)
                .scale(1f, 0.7f, 1f)
                .duration(200)
                .interpolator(new AccelerateDecelerateInterpolator())
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        switch (unitDBModel.getState()) {
                            case 0:
                                toExChangeUnit();
                                break;
                            case 1:
                                toDownUnit();
                                break;
                            case 4:
                                updateFace();
                                break;
                        }
                    }
                })
                .start();
    }

    /**
     * Unit 6, the review unit, is not bought. It becomes ready (state 4) only if every unit
     * package of the level is downloaded and the user has unlocked the level; otherwise the review
     * dialog shows. Any other unit first refreshes the coin balance and then offers the purchase
     * at 50 coins.
     */
    private void toExChangeUnit() {
        int level = unitDBModel.getLevel();
        final int unit = unitDBModel.getUnit();
        if (unit == 6) {
            // Class 1 is the same download class used for unit packages elsewhere in this
            // activity.
            if (!AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel())) {
                CourseReviewDialog dialog = new CourseReviewDialog(UnitItemAcitvity40.this);
                dialog.show();
            } else {
                UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
                if (userDBModel.isUnLockLevel(level)) {
                    //直接打开下载
                    unitDBModel.setState(4);
                    updateFace();
                } else {
                    CourseReviewDialog dialog = new CourseReviewDialog(UnitItemAcitvity40.this);
                    dialog.show();
                    unitDBModel.setState(0);
                }
            }
        } else {
            //获取服务器的纳币数量
            final int finalLevel = level;
            // The purchase is offered only after the coin sync succeeds, so the balance check in
            // purchaseUnit sees the latest count.
            new SyncUserCoin(UnitItemAcitvity40.this, true) {
                @Override
                public void onPost(Exception e) {
                    if (e == null) {
                        purchaseUnit(finalLevel, unit, 50);
                    } else {
                        Toast.makeText(UnitItemAcitvity40.this, "网络连接异常！", Toast.LENGTH_LONG).show();
                    }

                }
            }.execute();
        }
    }

    /**
     * Server-side purchase for a signed-in user. It needs progressDialog to be showing already,
     * since every path here dismisses it. The local balance is checked first: 120 coins for a
     * price of 100 leaves 20 and goes ahead, while 40 coins for 50 leaves -10 and stops with a
     * toast. The server call runs only after the server time has been set.
     */
    public void purchaseUnitInUnit(int need_coin_number, final int type) {
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        int shengyuCoin = coin_number - need_coin_number;
        if (shengyuCoin < 0) {
            Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
            progressDialog.dismiss();

        } else {

            final int payNumber = need_coin_number;

            // Success broadcasts HomePageEvent 4, recomputes the state and, unless the unit is
            // already ready, shows the unlock dialog whose confirm starts the download. Failure
            // state 0 shows the network dialog. Failure state 1 means the unit was already
            // exchanged, so the state is recomputed and coins are synced again before
            // broadcasting.
            final UserService.PurchaseCallback callback = new UserService.PurchaseCallback() {
                @Override
                public void done() {
                    progressDialog.dismiss();
                    EventBus.getDefault().post(new HomePageEvent<String>(4));
                    initState();
                    updateFace();
                    if (unitDBModel.getState() != 4) {
                        CourseUnLockOkDialog dialog = new CourseUnLockOkDialog(UnitItemAcitvity40.this, level, unit,
                                new CourseUnLockOkDialog.CourseUnLockCallBack() {
                                    @Override
                                    public void done() {
                                        toDownUnit();
                                    }
                                });
                        dialog.show();
                    }
                }

                @Override
                public void failure(int state) {
                    Debug.printline("");
                    progressDialog.dismiss();
                    if (state == 0) {
                        NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(UnitItemAcitvity40.this);
                        dialog.show();
                    } else if (state == 1) {
                        Utils.toastCenter("已经兑换");
                        initState();
                        updateFace();
                        new SyncUserCoin(UnitItemAcitvity40.this, true) {
                            @Override
                            public void onPost(Exception e) {
                                EventBus.getDefault().post(new HomePageEvent<String>(4));
                            }
                        }.execute();
                    }
                }
            };

            //同步服务器时间
            App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {
                @Override
                public void onSuccess() {
                    if (type == 1) {
                        // Type 1 buys several units; the description counts them as payNumber /
                        // 50, so 150 coins reads as 3 units. Any other type buys this single unit.
                        UserService.purchaseUnitAll(payNumber, "解锁" + payNumber / 50 + "个单元课程", callback);
                    } else {
                        // level and unit here are this activity's fields, not the parameters of
                        // purchaseUnit.
                        UserService.purchaseUnit(level, unit, payNumber, callback);
                    }
                }
            });
        }

    }

    /**
     * Checks the local balance against the price, then shows the exchange dialog with the price
     * and current balance. The dialog's onExchangeBtn supplies the final coin amount and purchase
     * type, and that type decides between buying all units and buying this one.
     */
    public void purchaseUnit(final int level, final int unit, int need_coin_number) {
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        int coin_number = userDBModel.getIntCoinNumber();
        int shengyuCoin = coin_number - need_coin_number;
        if (shengyuCoin < 0) {
            Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
        } else {


            final CourseExchangeDialog40 dialog = new CourseExchangeDialog40(UnitItemAcitvity40.this, need_coin_number, coin_number, new CourseExchangeDialog40.CourseExchangeCallBack() {
                @Override
                public void done() {

                }

                @Override
                public void onExchangeBtn(final int coin, final int type) {

                    // A signed-in user buys on the server; an anonymous user, or no user, buys
                    // locally through UserDBControl.
                    AVUser user = AVUser.getCurrentUser();
                    if (user != null && !user.isAnonymous()) {
                        new SyncUserCoin(UnitItemAcitvity40.this, false) {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Sets the shared progressDialog before the sync, so
                                // purchaseUnitInUnit and its callbacks can dismiss it.
                                progressDialog = Utils.showSpinnerDialog(UnitItemAcitvity40.this);
                                progressDialog.setMessage("处理请求中...");
                            }

                            @Override
                            public void onPost(Exception e) {
                                if (e == null) {
                                    purchaseUnitInUnit(coin, type);
                                } else {
                                    Toast.makeText(UnitItemAcitvity40.this, "网络连接异常！", Toast.LENGTH_LONG).show();
                                    progressDialog.dismiss();
                                }

                            }
                        }.execute();
                    } else {
                        // The local purchase reports success the same way as the server path: it
                        // broadcasts, recomputes the state and offers the unlock dialog that leads
                        // to download.
                        UserDBControl.PurchaseCallback callback = new UserDBControl.PurchaseCallback() {
                            @Override
                            public void done() {
                                EventBus.getDefault().post(new HomePageEvent<String>(4));
                                initState();
                                updateFace();
                                if (unitDBModel.getState() != 4) {
                                    CourseUnLockOkDialog dialog = new CourseUnLockOkDialog(UnitItemAcitvity40.this, level, unit,
                                            new CourseUnLockOkDialog.CourseUnLockCallBack() {
                                                @Override
                                                public void done() {
                                                    toDownUnit();
                                                }
                                            });
                                    dialog.show();
                                }

                            }

                            @Override
                            public void failure() {
                                Utils.toastCenter("纳币不足，请先充值或赚取纳\n币。");
                            }
                        };
                        // Type 1 spends the chosen amount on all units and type 2 buys this unit
                        // at a fixed 50; any other type does nothing.
                        if (type == 1) {
                            UserDBControl.getInstanc().purchaseUnitAll(coin, callback);
                        } else if (type == 2) {
                            UserDBControl.getInstanc().purchaseUnit(level, unit, 50, callback);
                        }
                    }
                }
            });
            dialog.show();
        }

    }


    /**
     * True only if external-storage write permission is already granted; it never asks.
     */
    private boolean requesetSDPermission() {
        PermissionsManager pm = PermissionsManager.getInstance();

        if (!pm.hasPermission(UnitItemAcitvity40.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        return true;
    }

    /**
     * Runs a series of gates before downloading, each of which can stop with a message. Without
     * storage permission it asks and returns; onGranted is empty, so the user has to tap again
     * after granting. It then needs at least 20 MB free and fewer than 3 active downloads. Network
     * types 1 to 3 ask for confirmation first; 0 shows the no-network dialog; 4 downloads at once;
     * any other value does nothing.
     */
    private void toDownUnit() {
        if (!requesetSDPermission()) {
            PermissionsManager pm = PermissionsManager.getInstance();
            pm.requestPermissionsIfNecessaryForResult(UnitItemAcitvity40.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionsResultAction() {
                        @Override
                        public void onGranted() {

                        }

                        @Override
                        public void onDenied(String permission) {
                            AppUtils.showSDCardPermission(UnitItemAcitvity40.this);
                        }
                    });
            return;
        }

        long available = AppUtils.getAvailableExternalMemorySize();
        // 1024 * 1024 * 20 = 20,971,520 bytes, that is 20 MB.
        long limet = 1024 * 1024 * 20 ;
        Debug.printline("available:" + available + "  1024*1024*1024*20:" + limet);
        if (available < limet) {
            Utils.toastCenter("手机内存不足，建议您清理内存。");
            return;
        }

        int downloadlistsize = AppService.getDownloadManager().getDownloadInfoListCount();
        // Three or more queued or running downloads block a new one.
        if (downloadlistsize >= 3) {
            Utils.toastCenter("当前已有3个课程在同时下载，\n请稍候再下载新的课程。");
            return;
        }

        int networktype = NetWorkUtils.getNetWorkType(UnitItemAcitvity40.this);
        Debug.printline("" + networktype);
        if (networktype == 1
                || networktype == 2
                || networktype == 3) {
            MobileNetworkInUseDialog dialog = new MobileNetworkInUseDialog(UnitItemAcitvity40.this);
            dialog.setOkonClick(new MobileNetworkInUseDialog.MobileDialogOnClickListener() {
                @Override
                public void onClick(MobileNetworkInUseDialog dialog) {
                    todoDown();
                }
            });
            dialog.show();
            return;
        } else if (networktype == 0) {
            Debug.printline("");
            NetworkUngelivableDialog dialog = new NetworkUngelivableDialog(UnitItemAcitvity40.this);
            dialog.show();
            return;
        } else if (networktype == 4) {
            todoDown();
            return;
        }

    }

    /**
     * Shows the waiting state right away. It resumes an existing download record if there is one.
     * Otherwise it asks the cloud for the unit and downloads its "zipfile" to the unit resource
     * path as, for example, "src_level_2_unit_3.donut" with type key "2_3". Both paths pass a weak
     * reference to unitDBModel, so the download manager does not keep the model alive.
     */
    private void todoDown() {
        unitDBModel.setState(2);//准备状态
        updateFace();

        final int unit = unitDBModel.getUnit();
        final int level = unitDBModel.getLevel();
        if (downloadDBModel != null) {
            AppService.getDownloadManager().resumeDownload(downloadDBModel, new CourseUnitDownloadRequestCallBack(),
                    new WeakReference<>(unitDBModel));
        } else {
            UnitService.getOneUnitInfoByLevelAndUnit(level, unit, new FindCallback<AVUnit>() {
                @Override
                public void done(List<AVUnit> list, AVException e) {
                    if (e == null) {
                        // The query must return at least one unit; only the first one is used.
                        AVUnit currentUnit = list.get(0);
                        AVFile zipfile = currentUnit.getAVFile("zipfile");
                        long size = zipfile.getSize();
                        String url = zipfile.getUrl();

                        String fileName = "src_level_" + level + "_unit_" + unit + ".donut";
                        String target = PathUtils.getUnitResPath() + fileName;
                        String type = unitDBModel.getLevel() + "_" + unitDBModel.getUnit();
                        DownloadManager downloadManager = AppService.getDownloadManager(App.ctx);
                        DownloadDBModel dbModel = downloadManager.isCanDownThisDownloadInfo(url, 1, type, fileName, target, zipfile.getSize());
                        // Local state 5 is the value refresh maps to "ready", so an already
                        // finished package is not queued again.
                        if (dbModel.getLocalstate() != 5) {
                            try {
                                DownloadDBModel downloadDBModelTemp = downloadManager.addNewDownload(url,
                                        fileName,
                                        target, DownloadManager.FILE_TYPE_COURSE, type, new CourseUnitDownloadRequestCallBack(),
                                        new WeakReference<>(unitDBModel));
                                if (downloadDBModelTemp != null) {
                                    // The new record becomes this activity's downloadDBModel, so
                                    // refresh and updateFace track it from now on.
                                    downloadDBModel = downloadDBModelTemp;
                                    downloadManager.getDownloadDBControl().update(downloadDBModel);
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        e.printStackTrace();
                        // A failed query puts the strip back to "ready to download" so the user
                        // can try again.
                        unitDBModel.setState(1);
                        updateFace();
                    }
                }
            });
        }
    }


    /**
     * Derives the strip state from ownership and the saved download record. Unit 6 follows the
     * level-complete and level-unlock rules. An unbought unit is 0; with no record it is 1. With a
     * record, a zero length is 2 if a handler is attached and otherwise 1 with the record reset to
     * -1. Partial progress is 3 with a handler and otherwise 1. Full progress is 4 only if local
     * state is 5 and the file is still on disk.
     */
    public void initState() {
        int level = unitDBModel.getLevel();
        int unit = unitDBModel.getUnit();
        UserDBControl userDBControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = userDBControl.findUserDBModel();
        if (unit == 6) {
            if (!AppService.getDownloadManager().getDownloadDBControl().checkCourseLevelAllDown(1, unitDBModel.getLevel()))

                unitDBModel.setState(0);
            else if (userDBModel.isUnLockLevel(level))
                unitDBModel.setState(4);
            else
                unitDBModel.setState(0);
        } else {
            // A null user record skips this check, so the unit is treated as bought.
            if (userDBModel != null && !userDBModel.isBuyUnit(level, unit))
                unitDBModel.setState(0);
            else {
                downloadDBModel = AppService.getDownloadManager().getDownloadDBModelByClazzAndType(1, level + "_" + unit);
                if (downloadDBModel != null) {
                    long downloadProgress = downloadDBModel.getDownloadProgress();
                    long fileSize = downloadDBModel.getFileLength();
                    int localstate = downloadDBModel.getLocalstate();
                    if (fileSize == 0) {
                        if (downloadDBModel.getHandler() != null)//是否有下载处理器绑定
                            unitDBModel.setState(2);//等待中
                        else {//重新初始化
                            unitDBModel.setState(1);
                            downloadDBModel.setLocalstate(-1);
                            AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                        }
                    } else if (downloadProgress < fileSize) {
                        if (downloadDBModel.getHandler() != null)
                            unitDBModel.setState(3);
                        else
                            unitDBModel.setState(1);
                    } else if (downloadProgress == fileSize) {
                        if (localstate == 5) {
                            // A finished record whose file has gone from storage is set back to
                            // local state 0, so the strip offers the download again.
                            if (!AppService.getDownloadManager().checkLocalStrageHasDownItem(downloadDBModel)) {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(0);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            } else {
                                unitDBModel.setState(4);
                            }

                        } else {
                            // Full progress without the finished flag counts as still downloading
                            // while a handler is bound. Otherwise it drops back to state 1 with
                            // local state 0.
                            if (downloadDBModel.getHandler() != null)
                                unitDBModel.setState(3);
                            else {
                                unitDBModel.setState(1);
                                downloadDBModel.setLocalstate(0);
                                AppService.getDownloadManager().getDownloadDBControl().updata(downloadDBModel);
                            }
                        }
                    }
                } else {
                    unitDBModel.setState(1);
                }
            }

        }


    }

    @ViewInject(R.id.current_course40_down_progress)
    private ProgressBar current_course40_down_progress;
    @ViewInject(R.id.current_course40_down_info)
    private TextView current_course40_down_info;
    @ViewInject(R.id.current_course40_down_icon)
    private ImageView current_course40_down_icon;

    /**
     * Shared between purchaseUnit, which creates it, and purchaseUnitInUnit, which dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Repaints the strip for the current state: 0 shows the lock icon and an empty bar, 1 the
     * download prompt, 2 the waiting text, 3 the percent text and bar, and 4 slides the strip
     * away. The bar and text are painted only from state fields and the download record, so
     * callers must set the state before calling this.
     */
    public void updateFace() {
        switch (unitDBModel.getState()) {
            case 0:
                current_course40_down_progress.setProgress(0);
                current_course40_down_info.setText("50纳币解锁本单元");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_lock_icon);
                break;
            case 1:
                current_course40_down_progress.setProgress(0);
                current_course40_down_info.setText("点击立即下载");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                break;
            case 2:
                current_course40_down_info.setText("等待下载...");
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                if (downloadDBModel != null) {
                    // Float division, so a zero file length gives NaN, and the int cast below
                    // turns NaN into 0.
                    float percent = ((float) downloadDBModel.getDownloadProgress() / downloadDBModel.getFileLength());
                    percent = percent * 100;
                    Debug.printline("percent" + percent);
                    current_course40_down_progress.setProgress((int) percent);
                }
                break;

            case 3:
                current_course40_down_icon.setImageResource(R.drawable.current_unit40_download_icon);
                if (downloadDBModel != null) {
                    float percent = ((float) downloadDBModel.getDownloadProgress() / downloadDBModel.getFileLength());
                    percent = percent * 100;
                    Debug.printline("percent" + percent);
                    // Two decimals: 2,500,000 of 10,000,000 bytes shows 25.00% and sets the bar to
                    // 25.
                    current_course40_down_info.setText(String.format(
                            "%s%.2f%%", "下载中  ", percent));
                    current_course40_down_progress.setProgress((int) percent);
                }
                break;
            case 4:
                downLayoutHideAnima();
                break;

        }
    }

    /**
     * Runs only while the strip is still present. The icon and progress bar slide down by the
     * screen height in 500 ms, then the strip fades from 500 to 1000 ms and is set GONE.
     * refreshDisPlay runs at once, so step icons and stars update now that the unit is ready.
     */
    private void downLayoutHideAnima() {
        if (downLayout.getVisibility() != View.GONE) {
            float h3 = AppUtils.getDisPlayHeight(App.ctx);

            ViewAnimator.animate(current_course40_down_icon)
                    .translationY(0,h3)
                    .duration(500)
                    .interpolator(new AnticipateOvershootInterpolator())
                    .start();
            ViewAnimator.animate(activity_current_unit40_progresslayout)
                    .translationY(0,h3)
                    .duration(500)
                    .interpolator(new AnticipateOvershootInterpolator())
                    .start();
            ViewAnimator.animate(downLayout)
                    .alpha(1f, 0)
                    .duration(500)
                    .startDelay(500)
                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            downLayout.setVisibility(View.GONE);
                        }
                    })
                    .start();
            refreshDisPlay();

        }
    }


    /**
     * Finishes through the transition helper instead of the default finish, so the shared-element
     * return and the exit branch of the listener run.
     */
    @Override
    public void onBackPressed() {
        TransitionCompat.finishAfterTransition(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //this line is important
        Debug.i("EnglishCourse", "Activity-onRequestPermissionsResult() PermissionsManager.notifyPermissionsChange()");
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
