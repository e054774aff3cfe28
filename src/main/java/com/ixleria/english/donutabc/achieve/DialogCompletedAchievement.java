/*
 * Shows a full-screen dialog that celebrates one completed achievement. onCreate binds the views
 * and fills them from the constructor's values, then shows either a grid of finished-course images
 * (index 4 or below) or a text tip (higher indices). show() runs timed entrance animations and
 * starts a delayed handler that spins the light and swings the share button. It also plays a sound
 * and loads the current child's avatar and nickname, or offers login to a guest. For indices 6 to
 * 8, a stored per-achievement flag decides whether a gift entry appears in the dialog or a reward
 * dialog opens after dismissal.
 */
package com.ixleria.english.donutabc.achieve;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.dialog.UnLoginDialog;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DialogCompletedAchievement extends Dialog {
    private Context context;
    private Window window;
    private int[] achievement_completed_boards;
    Display display;
    private ImageView dialog_completed_achievement_light;

    private int achievementIndex;
    private String achievement_icon_bg_color;
    private String achievement_board_color;
    private String achievement_wen_color;
    private int achievement_icon_id;
    private String achievement_course;
    private String achievement_name;
    private List<String> course_ids;
    private String achievement_tip;
    private int shareWidth=0;
    private int shareHeight=0;
    private ImageView share;
    private String childName="";

    private ImageView dialog_achievement_completed_jiangzhuang_zhang_iv;
    private ImageView dialog_achievement_completed_jiangzhuang_achievement_icon_bg;
    private RoundImageView dialog_achievement_completed_jiangzhuang_achievement_icon;
    private RoundImageView dialog_achievement_completed_jiangzhuang_head;
    private TextView dialog_completed_achievement_task_name;
    private TextView dialog_completed_achievement_achievement_name;
    private RelativeLayout dialog_achievement_completed_info_rl1;
    private RelativeLayout dialog_achievement_completed_info_rl2;
    private RelativeLayout dialog_completed_achievement_rl;
    private TextView dialog_achievement_completed_info_rl2_tip;
    private CourseNotFinishedGridView dialog_achievement_completed_info_rl1_gv;
    private TextView dialog_achievement_completed_jiangzhuang_name;

    private RelativeLayout dialog_completed_achievement_rl_board_rl;
    private ImageView dialog_completed_achievement_rl_board_rl_board;

    private LinearLayout dialog_achievement_completed_gift_ll;
    private RelativeLayout dialog_achievement_completed_gift_rl;
    private ImageView dialog_achievement_completed_gift_effect;

    /**
     * Handles the single message that show() sends 1400 ms after opening. It reveals the hidden
     * light, turns it nearly a full circle every 2500 ms on a near-endless repeat, and swings the
     * share button once to -32 degrees over 300 ms. The pivot is set again to the bottom centre,
     * so the swing turns about the same point as the 45-degree tilt set in addShareButton. It
     * relies on shareWidth and shareHeight, which addShareButton fills in during onCreate.
     */
    private Handler rotateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog_completed_achievement_light.setVisibility(View.VISIBLE);
            ObjectAnimator animator = ObjectAnimator.ofFloat(dialog_completed_achievement_light, "rotation", 0f, 359f);
            LinearInterpolator lir=new LinearInterpolator();
            animator.setDuration(2500);
            animator.setInterpolator(lir);
            animator.setRepeatCount(100000);
            animator.start();
            ObjectAnimator animator11 = ObjectAnimator.ofFloat(share, "rotation", 0f,-32f);
            share.setPivotX(shareWidth/2);
            share.setPivotY(shareHeight);
            animator11.setDuration(300);
            animator11.setInterpolator(lir);
            animator11.setRepeatCount(0);
            animator11.start();

        }
    };

    /**
     * Only stores the values; nothing is bound or drawn until onCreate. course_ids is read only by
     * the grid adapter, so it matters only when achievementIndex is 4 or below. The colour strings
     * are passed on without a leading '#'.
     */
    public DialogCompletedAchievement(Context context,int achievementIndex, String achievement_icon_bg_color, String achievement_board_color,String achievement_wen_color,int achievement_icon_id,String achievement_course, String achievement_name, List<String> course_ids,String achievement_tip) {
        super(context, R.style.dialog);
        this.context = context;
        this.achievementIndex = achievementIndex;
        this.achievement_icon_bg_color = achievement_icon_bg_color;
        this.achievement_board_color = achievement_board_color;
        this.achievement_wen_color=achievement_wen_color;
        this.achievement_course = achievement_course;
        this.achievement_name = achievement_name;
        this.achievement_icon_id = achievement_icon_id;
        this.course_ids = course_ids;
        this.achievement_tip=achievement_tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede every findViewById call below, because the views exist only once this
        // layout is inflated.
        setContentView(R.layout.dialog_completed_achievement);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept in a field so windowDeplay can size the window to the full display.
        display = wm.getDefaultDisplay();

        dialog_completed_achievement_light = (ImageView)findViewById(R.id.dialog_completed_achievement_light);
        // Stays invisible until rotateHandler makes it visible and starts its rotation.
        dialog_completed_achievement_light.setVisibility(View.INVISIBLE);
        dialog_achievement_completed_jiangzhuang_zhang_iv=(ImageView)findViewById(R.id.dialog_achievement_completed_jiangzhuang_zhang_iv);
        dialog_achievement_completed_jiangzhuang_achievement_icon_bg = (ImageView) findViewById(R.id.dialog_achievement_completed_jiangzhuang_achievement_icon_bg);
        dialog_achievement_completed_jiangzhuang_achievement_icon = (RoundImageView) findViewById(R.id.dialog_achievement_completed_jiangzhuang_achievement_icon);
        dialog_achievement_completed_jiangzhuang_head = (RoundImageView) findViewById(R.id.dialog_achievement_completed_jiangzhuang_head);
        dialog_completed_achievement_task_name = (TextView) findViewById(R.id.dialog_completed_achievement_task_name);
        dialog_completed_achievement_achievement_name = (TextView) findViewById(R.id.dialog_completed_achievement_achievement_name);
        dialog_achievement_completed_info_rl1 = (RelativeLayout) findViewById(R.id.dialog_achievement_completed_info_rl1);
        dialog_achievement_completed_info_rl2 = (RelativeLayout) findViewById(R.id.dialog_achievement_completed_info_rl2);
        dialog_completed_achievement_rl = (RelativeLayout) findViewById(R.id.dialog_completed_achievement_rl);
        dialog_achievement_completed_info_rl2_tip = (TextView) findViewById(R.id.dialog_achievement_completed_info_rl2_tip);
        dialog_achievement_completed_info_rl1_gv = (CourseNotFinishedGridView) findViewById(R.id.dialog_achievement_completed_info_rl1_gv);
        // The course grid is for display only, so touches and the pressed state are turned off.
        dialog_achievement_completed_info_rl1_gv.setClickable(false);
        dialog_achievement_completed_info_rl1_gv.setPressed(false);
        dialog_achievement_completed_info_rl1_gv.setEnabled(false);
        dialog_completed_achievement_rl_board_rl_board=(ImageView)findViewById(R.id.dialog_completed_achievement_rl_board_rl_board);
        dialog_achievement_completed_jiangzhuang_name=(TextView)findViewById(R.id.dialog_achievement_completed_jiangzhuang_name);
        dialog_completed_achievement_rl_board_rl=(RelativeLayout) findViewById(R.id.dialog_completed_achievement_rl_board_rl);

        dialog_achievement_completed_gift_ll=(LinearLayout)findViewById(R.id.dialog_achievement_completed_gift_ll);
        dialog_achievement_completed_gift_effect=(ImageView)findViewById(R.id.dialog_achievement_completed_gift_effect);
        dialog_achievement_completed_gift_rl=(RelativeLayout)findViewById(R.id.dialog_achievement_completed_gift_rl);
        // This condition pairs with the one in the dismiss listener. For indices 6 to 8, a true
        // flag puts a tappable gift entry in this dialog, and a false flag opens the reward dialog
        // once this one is dismissed. Tapping the gift dismisses this dialog first, then opens the
        // reward dialog.
        if(achievementIndex>=6&&achievementIndex<=8&&SystemSettingHelper.getHasShowAchievementGift(context,achievementIndex)){
            dialog_achievement_completed_gift_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    DialogCompletedAchievement.this.dismiss();
                    DialogAchievementReward dialog=new DialogAchievementReward(context,achievementIndex);
                    dialog.show();
                }
            });
            dialog_achievement_completed_gift_ll.setVisibility(View.VISIBLE);
            // Makes the gift glow pulse from opaque to transparent and back once per second,
            // repeating on and on.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dialog_achievement_completed_gift_effect, "alpha", 1f, 0f,1f);
            animator.setDuration(1000);
            animator.setRepeatCount(100000);
            animator.start();
        }

        dialog_completed_achievement_rl.setAnimationCacheEnabled(false);
        // Chooses which info panel is shown. For example, index 3 hides the tip panel and fills
        // the grid with one cell per course id, while index 5 hides the grid and shows the tip
        // text.
        if (achievementIndex<=4) {
            dialog_achievement_completed_info_rl2.setVisibility(View.INVISIBLE);

            dialog_achievement_completed_info_rl1_gv.setAdapter(new CourseFinishedAdapter());

        } else {
            dialog_achievement_completed_info_rl1.setVisibility(View.INVISIBLE);
            // A null tip is replaced with an empty string, so the tip view shows nothing.
            if(achievement_tip==null){
                achievement_tip="";
            }
            dialog_achievement_completed_info_rl2_tip.setText(achievement_tip);
        }
        ImageUtils.changeViewColor(context, dialog_achievement_completed_jiangzhuang_achievement_icon_bg, R.drawable.fragment_info_checkbox_normal, achievement_icon_bg_color);
        // The board takes the achievement's board colour, given without its leading '#'.
        dialog_completed_achievement_rl_board_rl_board.setBackgroundColor(Color.parseColor("#" + achievement_board_color));
        dialog_achievement_completed_jiangzhuang_achievement_icon.setImageResource(achievement_icon_id);
        dialog_completed_achievement_task_name.setText(achievement_course);
        dialog_completed_achievement_achievement_name.setText(achievement_name);

        // A tap anywhere on the root layout closes the dialog, and that runs the dismiss listener
        // below.
        dialog_completed_achievement_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DialogCompletedAchievement.this.dismiss();
            }
        });
        // Stops the sound that show() started. For indices 6 to 8 whose flag is still false, it
        // opens the reward dialog, so closing this dialog in any way leads to the reward.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SoundUtil.getInstance().stopSound(R.raw.sound_achievement_completed);

                if(achievementIndex>=6&&achievementIndex<=8&&!SystemSettingHelper.getHasShowAchievementGift(context,achievementIndex)){
                    DialogAchievementReward dialog1=new DialogAchievementReward(context,achievementIndex);
                    dialog1.show();
                }

            }
        });

        // Must run after the root layout is bound, because the button is added into it.
        addShareButton();

    }
    /**
     * Sizes the share button as if for a 1080-pixel-wide design, scaled to the real screen width
     * with integer division. On a 720-pixel screen it is 200*720/1080 = 133 wide and 335*720/1080
     * = 223 high, and its right margin is -135*720/1080 = -90. That negative margin pushes the
     * button partly past the layout's right edge.
     */
    private void addShareButton(){
        share = new ImageView(context);
        share.setBackgroundResource(R.drawable.achievement_share);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        shareWidth=w_screen*200/1080;
        shareHeight=w_screen*335/1080;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                shareWidth,
                shareHeight
        );
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);//分享按钮靠父布局右侧对齐
        lp.setMargins(lp.leftMargin,
                lp.topMargin,
                w_screen*-135/1080,
                lp.bottomMargin
        );
        dialog_completed_achievement_rl.addView(share,lp);
        // A zero-duration animator sets the rotation to 45 degrees at once. With the pivot at
        // bottom centre, the button leans from its base, and rotateHandler later swings it about
        // the same point.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(share, "rotation", 0f,45f);
        share.setPivotX(shareWidth/2);
        share.setPivotY(shareHeight);
        animator1.setDuration(0);
        animator1.setRepeatCount(0);
        animator1.start();
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                // Only a logged-in, non-anonymous user can share; the share sends an analytics
                // event and passes the user id, childName and index. childName stays empty until
                // the child query in show() finds a nickname. Anyone else gets a login prompt
                // whose callback does nothing.
                if(AVUser.getCurrentUser()!=null&&!AVUser.getCurrentUser().isAnonymous()){

                    String userId=AVUser.getCurrentUser().getObjectId();
                    MobclickAgent.onEvent(context, "achievement_share");
                    ShareCenter.getShareCenter().shareAchievementByIndex(context,userId,childName,achievementIndex);

                }else{
                    UnLoginDialog unLoginDialog=new UnLoginDialog(context, new UnLoginDialog.UnLoginCallBack() {
                        @Override
                        public void done() {

                        }
                    });
                    unLoginDialog.show();
                }
            }
        });
    }


    @Override
    public void show() {
        // Must come first: on the first call, Dialog.show() triggers onCreate, which binds every
        // view used below.
        super.show();
        // Sets the window size after the window is shown, so the dialog covers the whole display.
        windowDeplay();

        // Builds the stamp animation: it fades in and shrinks from four times its size to normal
        // about its own centre over 350 ms. With the offset set below, it runs from 1050 ms to
        // 1400 ms.
        Animation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(350);
        alpha.setRepeatCount(0);
        Animation scale = new ScaleAnimation(4, 1.0f, 4, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(350);
        scale.setRepeatCount(0);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(alpha);
        set.addAnimation(scale);
        dialog_achievement_completed_jiangzhuang_zhang_iv.setAnimation(set);
        set.setStartOffset(1050);
        // 向上移动
        Animation translate1 = new TranslateAnimation(0, 0, 0, -30);
        translate1.setDuration(100);
        translate1.setRepeatCount(0);
        translate1.setStartOffset(1400);
        // 向下移动
        Animation translate2 = new TranslateAnimation(0, 0, 0, 30);
        translate2.setDuration(100);
        translate2.setRepeatCount(0);
        translate2.setStartOffset(1500);
        // 组合动画
        AnimationSet shake = new AnimationSet(true);
        shake.addAnimation(translate1);
        shake.addAnimation(translate2);
        // The board's two 100 ms moves start at 1400 ms and 1500 ms, right as the stamp finishes
        // landing.
        dialog_completed_achievement_rl_board_rl.setAnimation(shake);
        shake.startNow();
        // 1400 ms is the stamp's 1050 ms offset plus its 350 ms length. The light starts spinning
        // and the share button swings just as the stamp lands.
        rotateHandler.sendEmptyMessageDelayed(0, 1400);

        // The dismiss listener stops this sound, whichever way the dialog closes.
        SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed);

        //get User information( avatar ,name ) current select child
        AVUser user = AVUser.getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            // The query is asynchronous, and only the first child returned is used. If there is an
            // error or the list is empty, the head image and name keep whatever the layout gave
            // them.
            UserService.getUserChild(user, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> list, AVException e) {
                    if (e == null && list.size() > 0) {
                        AVChild child = list.get(0);

                        // The avatar URL is loaded through BitmapUtils with memory and disk
                        // caching, and the default child image shows while it loads. The border is
                        // added only when an avatar exists.
                        if (child.getAVFile("head") != null) {
                            //有头像
                            String imagePath = child.getAVFile("head").getUrl();
                            BitmapUtils bitmapUtils = new BitmapUtils(context);
                            bitmapUtils.configMemoryCacheEnabled(true);
                            bitmapUtils.configDiskCacheEnabled(true);
                            bitmapUtils.configDefaultLoadingImage(R.drawable.user_image_default_child);
                            bitmapUtils.display(dialog_achievement_completed_jiangzhuang_head, imagePath);
                            //添加边框
                            dialog_achievement_completed_jiangzhuang_head.setmBorderThickness(4);
                        }

                        // A missing or empty nickname shows a fixed placeholder and leaves
                        // childName empty for sharing. Only a real nickname is stored.
                        if (child.getString("nickname") == null || child.getString("nickname").length() == 0) {
                            dialog_achievement_completed_jiangzhuang_name.setText("宝宝");
                        } else {
                            dialog_achievement_completed_jiangzhuang_name.setText(child.getString("nickname"));
                            childName=child.getString("nickname");
                        }
                    }
                }
            });
        }else{
            // For a guest, the head shows the default image and a login prompt. Tapping it opens
            // the login screen and closes the dialog. The cast means the dialog's context must be
            // an Activity.
            dialog_achievement_completed_jiangzhuang_head.setImageResource(R.drawable.user_image_default_child);
            dialog_achievement_completed_jiangzhuang_name.setText("点击登录");
            dialog_achievement_completed_jiangzhuang_head.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    EntryLoginActivity.goLoginActivity((Activity)context);
                    DialogCompletedAchievement.this.dismiss();
                }
            });

        }


    }

    /**
     * Copies the display's width and height in pixels into the window attributes, so the dialog
     * fills the screen rather than wrapping its content.
     */
    private void windowDeplay() {
        float screenWidth=display.getWidth();
        float screenHeight=display.getHeight();
        window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) screenWidth;
        lp.height = (int) screenHeight;
        window.setAttributes(lp);
    }


    /**
     * Feeds the course grid one cell per entry in course_ids. Both the item and the id are just
     * the position.
     */
    class CourseFinishedAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return course_ids.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given. Otherwise it inflates the item layout
            // without a parent.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_achievement_completed_info_rl1_gv_item, null);
            }
            ImageView iv=(ImageView)convertView.findViewById(R.id.dialog_achievement_completed_info_rl1_gv_item_icon);
            AssetManager asm = context.getAssets();
            InputStream is = null;
            // Each course id is opened as a path in the app's assets. The decoded image is then
            // drawn with rounded corners and an outline by PhotoUtils. This decoding is done again
            // every time a cell is bound.
            try {
                is = asm.open(course_ids.get(position));
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            iv.setImageBitmap(PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffd800"),10));
            return convertView;
        }
    }
}
