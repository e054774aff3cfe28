/*
 * Shows the child's achievement screen: a list built from the static tables in
 * AchievementConstant, with each row marked complete or not from the local achievement store,
 * under a header with the child's photo and nickname. onCreate binds the views and builds the list
 * once. onResume rebuilds the list so that newly completed achievements appear when the screen
 * returns, then fills the header with either a login prompt or the child record fetched
 * asynchronously. setListViewHeight sets the list's height to the sum of all its rows so every row
 * is laid out at once. Analytics page timing starts in onResume and ends in onPause.
 */
package com.ixleria.english.donutabc.achieve;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.AchievementLCDBControl;
import com.ixleria.english.donutabc.db.model.AchievementLCDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.RoundImageView;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AchievementActivity extends BaseActivity {

    private ListView achievement_list;

    /**
     * Each inner list holds five hex color strings for one achievement, in the order watercolor,
     * background, title background, shadow and unlock icon, as initView builds them.
     */
    private List<ArrayList<String>> colors;

    private List<String> names;

    /**
     * Drawable ids of each achievement's icon and of its shadow version, indexed the same way as
     * names.
     */
    private List<Integer> icons;
    private List<Integer> icons_shadow;
    /**
     * Unlike the other lists, this one is kept across initView calls and cleared rather than
     * replaced; entry i is true when stored achievement i + 1 is complete.
     */
    private List<Boolean> achievementCompleteStates;


    private Button achievement_back_btn;
    // 用户头像和昵称
    private RoundImageView achievement_child_head_iv;
    private TextView achievement_child_name;
    private TextView achievement_child_name_change_tip;
    private ScrollView achievement_sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement);
        achievement_back_btn = (Button) findViewById(R.id.achievement_back_btn);
        achievement_child_head_iv = (RoundImageView) findViewById(R.id.achievement_child_head_iv);
        achievement_child_name = (TextView) findViewById(R.id.achievement_child_name);
        achievement_child_name_change_tip = (TextView) findViewById(R.id.achievement_child_name_change_tip);
        achievement_list = (ListView) findViewById(R.id.achievement_list);
        achievement_sv = (ScrollView) findViewById(R.id.achievement_sv);

        achievement_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        initView();
    }

    /**
     * Rebuilds every row list from AchievementConstant and installs a new adapter; it runs from
     * onCreate and again from each onResume, so a first launch runs it twice. The loop length
     * comes from achievementNames, so each other array read here needs at least that many entries
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void initView() {
        AchievementLCDBControl control = AchievementLCDBControl.getInstanc();
        colors = new ArrayList<ArrayList<String>>();
        names = new ArrayList<String>();
        icons = new ArrayList<Integer>();
        icons_shadow = new ArrayList<Integer>();
        if (achievementCompleteStates == null) {
            achievementCompleteStates = new ArrayList<>();
        } else {
            achievementCompleteStates.clear();
        }

        for (int i = 0; i < AchievementConstant.achievementNames.length; i++) {
            ArrayList<String> item_colors = new ArrayList<String>();
            item_colors.add(AchievementConstant.achievementWatercolors[i]);
            item_colors.add(AchievementConstant.achievementBgcolors[i]);
            item_colors.add(AchievementConstant.achievementTitlebgcolors[i]);
            item_colors.add(AchievementConstant.achievementShadowcolors[i]);
            item_colors.add(AchievementConstant.achievementUnlockiconcolors[i]);
            colors.add(item_colors);
            names.add(AchievementConstant.achievementNames[i]);
            Debug.e("aaaaaa",AchievementConstant.achievementPicNames[i]+"aaaaa");
            icons.add(AchievementConstant.achievementPicNames[i]);
            icons_shadow.add(AchievementConstant.achievementShadowPicNames[i]);
            // Stored achievements are numbered from 1, so array index 0 maps to record 1; a
            // missing record and an isComplete of 0 both count as not complete.
            AchievementLCDBModel model = control.findAchievementByIndex(i + 1);
            if (model != null && model.getIsComplete() != 0) {
                achievementCompleteStates.add(true);
            } else {
                achievementCompleteStates.add(false);
            }
        }
        // The six lists are parallel by index, and the height is set only after the adapter is
        // installed so that the new rows are the ones measured.
        achievement_list.setAdapter(new AchievementListAdapter(this, colors, names, icons, icons_shadow, achievementCompleteStates));
        setListViewHeight(achievement_list);

    }


    /**
     * 设置本页listview的高度,根据所获取成就的数据
     *
     * @param listview
     */
    private void setListViewHeight(ListView listview) {

        // Inflates each row once, measures it with a zero spec (MeasureSpec.UNSPECIFIED) and adds
        // up the heights, plus one divider between each pair of rows; for example, 16 rows of 120
        // px with 2 px dividers give 1920 + 30 = 1950 px. If there is no adapter, the height is
        // left unchanged.
        ListAdapter listAdapter = listview.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;

            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listview);
                // Rows are given wrap_content params before measuring so that each one reports its
                // natural size.
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                //计算本项目的预算高度
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listview.getLayoutParams();
            params.height = totalHeight + listview.getDividerHeight() * (listview.getCount() - 1);
            //计算所有数据的总高度+间距的总高度
            listview.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShareCenter.getShareCenter().setIsSharing(false);
        // Rebuilding here lets completions recorded while the screen was in the background show up
        // on return.
        initView();
        AVUser user = AVUser.getCurrentUser();
        // A null or anonymous user gets the default image and a login prompt, tapping the photo
        // opens the login screen, and the rename tip is hidden.
        if (user == null || user.isAnonymous()) {    //用户未登录
            achievement_child_head_iv.setImageResource(R.drawable.user_image_default_child);
            achievement_child_name.setText("点击头像登录");
            achievement_child_head_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    EntryLoginActivity.goLoginActivity(AchievementActivity.this);
                }
            });
            achievement_child_name_change_tip.setVisibility(View.INVISIBLE);
        } else {
            // A logged-in user's photo is not clickable, so any listener left from an earlier
            // anonymous visit is removed.
            achievement_child_head_iv.setOnClickListener(null);
            // The child record arrives asynchronously and only the first child is used; on an
            // error or an empty result the header keeps whatever it showed before.
            UserService.getUserChild(user,new FindCallback<AVChild>(){
                @Override
                public void done(List<AVChild> list, AVException e) {
                    if(e==null&&list.size()>0){
                        AVChild child=list.get(0);
                        // A cached photo file, if present, is shown as a 300 x 300 thumbnail;
                        // otherwise a download is started and the default image is shown in the
                        // meantime.
                        String path=PathUtils.getPhotoPath()+"childphoto.temp";
                        if (ImageUtils.isFileExists(path)) {
                            final Bitmap bitmap =PhotoUtils.getImageThumbnail(path,300,300);
                            achievement_child_head_iv.setImageBitmap(bitmap);
                        }else{
                            UserService.downUserAndChildHead();
                            achievement_child_head_iv.setImageResource(R.drawable.user_image_default_parents);
                        }
                        achievement_child_head_iv.setmBorderThickness(4);
                        // A null or empty nickname shows the default name and makes the rename tip
                        // visible.
                        if (child.getString("nickname") == null || child.getString("nickname").length() == 0) {
                            achievement_child_name.setText("宝宝");
                            achievement_child_name_change_tip.setVisibility(View.VISIBLE);
                        } else {
                            achievement_child_name.setText(child.getString("nickname"));
                            achievement_child_name_change_tip.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
        // Returns the page to the top each time the screen resumes.
        achievement_sv.scrollTo(0, 0);

        // The page timing opened here is closed in onPause under the same page name.
        MobclickAgent.onPageStart("成就");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("成就");
        MobclickAgent.onPause(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives a NoneEvent and takes no action.
     */
    public void onEventMainThread(NoneEvent eve) {

    }
}
