/*
 * Shows a full-screen landscape achievements page with two horizontal RecyclerViews: one of
 * medals, each simply earned or not, and one of trophies, each with a fill fraction. initView
 * reads medal state from AchievementLCDBControl. It reads trophy progress from
 * AchievementDBControl counts, or from ChildUnitDBControl unit completion, with LCDB completion
 * overriding the fraction. It then rebuilds both adapters, sends item clicks to completed or
 * not-completed dialogs, and draws two star meters from the user's relation list and landingDays.
 * onCreate and onResume both run it, so the page refreshes after returning from another screen. A
 * rounded child photo read from a temp file is shared with the adapters as the avatar.
 * toProgressBitmap and toHorizontalProgressBitmap clip an image to a fraction of its height or
 * width to draw progress.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.InviteFriendActivity_qr;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns the two lists, their state lists and the star meters; every view field below
 * is filled by ViewUtils.inject in onCreate and is null before that call.
 */
public class AchievementActivityL_new extends BaseActivity {

    @ViewInject(R.id.achievement_new_lv1)
    private RecyclerView achievement_new_lv1;

    @ViewInject(R.id.achievement_new_lv2)
    private RecyclerView achievement_new_lv2;

    @ViewInject(R.id.achievement_new_rqbp_rl)
    private PercentRelativeLayout achievement_new_rqbp_rl;

    @ViewInject(R.id.achievement_new_czyh_rl)
    private PercentRelativeLayout achievement_new_czyh_rl;

    @ViewInject(R.id.achievement_new_rqbp_txt)
    private TextView achievement_new_rqbp_txt;

    @ViewInject(R.id.achievement_new_rqbp_star)
    private ImageView achievement_new_rqbp_star;

    @ViewInject(R.id.achievement_new_czyh_txt)
    private TextView achievement_new_czyh_txt;

    @ViewInject(R.id.achievement_new_czyh_star)
    private ImageView achievement_new_czyh_star;

    @ViewInject(R.id.achievement_new_back_btn)
    private Button achievement_new_back_btn;

    @ViewInject(R.id.achievement_new_title)
    private TextView achievement_new_title;

    /**
     * Avatar drawable built from the saved child photo; it stays null until that file exists and
     * decodes, and adapters receive it at construction, so it must be set before initView builds
     * them.
     */
    private BitmapDrawable mHeadBD = null;

    private JiangZhuangAdapterNew jiangZhuangAdapter;
    private JiangBeiAdapterNew jiangBeiAdapter;

    /**
     * True only when a current user exists and is not anonymous; initView recomputes it on every
     * call before the adapters are created.
     */
    boolean isLogin = false;
    /**
     * One flag per medal slot, in the order of JIANGZHUANG_ACHIEVEMENT_POS; the list object is
     * reused and cleared on each initView, and the click listener reads it by adapter position.
     */
    List<Boolean> achievementGetState;
    /**
     * One fraction per trophy slot, in the order of JIANGBEI_ACHIEVEMENT_POS; a value of 1.0 or
     * more is treated as completed by the click listener.
     */
    private List<Float> achievementProgressState;
    /**
     * For medal positions 0 to 4, a list of {level, unit} pairs; the not-completed dialog for
     * positions 0 to 3 turns each pair into a course icon and a done flag.
     */
    List<ArrayList<int[]>> coursesIndexs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debug.e("11111");
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Debug.e("22222");
        //设置为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Debug.e("33333");
        // The layout must be set before ViewUtils.inject, otherwise the annotated ids cannot be
        // found in the view tree.
        setContentView(R.layout.activity_achievement_l_new);
        Debug.e("44444");
        // Fills every @ViewInject field and binds the @OnClick method; nothing below may touch
        // those fields before this line.
        ViewUtils.inject(this);
        Debug.e("55555");


        // Any failure while reading or rounding the photo is swallowed, leaving mHeadBD unchanged,
        // so the adapters fall back to the default child image.
        try {
            String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
            if (ImageUtils.isFileExists(savepath)) {
                // The photo is requested as a 300 by 300 thumbnail, then given rounded corners
                // with a fixed outline color and a line width of zero.
                Bitmap mBitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                mBitmap = PhotoUtils.toRoundCornerwithLine(mBitmap, Color.parseColor("#ffc600"), 0);
                BitmapDrawable mBD = new BitmapDrawable(getResources(), mBitmap);
                mHeadBD = mBD;
            }
        } catch (Exception e) {

        }


