/*
 * Shows a screen of three swipeable pages of themes, grouped by each theme's "themeType" value of
 * 1, 2 or 3, with each page a two-column grid and three header buttons kept in step with the
 * pager. onCreate inflates the pages, shows a loading dialog and asks ThemeService for the themes.
 * The result comes back as a ThemeEvent to onEventMainThread, and onThemeEvent then splits the
 * list and builds the grids. If the event arrives while this screen is not in the foreground, the
 * list is held and applied in onResume. Tapping a grid item plays a short shrink animation, opens
 * OpenCourseActivity for that theme and its "themeVideo", and logs an analytics event.
 */
package com.ixleria.english.donutabc.theme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.Button;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 全部公开课的主页面
 *
 */
public class AllOpenCourseActivity44 extends BaseActivity {

    /**
     * Minimum gap in milliseconds between accepted grid taps. The three grids share lastClickTime,
     * so an accepted tap on one page also blocks taps on the other pages for a second.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time of the last accepted tap. Starting at zero means the first tap always passes, because
     * the current time minus zero is far above 1000.
     */
    private long lastClickTime = 0;

    /**
     * Starts this screen from any Activity without extras; the themes are fetched again in
     * onCreate.
     */
    public  static void goAllOpenCourseActivity44(Activity context){
        Intent intent = new Intent(context, AllOpenCourseActivity44.class);
        context.startActivity(intent);
    }


    /**
     * Filled by ViewUtils.inject in onCreate and null before that, so changeButtonBG and initView
     * may only run after injection.
     */
    @ViewInject(R.id.all_open_course_btn1)
    private Button allOpenCourseBtn1;
    @ViewInject(R.id.all_open_course_btn2)
    private Button allOpenCourseBtn2;
    @ViewInject(R.id.all_open_course_btn3)
    private Button allOpenCourseBtn3;
    @ViewInject(R.id.all_open_course_vp)
    private ViewPager allOpenCourse_vp;

