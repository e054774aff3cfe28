/*
 * Shows eight age tiles in a grid, preselects the one stored for the user and lets exactly one be
 * chosen before moving on to theme selection. initView reads the stored age tag and builds the
 * chooseStates list, which the click listener, the next button and AgeAdapter all share. It also
 * wires the next and skip buttons. When arriving from the video flow, each tile and then the skip
 * button pop in one after another with a show sound, and taps are ignored until a tile's animation
 * has ended. The next button passes the chosen age as a 1-based string to ChooseThemeActivity,
 * while skip and back either go home or just close, depending on the static isFromVideoActivity
 * flag.
 */
package com.ixleria.english.donutabc.personalsetting;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseAgeActivity extends BaseActivity {
    private GridView chooseage_age_gv;
    private Button chooseage_next_step;
    private Button skip;
    /**
     * Index i holds the tile for age i + 1; age_ids_choosed must keep the same length and order,
     * since the adapter looks up both arrays by the same position.
     */
    private int age_ids_normal[] = new int[]{R.drawable.chooseage_age1_normal, R.drawable.chooseage_age2_normal, R.drawable.chooseage_age3_normal,
            R.drawable.chooseage_age4_normal, R.drawable.chooseage_age5_normal, R.drawable.chooseage_age6_normal,
            R.drawable.chooseage_age7_normal, R.drawable.chooseage_age8_normal,};

    private int age_ids_choosed[] = new int[]{R.drawable.chooseage_age1_choosed, R.drawable.chooseage_age2_choosed, R.drawable.chooseage_age3_choosed,
            R.drawable.chooseage_age4_choosed, R.drawable.chooseage_age5_choosed, R.drawable.chooseage_age6_choosed,
            R.drawable.chooseage_age7_choosed, R.drawable.chooseage_age8_choosed,};
    //标记gridview的哪一个item被选中
    private List<Boolean> chooseStates;
    //标记控件动画已播放，可以点击
    private boolean canClick = false;

    //控制所有控件动画的播放
    private List<Integer> showedIndexs;

    //定义动画的播放时间
    int duration = 300;

    //是否从视频中跳转过来
    public static boolean isFromVideoActivity = true;
    //是否从更多页面跳转过来
    public static boolean isFromMeActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseage);
        //初始化数据
        showedIndexs = new ArrayList<>();

        //音效预加载
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_choose);
        SoundUtil.getInstance().preloadEffect(R.raw.personalsetting_show);

        //初始化View
        chooseage_age_gv = (GridView) findViewById(R.id.chooseage_age_gv);
        chooseage_next_step = (Button) findViewById(R.id.chooseage_next_step);
        skip = (Button) findViewById(R.id.chooseage_skip);
        initView();
    }

    private void initView() {
        //从数据库获取宝宝年龄tag，设置相应的宝宝年龄为选中状态
        String childAgeTag = "";
        UserDBControl dbControl = UserDBControl.getInstanc();
        UserDBModel userDBModel = dbControl.findUserDBModel();

        if (userDBModel != null) {
            childAgeTag = userDBModel.getChildAgeTag();
        }
        // A missing or empty tag falls back to "1", so the first tile is preselected; a
        // non-numeric tag would make parseInt throw NumberFormatException.
        if (childAgeTag == null || childAgeTag.length() == 0) {
            childAgeTag = "1";
        }
        int childAge = Integer.parseInt(childAgeTag);

        //给GridView设置数据适配器
        chooseStates = new ArrayList<>();
        for (int i = 0; i < age_ids_normal.length; i++) {
            // Only the stored age starts as chosen, e.g. tag "3" selects index 2; a tag outside
            // 1..8 leaves every tile unselected, and next step then shows the toast.
            chooseStates.add(i == childAge - 1);
        }
        // The adapter keeps this same list instance, so later set calls on chooseStates show up
        // after notifyDataSetChanged.
        ageAdapter = new AgeAdapter(chooseStates);
        chooseage_age_gv.setAdapter(ageAdapter);
        chooseage_age_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped until canClick is set, either when a tile's pop-in ends or at
                // once when not coming from the video flow.
                if (!canClick) {
                    return;
                } else {
                    //播放点击宝宝年龄音效
                    SoundUtil.getInstance().playSound(R.raw.personalsetting_choose);
                    // Single choice: the tapped position becomes true and all others false, then
                    // the grid is redrawn with the matching drawables.
                    for (int i = 0; i < age_ids_normal.length; i++) {
                        if (i == position) {
                            chooseStates.set(i, true);
                        } else {
                            chooseStates.set(i, false);
                        }
                    }
                    ageAdapter.notifyDataSetChanged();
                }
            }
        });
        //去掉按钮默认点击音效
        chooseage_age_gv.setSoundEffectsEnabled(false);

        /**注册下一步按钮*/
        chooseage_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChoose = false;
                // Takes the first true entry; the loop breaks after starting ChooseThemeActivity,
                // so at most one intent is sent.
                for (int i = 0; i < age_ids_normal.length; i++) {
                    if (chooseStates.get(i)) {
                        isChoose = true;
                        //共8个年龄，这里就从1到8显示，在数据库中也存储1到8
                        Intent intent = new Intent(ChooseAgeActivity.this, ChooseThemeActivity.class);
                        //传递宝宝年龄tag
                        intent.putExtra("childAgeTag", "" + (i + 1));
                        startActivity(intent);
                        ChooseAgeActivity.this.finish();
                        break;
                    }
                }
                if (!isChoose) {
                    Toast.makeText(ChooseAgeActivity.this, "请选择宝宝大小", Toast.LENGTH_LONG).show();
                }
            }
        });

        //监听跳过按钮的点击事件
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from the video flow, skip goes to the home screen; otherwise it only
                // closes this screen.
                if (isFromVideoActivity) {
                    HomeActivity40.goMainActivityFromActivity(ChooseAgeActivity.this);
                } else {
                    ChooseAgeActivity.this.finish();
                }
            }
        });


        //设置skip按钮的动画
        if (isFromVideoActivity) {
            ViewHelper.setScaleX(skip, 0);
            ViewHelper.setScaleY(skip, 0);
            // Starts after all eight tiles have begun: 300 * 8 + 300 = 2700 ms, the same moment
            // the last tile (600 + 7 * 300) starts to pop in.
            ViewAnimator.animate(skip)
                    .scale(0, 1.1f, 1)
                    .duration(duration)
                    .startDelay(duration * age_ids_normal.length + duration)
                    .start();
        }
    }

    private AgeAdapter ageAdapter;

    /**
     * Builds one square ImageView per age, showing the chosen or normal drawable according to
     * chooseStates.
     */
    private class AgeAdapter extends BaseAdapter {
        private List<Boolean> chooseStates;

        public AgeAdapter(List<Boolean> chooseStates) {
            this.chooseStates = chooseStates;
        }

        @Override
        public int getCount() {
            return age_ids_normal.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is built on every call, so each redraw repeats the pop-in setup for as
            // long as canClick is still false.
            ImageView item_view = new ImageView(ChooseAgeActivity.this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Side length is 200 px on a 1080 px wide screen and scales with width: 720 px gives
            // 720 / 1080 * 200 = 133 px after truncation.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams((int) (dm.widthPixels / 1080.0 * 200),
                    (int) (dm.widthPixels / 1080.0 * 200));
            item_view.setLayoutParams(params);
            if (chooseStates.get(position)) {
                item_view.setBackgroundResource(age_ids_choosed[position]);
            } else {
                item_view.setBackgroundResource(age_ids_normal[position]);
            }

            item_view.setSoundEffectsEnabled(false);
            if (isFromVideoActivity) {
                // Once canClick is true, redraws after a tap show the tile directly without
                // animating again.
                if (!canClick) {
                    //设置ImageView动画,先让ImageView设置到初始可见状态，也就是不可见
                    ViewHelper.setScaleX(item_view, 0);
                    ViewHelper.setScaleY(item_view, 0);
                    // The tile at position p starts at 300 * p + 600 ms, so index 0 appears at 600
                    // ms and index 7 at 2700 ms.
                    ViewAnimator.animate(item_view)
                            .scale(0, 1.1f, 1)
                            .duration(duration)
                            .startDelay(duration * position + duration + duration)
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    // Position 0 ends first, at 900 ms, so taps are accepted from
                                    // then on even while later tiles are still appearing.
                                    canClick = true;
                                }
                            }).start();

                    //设置图片显示音效
                    ViewAnimator.animate(item_view).alpha(255, 255f, 255)
                            .startDelay(duration * position + duration + duration)
                            .duration(1)
                            .onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    // The 1 ms alpha run only acts as a timer that fires when the
                                    // tile starts to show; showedIndexs limits the sound to once
                                    // per position across redraws.
                                    if (!showedIndexs.contains(position)) {
                                        showedIndexs.add(position);
                                        SoundUtil.getInstance().playSound(R.raw.personalsetting_show);
                                    }
                                }
                            }).start();
                }
            } else {
                // Without the animation, the grid is clickable as soon as any tile is drawn.
                canClick = true;
            }
            return item_view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, runs the skip logic, so back also goes home when coming
        // from the video flow.
        skip.performClick();
    }

    /**
     * Receives NoneEvent and does nothing with it.
     */
    public void onEventMainThread(NoneEvent event) {

    }
}