        // Pairs are {level, unit}; for example the first pair of the first list, {6,1}, later
        // becomes the icon path group6_1.png and a lookup of level 6, unit 1.
        coursesIndexs=new ArrayList<>();
        ArrayList<int[]> coursesIndex_temp1=new ArrayList<>();
        coursesIndex_temp1.add(new int[]{6,1});
        coursesIndex_temp1.add(new int[]{3,4});
        coursesIndex_temp1.add(new int[]{1,2});
        coursesIndex_temp1.add(new int[]{2,3});
        coursesIndex_temp1.add(new int[]{6,2});
        coursesIndexs.add(coursesIndex_temp1);

        ArrayList<int[]> coursesIndex_temp2=new ArrayList<>();
        coursesIndex_temp2.add(new int[]{1,4});
        coursesIndex_temp2.add(new int[]{4,1});
        coursesIndex_temp2.add(new int[]{5,2});
        coursesIndex_temp2.add(new int[]{6,3});
        coursesIndexs.add(coursesIndex_temp2);

        ArrayList<int[]> coursesIndex_temp3=new ArrayList<>();
        coursesIndex_temp3.add(new int[]{1,1});
        coursesIndexs.add(coursesIndex_temp3);

        ArrayList<int[]> coursesIndex_temp4=new ArrayList<>();
        coursesIndex_temp4.add(new int[]{2,2});
        coursesIndex_temp4.add(new int[]{3,2});
        coursesIndexs.add(coursesIndex_temp4);

        ArrayList<int[]> coursesIndex_temp5=new ArrayList<>();
        // Adds all 36 combinations of level 1 to 6 and unit 1 to 6, in level-major order ({1,1},
        // {1,2} … {6,6}).
        for(int i=1;i<=6;i++){
            for(int j=1;j<=6;j++){
                coursesIndex_temp5.add(new int[]{i,j});
            }
        }
        coursesIndexs.add(coursesIndex_temp5);





        Debug.e("66666");
        // Each RecyclerView gets its own horizontal LinearLayoutManager, because one layout
        // manager cannot be attached to two RecyclerViews.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        achievement_new_lv1.setLayoutManager(llm);

        LinearLayoutManager llm1 = new LinearLayoutManager(this);
        llm1.setOrientation(LinearLayoutManager.HORIZONTAL);
        achievement_new_lv2.setLayoutManager(llm1);


        // initView runs here and again in onResume, so a fresh launch builds the lists and star
        // meters twice.
        initView();
        Debug.e("77777");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The photo is read again on every resume so a picture changed on another screen shows up;
        // if the file is gone, the previous mHeadBD is kept.
        try {
            String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
            if (ImageUtils.isFileExists(savepath)) {
                Bitmap mBitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
                mBitmap = PhotoUtils.toRoundCornerwithLine(mBitmap, Color.parseColor("#ffc600"), 0);
                BitmapDrawable mBD = new BitmapDrawable(getResources(), mBitmap);
                mHeadBD = mBD;
            }
        } catch (Exception e) {

        }


        // Clears the share center's sharing flag whenever this page comes back to the front.
        ShareCenter.getShareCenter().setIsSharing(false);