    private AllOpenCoursePagerAdapter pagerAdapter;
    private AllOpenCourseRecycleAdapter recycleAdapter1;
    private AllOpenCourseRecycleAdapter recycleAdapter2;
    private AllOpenCourseRecycleAdapter recycleAdapter3;
    /**
     * Three page roots where the list index is both the pager position and the button index;
     * onThemeEvent looks up each page's RecyclerView by this index.
     */
    private List<View> views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_opencourse_44);

        // Must come after setContentView and before initView, because initView uses the injected
        // pager and buttons.
        ViewUtils.inject(this);

        initView();

        // The dialog is shown while the theme request is pending and is dismissed in onThemeEvent,
        // including when the list comes back empty.
        dialog = new ViewDetailLoadingDialog(AllOpenCourseActivity44.this, "正在努力加载...");
        dialog.show();

        //获取全部系列课
        ThemeService.getTheme(Integer.MAX_VALUE, 0);
    }

    /**
     * Inflates the same layout three times, so each page gets its own RecyclerView under the same
     * id. They are inflated with no parent because the pager adapter attaches and detaches them.
     */
    private void initView(){
        views = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        views.add(inflater.inflate(R.layout.allopencourse_vp_lay, null));
        views.add(inflater.inflate(R.layout.allopencourse_vp_lay, null));
        views.add(inflater.inflate(R.layout.allopencourse_vp_lay, null));
        pagerAdapter = new AllOpenCoursePagerAdapter(views);
        allOpenCourse_vp.setAdapter(pagerAdapter);
        allOpenCourse_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 to 2 exist, matching the three views, so each page maps
                // directly to its header button.
                switch (position) {
                    case 0:
                        changeButtonBG(0);
                        break;
                    case 1:
                        changeButtonBG(1);
                        break;
                    case 2:
                        changeButtonBG(2);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Highlights the first button at startup. This also logs the "allvideo_qingjing" event, as
        // every changeButtonBG(0) call does.
        changeButtonBG(0);
    }

    private ViewDetailLoadingDialog dialog;

    /**
     * These lists stay null until the first onThemeEvent, and null in themeType1List is the "not
     * loaded yet" marker checked by onEventMainThread and onResume.
     */
    List<AVTheme> themeType1List;
    List<AVTheme> themeType2List;
    List<AVTheme> themeType3List;
    /**
     * Holds a theme list that arrived while the screen was in the background. It is cleared when
     * it is applied in onResume.
     */
    private List<AVTheme> pendingThemeList;


    /**
     * Only events of type 1 are used. In the foreground every type-1 event rebuilds the grids. In
     * the background a type-1 event is stored only while nothing has loaded yet, and a newer one
     * replaces an older stored one.
     */
    public void onEventMainThread(ThemeEvent event) {
        // A ThemeEvent posted while another screen is showing does not touch these views. A first
        // theme list that arrives then is kept and applied in onResume.
        if (AppUtils.isForeground(App.ctx, "com.ixleria.english.donutabc.theme.AllOpenCourseActivity44")) {

            int type = event.getType();

            switch (type){
                case 1:
                    List<AVTheme> allThemeList = event.getList();
                    onThemeEvent(allThemeList);
                    break;
            }
        } else if (event.getType() == 1 && themeType1List == null) {
            pendingThemeList = event.getList();
        }
    }

    /**
     * Dismisses the loading dialog, sorts the themes into three lists, then builds one grid per
     * page with the same click handling. An empty list still replaces the three lists with empty
     * ones and returns before any adapter is set. Because themeType1List is then no longer null,
     * later background events are not held.
     */
    private void onThemeEvent(List<AVTheme> allThemeList){
        if (dialog != null) {// 关闭这个dialog
            dialog.dismiss();
        }

        // New lists are made on every call, so the adapters created below never share a list with
        // adapters from an earlier call.
        themeType1List = new ArrayList<>();
        themeType2List = new ArrayList<>();
        themeType3List = new ArrayList<>();
        if(allThemeList.size() <= 0){
            return;
        }

        //将themeType分为1、2、3三项。分别是场景1、故事2、儿歌3
        for (int i = 0; i < allThemeList.size(); i++) {
            AVTheme theme = allThemeList.get(i);

            // A theme whose themeType is not 1, 2 or 3 lands in none of the lists and is not
            // shown.
            if(theme.getInt("themeType") == 1){
                themeType1List.add(theme);
            }else if(theme.getInt("themeType") == 2){
                themeType2List.add(theme);
            }else if(theme.getInt("themeType") == 3){
                themeType3List.add(theme);
            }
        }

        //===========================初始化第一个RecycleView=========================
        RecyclerView recyclerView1 = (RecyclerView)views.get(0).findViewById(R.id.all_open_course_recycle_view);
        // Two columns per row.
        GridLayoutManager layoutManager1 = new GridLayoutManager(this, 2);
        recyclerView1.setLayoutManager(layoutManager1);
        recyclerView1.setFocusable(false);
        // The decoration gets spanCount 4 and spacing 2. Its offsets are therefore worked out over
        // four columns, as traced in GridSpacingItemDecoration.
        recyclerView1.addItemDecoration(new GridSpacingItemDecoration(4, 2, true));

        recycleAdapter1 = new AllOpenCourseRecycleAdapter(this, themeType1List);
        recyclerView1.setAdapter(recycleAdapter1);
        recyclerView1.setItemAnimator(new DefaultItemAnimator());

        // The position is captured when the item is tapped, but the theme is read from
        // themeType1List only when the animation stops, 200 ms later.
        recycleAdapter1.setOnItemClickListener(new AllOpenCourseRecycleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view,final int position) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Example: after a tap accepted at 4500, a tap at 5000 gives 500, which is not
                // above 1000, so it is ignored. A tap at 5600 gives 1100 and is accepted. A gap of
                // exactly 1000 is also ignored.
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    // Scales the item 1 to 0.7 and back to 1 over 200 ms. The page is opened only
                    // in onStop, after the animation ends.
                    ViewAnimator.animate(view).
                            scale(1, 0.7f, 1).duration(200).interpolator(new AccelerateDecelerateInterpolator()).
                            onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    //直接跳转到那一集视频的页面
                                    AVTheme avTheme = themeType1List.get(position);
                                    // The theme's "themeVideo" pointer is passed on with the theme
                                    // so the next screen opens that episode.
                                    AVVideo avVideo = avTheme.getAVObject("themeVideo");
                                    OpenCourseActivity.goOpenCourseActivity(AllOpenCourseActivity44.this, avTheme, avVideo);
                                    String name = avTheme.getString("title");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("name",name);
                                    // Logs a "purchase" event with the theme title under the key
                                    // "name".
                                    MobclickAgent.onEvent(AllOpenCourseActivity44.this,"purchase",map);
                                }
                            }).start();
                }
            }
        });

        //===========================初始化第二个RecycleView=========================
        RecyclerView recyclerView2 = (RecyclerView)views.get(1).findViewById(R.id.all_open_course_recycle_view);
        GridLayoutManager layoutManager2 = new GridLayoutManager(this, 2);
        recyclerView2.setLayoutManager(layoutManager2);
        recyclerView2.setFocusable(false);
        recyclerView2.addItemDecoration(new GridSpacingItemDecoration(4, 2, true));

        recycleAdapter2 = new AllOpenCourseRecycleAdapter(this, themeType2List);
        recyclerView2.setAdapter(recycleAdapter2);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());

        recycleAdapter2.setOnItemClickListener(new AllOpenCourseRecycleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    ViewAnimator.animate(view).
                            scale(1, 0.7f, 1).duration(200).interpolator(new AccelerateDecelerateInterpolator()).
                            onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    //直接跳转到那一集视频的页面
                                    AVTheme avTheme = themeType2List.get(position);
                                    AVVideo avVideo = avTheme.getAVObject("themeVideo");
                                    OpenCourseActivity.goOpenCourseActivity(AllOpenCourseActivity44.this, avTheme, avVideo);
                                    String name = avTheme.getString("title");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("name", name);
                                    MobclickAgent.onEvent(AllOpenCourseActivity44.this, "purchase", map);
                                }
                            }).start();
                }
            }
        });

        //===========================初始化第三个RecycleView=========================
        RecyclerView recyclerView3 = (RecyclerView)views.get(2).findViewById(R.id.all_open_course_recycle_view);
        GridLayoutManager layoutManager3 = new GridLayoutManager(this, 2);
        recyclerView3.setLayoutManager(layoutManager3);
        recyclerView3.setFocusable(false);
        recyclerView3.addItemDecoration(new GridSpacingItemDecoration(4, 2, true));

        recycleAdapter3 = new AllOpenCourseRecycleAdapter(this, themeType3List);
        recyclerView3.setAdapter(recycleAdapter3);
        recyclerView3.setItemAnimator(new DefaultItemAnimator());

        recycleAdapter3.setOnItemClickListener(new AllOpenCourseRecycleAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    ViewAnimator.animate(view).
                            scale(1, 0.7f, 1).duration(200).interpolator(new AccelerateDecelerateInterpolator()).
                            onStop(new AnimationListener.Stop() {
                                @Override
                                public void onStop() {
                                    //直接跳转到那一集视频的页面
                                    AVTheme avTheme = themeType3List.get(position);
                                    AVVideo avVideo = avTheme.getAVObject("themeVideo");
                                    OpenCourseActivity.goOpenCourseActivity(AllOpenCourseActivity44.this, avTheme, avVideo);
                                    String name = avTheme.getString("title");
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("name", name);
                                    MobclickAgent.onEvent(AllOpenCourseActivity44.this, "purchase", map);
                                }
                            }).start();
                }
            }
        });
    }

    /**
     * Highlights the button for page i and un-highlights the other two, logging a per-page
     * analytics event. Values other than 0 to 2 do nothing. Tapping a button for a different page
     * calls this twice: once directly and once through onPageSelected when the pager moves, so the
     * event is logged twice.
     */
    public void changeButtonBG(int i) {
        if (i == 0) {
            MobclickAgent.onEvent(this, "allvideo_qingjing");
            allOpenCourseBtn1.setBackgroundResource(R.drawable.my_head_btn_select);
            allOpenCourseBtn2.setBackgroundResource(R.drawable.my_head_btn_unselect);
            allOpenCourseBtn3.setBackgroundResource(R.drawable.my_head_btn_unselect);
        } else if (i == 1) {
            MobclickAgent.onEvent(this, "allvideo_story");
            allOpenCourseBtn1.setBackgroundResource(R.drawable.my_head_btn_unselect);
            allOpenCourseBtn2.setBackgroundResource(R.drawable.my_head_btn_select);
            allOpenCourseBtn3.setBackgroundResource(R.drawable.my_head_btn_unselect);
        } else if (i == 2) {
            MobclickAgent.onEvent(this, "allvideo_song");
            allOpenCourseBtn1.setBackgroundResource(R.drawable.my_head_btn_unselect);
            allOpenCourseBtn2.setBackgroundResource(R.drawable.my_head_btn_unselect);
            allOpenCourseBtn3.setBackgroundResource(R.drawable.my_head_btn_select);
        }
    }

    /**
     * Forwards each click to VdsAgent.onClick for click tracking; OnClick runs it before handling
     * the click.
     */
    private View.OnClickListener defaultListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
        }
    };

    /**
     * Bound to the back button and the three header buttons by the annotation when
     * ViewUtils.inject runs.
     */
    @OnClick({R.id.allopencourse_back_btn, R.id.all_open_course_btn1, R.id.all_open_course_btn2, R.id.all_open_course_btn3})
    public void OnClick(View v) {
        defaultListener.onClick(v);
        switch (v.getId()) {
            case R.id.allopencourse_back_btn:
                // The back button bounces from 0.7 to 1, and the screen finishes only after the
                // animation stops.
                ViewAnimator.animate(v).
                        scale(0.7f, 1).duration(200).interpolator(new BounceInterpolator()).
                        onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                finish();
                            }
                        }).start();
                break;
            case R.id.all_open_course_btn1:
                changeButtonBG(0);
                // Scrolls smoothly to the page. onPageSelected then fires only if the page
                // actually changes.
                allOpenCourse_vp.setCurrentItem(0, true);
                break;
            case R.id.all_open_course_btn2:
                changeButtonBG(1);
                allOpenCourse_vp.setCurrentItem(1, true);
                break;
            case R.id.all_open_course_btn3:
                changeButtonBG(2);
                allOpenCourse_vp.setCurrentItem(2, true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and resume here are matched by page end and pause in onPause, using the same
        // page name.
        MobclickAgent.onPageStart("全部公开课");  //统计页面
        MobclickAgent.onResume(this);
        // Applies a list held from the background only if nothing has loaded since. The field is
        // cleared before onThemeEvent so the list is used once.
        if (pendingThemeList != null && themeType1List == null) {
            List<AVTheme> list = pendingThemeList;
            pendingThemeList = null;
            onThemeEvent(list);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全部公开课");  //统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * Serves the three fixed views. instantiateItem returns the view itself as the page key, and
     * isViewFromObject compares by identity to match it.
     */
    class AllOpenCoursePagerAdapter extends PagerAdapter {
        private List<View> views;

        public AllOpenCoursePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page but keeps it in the list, so a later instantiateItem re-adds the
            // same view with its grid and adapter intact.
            container.removeView(views.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default behaviour, so pages are never repositioned or recreated after
            // notifyDataSetChanged.
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    /**
     * Gives each grid item left, right, top and bottom offsets from its column and position, using
     * integer division.
     */
    class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column comes from the adapter position modulo spanCount; with spanCount 4,
            // position 5 is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Traced with spacing 2 and spanCount 4: column 0 gets left 2 and right 0, column
                // 1 gets left 2 and right 1, column 2 gets left 1 and right 1, and column 3 gets
                // left 1 and right 2.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first spanCount positions (0 to 3 here) get top spacing; every other
                // item relies on the bottom spacing of the item above it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no spacing: with spacing 2 and spanCount 4,
                // column 0 gets left 0 and right 2, and column 3 gets left 1 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Items after the first row get top spacing instead of bottom spacing, so there is
                // no gap above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