        // Rebuilds both lists and meters from the current database and user state.
        initView();
        // Page tracking starts here and is closed by the matching onPageEnd in onPause.
        MobclickAgent.onPageStart("成就");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成就");
        MobclickAgent.onPause(this);
    }


    /**
     * Recomputes login state, both achievement state lists, both adapters and both star meters;
     * two parts finish later in async callbacks, the title and the invite star.
     */
    private void initView() {
        //更新标题
        AVUser mAVUser = AVUser.getCurrentUser();
        if (mAVUser != null && !mAVUser.isAnonymous()) {
            isLogin = true;

            // Asynchronous: the title changes only when the query succeeds with at least one
            // child, and only the first child's nickname is used; on failure the title keeps its
            // layout text.
            UserService.getUserChild(mAVUser, new FindCallback<AVChild>() {
                @Override
                public void done(List<AVChild> avObjects, AVException e) {
                    if (e == null) {
                        if (avObjects != null && avObjects.size() > 0) {
                            AVChild mAVChild = (AVChild) avObjects.get(0);
                            String nickname = mAVChild.getString("nickname");
                            // A missing nickname falls back to a fixed default name, so the title
                            // is always set once a child record exists.
                            if (nickname == null) {
                                nickname = "宝贝";
                            }
                            achievement_new_title.setText(nickname + "的成就");
                        }
                    }
                }
            });
        } else {
            isLogin = false;
        }

        //加载奖牌与奖杯成就
        AchievementLCDBControl mAchievementLCDBControl = AchievementLCDBControl.getInstanc();

        //1、加载奖牌成就状态
        if (achievementGetState == null) {
            achievementGetState = new ArrayList<>();
        } else {
            achievementGetState.clear();
        }
        int mCurrentPos = 0;
        // Maps medal position i to a 1-based LCDB index: positions 0 to 4 read records 1 to 5, and
        // later positions skip ahead, e.g. i=5 gives mCurrentPos 10 and reads record 11. A missing
        // record or isComplete of 0 counts as not earned.
        for (int i = 0; i < AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS.length; i++) {
            mCurrentPos = i;
            //第4项以后的奖牌在LCDB中的索引向后偏移5
            if (mCurrentPos > 4) {
                mCurrentPos += 5;
            }

            AchievementLCDBModel mAchievementLCDBModel = mAchievementLCDBControl.findAchievementByIndex(mCurrentPos + 1);
            if (mAchievementLCDBModel != null && mAchievementLCDBModel.getIsComplete() != 0) {
                achievementGetState.add(true);
                Debug.e(i + ":true");
            } else {
                achievementGetState.add(false);
                Debug.e(i + ":false");
            }
        }


        // Both branches build a new adapter, so every call replaces the old one with an adapter
        // holding the current login flag, avatar and state list.
        if (jiangZhuangAdapter == null) {
            jiangZhuangAdapter = new JiangZhuangAdapterNew(this, this, mHeadBD, isLogin, achievementGetState);
            achievement_new_lv1.setAdapter(jiangZhuangAdapter);
        } else {
            jiangZhuangAdapter = new JiangZhuangAdapterNew(this, this, mHeadBD, isLogin, achievementGetState);
            achievement_new_lv1.setAdapter(jiangZhuangAdapter);
        }


        // The listener is attached after the adapter is set and reads achievementGetState live, so
        // a click always sees the state from the latest initView.
        jiangZhuangAdapter.setOnItemClickLitener(new JiangZhuangAdapterNew.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // An earned medal opens the completed dialog, placed using the tapped item's x,
                // the list's y and the item width.
                if (achievementGetState.get(position)) {
                    DialogCompletedJiangZhuang mDialogCompletedJiangZhuang = new DialogCompletedJiangZhuang(AchievementActivityL_new.this,
                            position, view.getX(), achievement_new_lv1.getY(), view.getWidth());
                    mDialogCompletedJiangZhuang.show();

                } else {

                    // Positions 0 to 3 show course progress: each {level, unit} pair becomes an
                    // icon asset path and a done flag that is true when at least 7 items of that
                    // unit are complete, e.g. position 1's pair {4,1} becomes group4_1.png.
                    if(position<=3){

                        ChildUnitDBControl mChildUnitDBControl=ChildUnitDBControl.getInstanc();
                        ArrayList<Boolean> completeStates=new ArrayList<>();
                        ArrayList<String> icons_name=new ArrayList<>();
                        ArrayList<int[]> coursesIndex=coursesIndexs.get(position);
                        for(int i=0;i<coursesIndex.size();i++){
                            icons_name.add("app/course/icon/group"+coursesIndex.get(i)[0]+"_"+coursesIndex.get(i)[1]+".png");
                            int completeNum=mChildUnitDBControl.getCompleteNumByLevelAndUnit(coursesIndex.get(i)[0],coursesIndex.get(i)[1]);
                            if(completeNum>=7){
                                completeStates.add(true);
                            }else{
                                completeStates.add(false);
                            }
                        }
                        Debug.e("未完成"+position,"icons_name:"+icons_name.toString()+"completeStates:"+completeStates.toString());

                        // In this branch the dialog gets icons and done flags and null for the
                        // info text and progress string; the else branch passes the opposite.
                        DialogAchievementNotCompleted mDialogAchievementNotCompleted = new DialogAchievementNotCompleted(AchievementActivityL_new.this,
                                position, icons_name, completeStates,
                                null,
                                null);
                        mDialogAchievementNotCompleted.show();
                    }else{
                        // Position 4 maps to 4 and later positions add 5, matching the LCDB skip
                        // above: e.g. position 5 gives position_r 10, reads record 11 and shows
                        // achievementInfos[10] with target achievementTimess[10].
                        int position_r=0;
                        if(position==4){
                            position_r=position;
                        }else{
                            position_r=position+5;
                        }
                        AchievementDBControl mAchievementDBControl = AchievementDBControl.getInstanc();
                        AchievementDBModel mAchievementDBModel = mAchievementDBControl.findAchievementByIndex(position_r + 1);
                        int completeNum = 0;
                        // A missing record shows as zero progress instead of failing.
                        if (mAchievementDBModel == null) {
                            completeNum = 0;
                        } else {
                            completeNum = mAchievementDBModel.getIsAchievementCompletedNum();
                        }
                        Debug.e("position_r=" + position_r + " completeNum=" + completeNum);

                        new DialogAchievementNotCompleted(AchievementActivityL_new.this, position_r + 1,
                                null,
                                null,
                                AchievementConstant.achievementInfos[position_r], "当前进度：" + completeNum + "/" + AchievementConstant.achievementTimess[position_r]
                        ).show();
                    }
                }
            }
        });


        //2、加载奖杯成就状态
        if (achievementProgressState == null) {
            achievementProgressState = new ArrayList<>();
        } else {
            achievementProgressState.clear();
        }
        // Trophy position i maps to index i+6, and index 7 reads record 5 instead of 7: i=0 reads
        // record 6, i=1 reads record 5, i=4 is index 10.
        for (int i = 0; i < AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS.length; i++) {
            float mProgress = 0.0f;

            int index = i;
            //奖杯成就的索引从6开始
            index += 6;
            AchievementDBControl mAchievementDBControl = AchievementDBControl.getInstanc();
            AchievementDBModel mAchievementDBModel = mAchievementDBControl.findAchievementByIndex(index == 7 ? 5 : index);
            int completeNum = 0;
            if (mAchievementDBModel == null) {
                completeNum = 0;
            } else {
                completeNum = mAchievementDBModel.getIsAchievementCompletedNum();
            }

            //第10项成就由UnitDB统计已完成的单元数
            if (index == 10) {
                completeNum = 0;
                ChildUnitDBControl mChildUnitDBControl = ChildUnitDBControl.getInstanc();
                for (int k = 0; k < 6; k++) {
                    for (int j = 0; j < 6; j++) {
                        int completeNum_temp = mChildUnitDBControl.getCompleteNumByLevelAndUnit(k + 1, j + 1);
                        if (completeNum_temp >= 7) {
                            completeNum++;
                        }
                    }
                }
            }

            // Progress is the count over the target at index-1; e.g. 3 done of a target of 6 gives
            // 0.5.
            mProgress = completeNum * 1.0f / AchievementConstant.achievementTimess[index - 1] * 1.0f;
            Debug.e("completeNum=" + completeNum + " AchievementConstant.achievementTimess[index]=" + AchievementConstant.achievementTimess[index]);
            Debug.e("progress=" + mProgress);

            // A completed LCDB record at the same index forces 1.0, whatever the count says, so
            // the trophy draws full and opens the completed dialog.
            AchievementLCDBModel mAchievementLCDBModel = mAchievementLCDBControl.findAchievementByIndex(index);
            if (mAchievementLCDBModel != null && mAchievementLCDBModel.getIsComplete() != 0) {
                achievementProgressState.add(1.0f);
            } else {
                achievementProgressState.add(mProgress);
            }
        }

        // As with the medals, both branches create a fresh adapter with the current progress list.
        if (jiangBeiAdapter == null) {
            jiangBeiAdapter = new JiangBeiAdapterNew(this, mHeadBD, isLogin, achievementProgressState);
            achievement_new_lv2.setAdapter(jiangBeiAdapter);
        } else {
            jiangBeiAdapter = new JiangBeiAdapterNew(this, mHeadBD, isLogin, achievementProgressState);
            achievement_new_lv2.setAdapter(jiangBeiAdapter);
        }

        // The trophy adapter takes the medal adapter's listener interface type, so one interface
        // serves both lists.
        jiangBeiAdapter.setOnItemClickLitener(new JiangZhuangAdapterNew.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                // A fraction of 1.0 or more, either forced by LCDB or reached by the count, counts
                // as completed.
                if (achievementProgressState.get(position) >= 1.0f) {
                    Debug.e("111111111111");
                    DialogCompletedJiangBei mDialogCompletedJiangZhuang = new DialogCompletedJiangBei(AchievementActivityL_new.this,
                            position, view.getX(), achievement_new_lv2.getY(),
                            view.getWidth());

                    mDialogCompletedJiangZhuang.show();

                    Debug.e("2222222222222");
                } else {
                    // Repeats the loading loop's mapping (index 7 reads record 5, index 10 counts
                    // units), so the dialog's count matches the drawn fill; the dialog id is
                    // position_r+1 and the text uses entry position_r-1.
                    int completeNum = 0;
                    int position_r = position;
                    position_r = position + 6;
                    AchievementDBControl mAchievementDBControl = AchievementDBControl.getInstanc();
                    AchievementDBModel mAchievementDBModel = mAchievementDBControl.findAchievementByIndex(position_r == 7 ? 5 : position_r);
                    if (mAchievementDBModel == null) {
                        completeNum = 0;
                    } else {
                        completeNum = mAchievementDBModel.getIsAchievementCompletedNum();
                    }

                    //第10项成就由UnitDB统计已完成的单元数
                    if (position_r == 10) {
                        completeNum = 0;
                        ChildUnitDBControl mChildUnitDBControl = ChildUnitDBControl.getInstanc();
                        for (int i = 0; i < 6; i++) {
                            for (int j = 0; j < 6; j++) {
                                int completeNum_temp = mChildUnitDBControl.getCompleteNumByLevelAndUnit(i + 1, j + 1);
                                if (completeNum_temp >= 7) {
                                    completeNum++;
                                    Debug.e("level=" + (i + 1) + " unit=" + (j + 1) + " 完成");
                                }
                            }
                        }
                    }

                    DialogAchievementNotCompleted mDialogAchievementNotCompleted = new DialogAchievementNotCompleted(
                            AchievementActivityL_new.this,
                            position_r + 1,
                            null, null,
                            AchievementConstant.achievementInfos[position_r - 1],
                            "当前进度：" + completeNum + "/" + AchievementConstant.achievementTimess[position_r - 1]);

                    mDialogAchievementNotCompleted.show();
                }
            }
        });


        //先将两颗星的进度置为0
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.achievementnew_star);
        // Both stars are cleared before the async relation query returns, so no value from an
        // earlier call stays on screen while it runs.
        achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0.0f));
        achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0.0f));

        if (isLogin) {
            // Asynchronous: counts related users whose plaform equals a fixed invite-registration
            // string and whose coinnumber is not 50; any error shows 0 and an empty star.
            UserService.getRelationUser(mAVUser, new FindCallback<AVUser>() {
                @Override
                public void done(List<AVUser> list, AVException e) {
                    if (e == null && list.size() > 0) {
                        int coin_number = 0;
                        int num_success = 0;
                        String plaform = null;
                        for (int i = 0; i < list.size(); i++) {
                            coin_number = list.get(i).getInt("coinnumber");
                            plaform = list.get(i).getString("plaform");
                            if (plaform != null &&
                                    plaform.equals("web邀请注册") && coin_number != 50) {
                                num_success++;
                            }
                        }
                        achievement_new_rqbp_txt.setText("" + num_success);
                        // Above 30 the star is full; otherwise the fill is count/30 with a floor
                        // of 5, so 0 invites still draws 5/30 ≈ 0.17 and 12 draws 0.4. The text
                        // above already shows the unfloored count.
                        if(num_success>30){
                            achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 1.0f));
                        }else{
                            if(num_success<5){
                                num_success=5;
                            }
                            achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, num_success*1.0f/30.0f));
                        }
                    } else {
                        achievement_new_rqbp_txt.setText("0");
                        achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0.0f));
                    }
                }
            });

            int landingDays = 0;
            // landingDays comes from the user object; any value up to 301 goes through
            // getProgress, so 301 itself draws 94 to 98 percent and only 302 or more draws a full
            // star.
            landingDays = mAVUser.getInt("landingDays");
            achievement_new_czyh_txt.setText("" + landingDays);

            if (landingDays > 301) {
                achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 1.0f));
            } else {
                achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, getProgress(landingDays) * 1.0f / 100.0f));
            }
        } else {

            // Logged-out users see zeros and empty stars on both meters.
            achievement_new_rqbp_txt.setText("0");
            achievement_new_czyh_txt.setText("0");
            achievement_new_rqbp_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0.0f));
            achievement_new_czyh_star.setImageBitmap(toHorizontalProgressBitmap(bitmap, 0.0f));
        }

    }

    /**
     * Maps landing days to a percent by fixed bands, then subtracts a random 1 to 5; e.g. 15 days
     * is in the 11 to 20 band, so 50 minus 1..5 gives 45 to 49. Zero or negative days land in the
     * lowest band, so results range from 20 to 98.
     */
    private int getProgress(int landingDays) {
        int mProgress = 0;
        //随机减去1~5,使进度略有浮动
        int rad = 1 + new Random().nextInt(5) % 5;

        if (landingDays <= 1) {
            mProgress = 25;
        } else if (landingDays >= 2 && landingDays <= 3) {
            mProgress = 30;
        } else if (landingDays >= 4 && landingDays <= 6) {
            mProgress = 35;
        } else if (landingDays >= 7 && landingDays <= 10) {
            mProgress = 40;
        } else if (landingDays >= 11 && landingDays <= 20) {
            mProgress = 50;
        } else if (landingDays >= 21 && landingDays <= 40) {
            mProgress = 60;
        } else if (landingDays >= 41 && landingDays <= 50) {
            mProgress = 70;
        } else if (landingDays >= 51 && landingDays <= 80) {
            mProgress = 80;
        } else if (landingDays >= 81 && landingDays <= 100) {
            mProgress = 85;
        } else if (landingDays >= 101 && landingDays <= 200) {
            mProgress = 90;
        } else if (landingDays >= 201 && landingDays <= 300) {
            mProgress = 95;
        } else if (landingDays >= 301) {
            mProgress = 99;
        }

        return mProgress - rad;
    }

    /**
     * True while a delayed login redirect is pending, so the other tile does not open a second
     * login screen in the meantime.
     */
    private boolean isSkipping = false;

    /**
     * Bound by xUtils to the back button and the two meter tiles; each branch compares the clicked
     * view against the injected fields.
     */
    @OnClick({R.id.achievement_new_back_btn, R.id.achievement_new_rqbp_rl, R.id.achievement_new_czyh_rl})
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        if (v == achievement_new_back_btn) {
            finish();
        } else if (v == achievement_new_rqbp_rl) {
            // A logged-in user gets an analytics event tagged with this page's name, then the
            // invite screen.
            AVUser mAVUser = AVUser.getCurrentUser();
            if (mAVUser != null && !mAVUser.isAnonymous()) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("openClassName", "成就");
                MobclickAgent.onEvent(AchievementActivityL_new.this, "invite_location", map);
                Intent intent = new Intent(this, InviteFriendActivity_qr.class);
                startActivity(intent);
            } else {
                // Logged-out users get a long toast, then a redirect to login 1500 ms later; the
                // task runs on the Timer's own thread, not the main thread, and clears isSkipping
                // just before redirecting.
                isSkipping = true;
                Toast mToast = Toast.makeText(AchievementActivityL_new.this, "为确保邀请奖励顺利发放，请您注册/登录。", Toast.LENGTH_LONG);
                // The toast is shown through the analytics agent's showToast wrapper.
                if (mToast instanceof Toast) {
                    VdsAgent.showToast((Toast) mToast);
                } else {
                    mToast.show();
                }

                //1.5秒后跳转
                TimerTask mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        isSkipping = false;
                        EntryLoginActivity.goLoginActivity(AchievementActivityL_new.this);

                    }
                };
                new Timer().schedule(mTimerTask, 1500);
            }
        } else if (v == achievement_new_czyh_rl) {
            AVUser mAVUser = AVUser.getCurrentUser();
            if (mAVUser != null && !mAVUser.isAnonymous()) {
                Intent intent = new Intent(this, Achievement_CZYH.class);
                startActivity(intent);
            } else {
                // Skips the login redirect while the invite tile's delayed redirect is still
                // pending, so only one login screen opens.
                if (!isSkipping) {
                    EntryLoginActivity.goLoginActivity(AchievementActivityL_new.this);
                }
            }
        }
    }


    /**
     * evenbus消息处理
     *
     * @param event
     */
    public void onEventMainThread(NoneEvent event) {

    }


    /**
     * BaseAdapter for the medal slots; the count comes from the position table, so the state list
     * must have at least that many entries or getView fails on lookup.
     */
    public class JiangZhuangAdapter extends BaseAdapter {

        private List<Boolean> achievementGetState;
        private boolean isLogin;

        /**
         * The no-argument constructor is private, so callers must supply the login flag and the
         * state list.
         */
        private JiangZhuangAdapter() {
        }

        public JiangZhuangAdapter(boolean isLogin, List<Boolean> achievementGetState) {
            this.achievementGetState = achievementGetState;
            this.isLogin = isLogin;
        }

        @Override
        public int getCount() {
            return AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JiangZhuangViewHolder mViewHolder;
            // Holder pattern: the item layout is inflated once and its views are cached in the
            // tag, then reused when convertView is recycled.
            if (convertView == null) {
                mViewHolder = new JiangZhuangViewHolder();
                convertView = LayoutInflater.from(AchievementActivityL_new.this).inflate(R.layout.achievement_new_jiangzhuang_item, null);
                mViewHolder.achievement_new_jiangzhuang_item_jiangzhuang = (ImageView) convertView.findViewById(R.id.achievement_new_jiangzhuang_item_jiangzhuang);
                mViewHolder.achievement_new_jiangzhuang_item_rl = (RelativeLayout) convertView.findViewById(R.id.achievement_new_jiangzhuang_item_rl);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (JiangZhuangViewHolder) convertView.getTag();
            }

            // A new avatar view is built on each call and added to the item's RelativeLayout at
            // the slot's position; the logged-out case, and a missing photo, both use the default
            // child image.
            ImageView achievement_new_jiangzhuang_item_head = new ImageView(AchievementActivityL_new.this);
            if (!isLogin) {
                achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
            } else {
                if (mHeadBD != null) {
                    achievement_new_jiangzhuang_item_head.setBackground(mHeadBD);
                } else {
                    achievement_new_jiangzhuang_item_head.setBackgroundResource(R.drawable.user_image_default_child);
                }
            }
            // Earned slots decode the _S image and others the _G image, both indexed by the same
            // position.
            if (achievementGetState.get(position)) {
                mViewHolder.achievement_new_jiangzhuang_item_jiangzhuang.setImageBitmap(BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGZHUANG_S[position]));
            } else {
                mViewHolder.achievement_new_jiangzhuang_item_jiangzhuang.setImageBitmap(BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGZHUANG_G[position]));
            }


            //设置相对布局的基本范围
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.achievement_new_lv1_item_w, typedValue, true);
            // The avatar side is width·240/1526, e.g. 240 px when the dimension is 1526 px, and
            // both margins are fractions of that same width.
            float width = getResources().getDimension(R.dimen.achievement_new_lv1_item_w);

            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * 240.0f / 1526.0f), (int) (width * 240.0f / 1526.0f));
            layoutParams.leftMargin = (int) (AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_left() * width);
            layoutParams.bottomMargin = (int) (AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position].getPercent_bottom() * width);
            // Anchoring to the parent's left and bottom makes leftMargin and bottomMargin measure
            // from the item's bottom-left corner.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            achievement_new_jiangzhuang_item_head.setLayoutParams(layoutParams);

            mViewHolder.achievement_new_jiangzhuang_item_rl.addView(achievement_new_jiangzhuang_item_head);


            return convertView;
        }
    }

    static class JiangZhuangViewHolder {
        RelativeLayout achievement_new_jiangzhuang_item_rl;
        ImageView achievement_new_jiangzhuang_item_jiangzhuang;
    }

    /**
     * BaseAdapter for the trophy slots with the same holder and avatar layout as the medal
     * adapter; both constructors are private, so it is built only from this activity's own code.
     */
    public class JiangBeiAdapter extends BaseAdapter {
        private boolean isLogin;
        private List<Float> achievementProgressState;

        private JiangBeiAdapter() {
        }

        private JiangBeiAdapter(boolean isLogin, List<Float> achievementProgressState) {
            this.isLogin = isLogin;
            this.achievementProgressState = achievementProgressState;
        }

        @Override
        public int getCount() {
            return AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JiangBeiViewHolder mViewHolder;
            if (convertView == null) {
                mViewHolder = new JiangBeiViewHolder();
                convertView = LayoutInflater.from(AchievementActivityL_new.this).inflate(R.layout.achievement_new_jiangbei_item, null);
                mViewHolder.achievement_new_jiangbei_item_rl = (RelativeLayout) convertView.findViewById(R.id.achievement_new_jiangbei_item_rl);
                mViewHolder.achievement_new_jiangbei_item_jiangbei_g = (ImageView) convertView.findViewById(R.id.achievement_new_jiangbei_item_jiangbei_g);
                mViewHolder.achievement_new_jiangbei_item_jiangbei = (ImageView) convertView.findViewById(R.id.achievement_new_jiangbei_item_jiangbei);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (JiangBeiViewHolder) convertView.getTag();
            }

            ImageView achievement_new_jiangbei_item_head = new ImageView(AchievementActivityL_new.this);
            if (!isLogin) {
                achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
            } else {
                if (mHeadBD != null) {
                    achievement_new_jiangbei_item_head.setBackground(mHeadBD);
                } else {
                    achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
                }
            }

            // The grey trophy is the background and the colored trophy, clipped to the slot's
            // progress, is the foreground, so the unfilled part shows grey.
            mViewHolder.achievement_new_jiangbei_item_jiangbei_g.setBackgroundResource(AchievementConstant_new.Achievement_new_JIANGBEI_G[position]);

            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), AchievementConstant_new.Achievement_new_JIANGBEI_S[position]);
            mViewHolder.achievement_new_jiangbei_item_jiangbei.setImageBitmap(toProgressBitmap(mBitmap, achievementProgressState.get(position)));


            //设置相对布局的基本范围
            TypedValue typedValue = new TypedValue();
            getResources().getValue(R.dimen.achievement_new_lv2_item_w, typedValue, true);
            float width = getResources().getDimension(R.dimen.achievement_new_lv2_item_w);

            // The avatar side is width·260/890, e.g. 260 px for a dimension of 890 px, and both
            // margins are fractions of that width.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * 260.0f / 890.0f), (int) (width * 260.0f / 890.0f));
            layoutParams.leftMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_left() * width);
            layoutParams.bottomMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_bottom() * width);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            achievement_new_jiangbei_item_head.setLayoutParams(layoutParams);
            mViewHolder.achievement_new_jiangbei_item_rl.addView(achievement_new_jiangbei_item_head);

            return convertView;
        }
    }

    static class JiangBeiViewHolder {
        RelativeLayout achievement_new_jiangbei_item_rl;
        ImageView achievement_new_jiangbei_item_jiangbei_g;
        ImageView achievement_new_jiangbei_item_jiangbei;
    }

    /**
     * Returns a same-size ARGB copy in which only the top fraction of the rows is kept, from row 0
     * down to height·progress; e.g. a 200 px tall image at 0.5 keeps rows 0 to 99, and progress 0
     * gives an empty rectangle and a fully transparent result.
     */
    private Bitmap toProgressBitmap(Bitmap bitmap, float progress) {
        int targetWidth = bitmap.getWidth();        //原图宽
        int targetHight = bitmap.getHeight();       //原图高

        float x1 = 0;
        float y1 = 0;
        float x2 = targetWidth;
        float y2 = targetHight * progress;

        //生成结果位图
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHight, Bitmap.Config.ARGB_8888);
        //生成结果位图画布
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        //定义矩形
        Rect src = new Rect();
        //定义矩形
        Rect dst = new Rect();

        src.left = (int) x1;
        src.top = (int) y1;
        src.right = (int) x2;
        src.bottom = (int) y2;

        dst.left = (int) x1;
        dst.top = (int) y1;
        dst.right = (int) x2;
        dst.bottom = (int) y2;

        RectF rectF2 = new RectF(dst);//定义rectf
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectF2, paint);
        // SRC_IN keeps the bitmap only where the white rectangle was already drawn, so the
        // rectangle must be drawn first to act as the mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;         //返回最终结果
    }

    /**
     * Same masking as toProgressBitmap but across width: columns 0 up to width·horizontalProgress
     * are kept, e.g. width 100 at 0.4 keeps columns 0 to 39.
     */
    private Bitmap toHorizontalProgressBitmap(Bitmap bitmap, float horizontalProgress) {
        int targetWidth = bitmap.getWidth();        //原图宽
        int targetHight = bitmap.getHeight();       //原图高

        float x1 = 0;
        float y1 = 0;
        float x2 = targetWidth * horizontalProgress;
        float y2 = targetHight;

        //生成结果位图
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHight, Bitmap.Config.ARGB_8888);
        //生成结果位图画布
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();

        //定义矩形
        Rect src = new Rect();
        //定义矩形
        Rect dst = new Rect();

        src.left = (int) x1;
        src.top = (int) y1;
        src.right = (int) x2;
        src.bottom = (int) y2;

        dst.left = (int) x1;
        dst.top = (int) y1;
        dst.right = (int) x2;
        dst.bottom = (int) y2;

        RectF rectF2 = new RectF(dst);//定义rectf
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rectF2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return output;         //返回最终结果
    }

    /**
     * Decodes a resource as RGB_565 with a sample size of 5 and the purgeable and shared-input
     * flags, so the bitmap uses far less memory than a full decode.
     */
    private Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 5;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

}
