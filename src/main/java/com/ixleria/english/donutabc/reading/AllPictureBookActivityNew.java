/*
 * Shows a paged picture-book catalogue: a horizontal strip of tab titles sits above a ViewPager.
 * The first page holds recommended books, and each further page holds the books of one top-level
 * book type, grouped by sub-category. loadDatas fetches the types, then loadPictureBookDatas
 * inflates one page per type plus the recommend page and starts nested asynchronous queries. Their
 * results are posted to allPictureBookHandler, which builds each page's row list and grid adapter.
 * allPictureBook, allPictureBookLockState and pictureAdapters are parallel lists indexed by page.
 * Lock icons come from flags on each book and the order numbers kept in the local user record, and
 * onResume refreshes them.
 */
package com.ixleria.english.donutabc.reading;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookSecType;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookType;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.service.HomePageService;
import com.ixleria.english.donutabc.service.PictureBookSecTypeService;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.PictureBookTypeService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Page index 0 is always the recommend page and page i+1 is the i-th book type, in the order the
 * type query returned them; every index-based list below follows that layout.
 */
public class AllPictureBookActivityNew extends BaseActivity {
    /**
     * Values of Message.what understood by allPictureBookHandler; each one selects one branch of
     * its switch.
     */
    public static final int PICTUREBOOK_GETTITLES = 1;
    public static final int PICTUREBOOK_GETRECOMMENDBOOK = 2;
    public static final int PICTUREBOOK_GETTYPEBOOK = 3;
    /**
     * Row kinds of a page grid; the same numbers are returned as RecyclerView view types and
     * decide which rows span the full width.
     */
    public static final int TYPE_PICTUREBOOKINFO_HEADER = 0;
    public static final int TYPE_PICTUREBOOKINFO_TITLE = 1;
    public static final int TYPE_PICTUREBOOKINFO_CONTENT = 2;
    @ViewInject(R.id.allpicturebook_title_rv)
    RecyclerView allpicturebook_title_rv;
    @ViewInject(R.id.all_picture_book_vp)
    ViewPager all_picture_book_vp;
    @ViewInject(R.id.allpicturebook_back)
    Button allpicturebook_back;
    private TitleAdapter titleAdapter;
    /**
     * titles and states are parallel: states.get(i) is true only for the highlighted tab, and
     * TitleAdapter reads both lists by reference.
     */
    private ArrayList<String> titles;
    private ArrayList<Boolean> states;
    /**
     * One pre-inflated view per pager page; entry 0 uses the recommend layout and every other
     * entry uses the type layout, so lookups by id depend on the index.
     */
    private List<View> pagerViews;
    /**
     * 每页的绘本列表数据
     */
    private ArrayList<ArrayList<PictureBookInfo>> allPictureBook;
    /**
     * One list of lock flags per page, aligned with the rows in allPictureBook; written in
     * loadLockDatas.
     */
    private ArrayList<ArrayList<Boolean>> allPictureBookLockState;
    /**
     * Adapter per page, null until that page's data arrives; onResume notifies the non-null ones
     * so lock icons are rebound.
     */
    private ArrayList<RecyclerView.Adapter> pictureAdapters;
    /**
     * Read only when the tab titles are rebuilt; while it is 0, the recommend tab starts
     * highlighted.
     */
    private int choosePagerIndex = 0;

    /**
     * Any message, whatever its what code, reloads the whole catalogue through loadDatas.
     */
    private Handler refreshRecommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadDatas();

        }
    };

    /**
     * Turns query results into page rows. The Handler is created with the activity, so its
     * messages run on the main thread, where views may be touched.
     */
    private Handler allPictureBookHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Rebuilds the tab list with the fixed recommend title first, then one title per
                // type in query order, so a tab's index equals its page index. With two types,
                // titles get three entries and states becomes [true, false, false] while
                // choosePagerIndex is 0.
                case PICTUREBOOK_GETTITLES:
                    titles.clear();
                    states.clear();
                    titles.add("为您推荐");
                    states.add(choosePagerIndex == 0 ? true : false);
                    List<AVPictureBookType> avPictureBookTypes = (List<AVPictureBookType>) msg.obj;
                    for (int i = 0; i < avPictureBookTypes.size(); i++) {
                        titles.add(avPictureBookTypes.get(i).getString("name"));
                        // The i + 1 offset skips the recommend tab at index 0.
                        states.add((i + 1) == choosePagerIndex ? true : false);
                    }
                    titleAdapter.notifyDataSetChanged();
                    // Tapping a tab scrolls the pager and swiping a page calls changeTitleColor,
                    // so the highlighted tab and the visible page stay in step both ways.
                    titleAdapter.setOnItemClickLitener(new TitleAdapter.OnItemClickLitener() {

                        @Override
                        public void onItemClick(View view, int position) {
                            all_picture_book_vp.setCurrentItem(position, true);
                            changeTitleColor(position);
                        }
                    });
                    all_picture_book_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            changeTitleColor(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                    });
                    break;
                // Replaces page 0 wholesale: one title row followed by one content row per
                // recommended book, all with secOrder 0.
                case PICTUREBOOK_GETRECOMMENDBOOK: {
                    List<AVPictureBookList> avPictureBookLists = (List<AVPictureBookList>) msg.obj;
                    ArrayList<PictureBookInfo> pictureBookInfos = allPictureBook.get(0);
                    pictureBookInfos.clear();
                    PictureBookInfo titleInfo = new PictureBookInfo(0, 0, TYPE_PICTUREBOOKINFO_TITLE, "推荐绘本", null, null, null);
                    pictureBookInfos.add(titleInfo);
                    for (int i = 0; i < avPictureBookLists.size(); i++) {
                        PictureBookInfo pictureBookInfo = new PictureBookInfo(0, 0, TYPE_PICTUREBOOKINFO_CONTENT, null, avPictureBookLists.get(i), null, null);
                        pictureBookInfos.add(pictureBookInfo);
                    }

                    View view = pagerViews.get(0);
                    RecyclerView allpicturebook_vp_view0_rv = (RecyclerView) view.findViewById(R.id.allpicturebook_vp_view0_rv);
                    // Three-column grid in which position 0, the title row, spans all three
                    // columns and each book takes one cell. For example, seven books give the
                    // title row and then rows of 3, 3 and 1 covers.
                    GridLayoutManager manager = new GridLayoutManager(AllPictureBookActivityNew.this, 3);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return position == 0 ? 3 : 1;
                        }
                    });
                    allpicturebook_vp_view0_rv.setLayoutManager(manager);
                    PictureBookAdapter pictureBookAdapter = new PictureBookAdapter(pictureBookInfos);
                    // Stored so loadLockDatas can later notify this page's adapter.
                    pictureAdapters.set(0, pictureBookAdapter);
                    allpicturebook_vp_view0_rv.setAdapter(pictureBookAdapter);

                    break;
                }
                case PICTUREBOOK_GETTYPEBOOK: {
                    // arg1 is the zero-based type index from loadPictureBookDatas, so adding 1
                    // gives the page index. arg2 is the sub-category's position in its own query
                    // result.
                    int indexI = msg.arg1 + 1;
                    int indexJ = msg.arg2;
                    Debug.e("indexI=" + indexI + " indexJ=" + indexJ);
                    Object[] objs = (Object[]) msg.obj;
                    String title = (String) objs[0];
                    List<AVPictureBookList> avPictureBookLists = (List<AVPictureBookList>) objs[1];
                    ArrayList<PictureBookInfo> pictureBookInfos = allPictureBook.get(indexI);
                    // Sub-category replies arrive in any order, and this keeps each page's blocks
                    // sorted by secOrder. The header row has secOrder -1, so the first block to
                    // arrive always lands after it. A block whose index exceeds the last row's
                    // secOrder is appended to the end.
                    if (pictureBookInfos.size() == 0 || pictureBookInfos.get(pictureBookInfos.size() - 1).getSecOrder() < indexJ) {
                        PictureBookInfo titleInfo = new PictureBookInfo(indexI, indexJ, TYPE_PICTUREBOOKINFO_TITLE, title, null, null, null);
                        pictureBookInfos.add(titleInfo);
                        for (int i = 0; i < avPictureBookLists.size(); i++) {
                            PictureBookInfo pictureBookInfo = new PictureBookInfo(indexI, indexJ, TYPE_PICTUREBOOKINFO_CONTENT, null, avPictureBookLists.get(i), null, null);
                            pictureBookInfos.add(pictureBookInfo);
                        }
                    } else {
                        // Otherwise the block goes in front of the first row whose secOrder is at
                        // least indexJ. For example, with header(-1), block 0 and block 2 on the
                        // page, a reply for block 1 finds block 2's title at index k. Block 1's
                        // title is placed at k and its n books at k+1 to k+n, pushing block 2
                        // down. A repeated reply for the same indexJ is inserted again ahead of
                        // the existing block.
                        for (int i = 0; i < pictureBookInfos.size(); i++) {
                            if (pictureBookInfos.get(i).getSecOrder() >= indexJ) {
                                PictureBookInfo titleInfo = new PictureBookInfo(indexI, indexJ, TYPE_PICTUREBOOKINFO_TITLE, title, null, null, null);
                                pictureBookInfos.add(i, titleInfo);
                                for (int j = 0; j < avPictureBookLists.size(); j++) {
                                    PictureBookInfo pictureBookInfo = new PictureBookInfo(indexI, indexJ, TYPE_PICTUREBOOKINFO_CONTENT, null, avPictureBookLists.get(j), null, null);
                                    pictureBookInfos.add(i + j + 1, pictureBookInfo);
                                }
                                break;
                            }
                        }
                    }
                    // Logs the row count without the header row.
                    Debug.e("小分类数量=" + (pictureBookInfos.size() - 1));
                    View view = pagerViews.get(indexI);
                    RecyclerView allpicturebook_vp_view1_rv = (RecyclerView) view.findViewById(R.id.allpicturebook_vp_view1_rv);
                    // Header and title rows take all three columns and books take one. The lookup
                    // reads the live list, so rows inserted by later replies are sized correctly.
                    GridLayoutManager manager = new GridLayoutManager(AllPictureBookActivityNew.this, 3);
                    manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (pictureBookInfos.get(position).getType() == TYPE_PICTUREBOOKINFO_TITLE
                                    || pictureBookInfos.get(position).getType() == TYPE_PICTUREBOOKINFO_HEADER) ? 3 : 1;
                        }
                    });
                    allpicturebook_vp_view1_rv.setLayoutManager(manager);
                    // Each reply builds a fresh adapter over the same row list and replaces the
                    // page's previous one, both on the RecyclerView and in pictureAdapters.
                    PictureBookAdapter pictureBookAdapter = new PictureBookAdapter(pictureBookInfos);
                    pictureAdapters.set(indexI, pictureBookAdapter);
                    allpicturebook_vp_view1_rv.setAdapter(pictureBookAdapter);

                    break;
                }
            }
        }
    };

    /**
     * Debounce flag owned by chickClicked.
     */
    private boolean isClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allpicturebook_new);
        ViewUtils.inject(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        allpicturebook_title_rv.setLayoutManager(linearLayoutManager);
        titles = new ArrayList<String>();
        states = new ArrayList<Boolean>();
        titleAdapter = new TitleAdapter(this, titles, states);
        allpicturebook_title_rv.setAdapter(titleAdapter);
        loadDatas();
    }

    private void initView() {

    }

    /**
     * Rebuilds states so only the tab at position is true, then redraws the strip. Three specific
     * titles also send an analytics event; both spellings of the recommend title map to the same
     * event, and any other title sends nothing.
     */
    private void changeTitleColor(int position) {
        if (states == null) {
            states = new ArrayList<Boolean>();
        }
        states.clear();
        for (int i = 0; i < titles.size(); i++) {
            states.add(position == i ? true : false);
        }
        titleAdapter.notifyDataSetChanged();
        if ( titles != null && titles.get(position) != null) {
            if (titles.get(position).equals("泡泡剑桥")) {
                MobclickAgent.onEvent(this, "allbook_jianqiao");
            } else if (titles.get(position).equals("多学科阅读")) {
                MobclickAgent.onEvent(this, "allbook_weierxiaozhen");
            }else if (titles.get(position).equals("为您推荐")||titles.get(position).equals("为你推荐")) {
                MobclickAgent.onEvent(this, "allbook_tuijian");
            }
        }
    }

    /**
     * Without a network connection nothing is loaded, and a failed or empty type query likewise
     * leaves the screen as it was; neither case is retried here.
     */
    private void loadDatas() {
        if (NetWorkUtils.theNetIsOK(getApplicationContext())) {
            //只有有网络时，才加载为您推荐最新数据
            PictureBookTypeService.findPictureBookTypes(new FindCallback<AVPictureBookType>() {
                @Override
                public void done(List<AVPictureBookType> list, AVException e) {
                    if (e == null && list != null && list.size() != 0) {
                        loadPictureBookDatas(list);
                    }
                }
            });
        }
    }

    /**
     * The steps run in a fixed order. Pager views and the pager adapter are created first, because
     * every later handler message looks pages up in pagerViews. Then the tab titles are posted,
     * the recommend page is set up, the per-page slots are filled, and the sub-category queries
     * start.
     */
    private void loadPictureBookDatas(List<AVPictureBookType> avPictureBookTypes) {
        if (allPictureBook == null) {
            allPictureBook = new ArrayList<ArrayList<PictureBookInfo>>();
        }
        if (allPictureBookLockState == null) {
            allPictureBookLockState = new ArrayList<ArrayList<Boolean>>();
        }
        if (pictureAdapters == null) {
            pictureAdapters = new ArrayList<RecyclerView.Adapter>();
        }
        // pagerViews is rebuilt on every call, giving types + 1 pages, and a new pager adapter
        // replaces any previous one.
        pagerViews = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        pagerViews.add(inflater.inflate(R.layout.allpicturebook_vp_view0, null));
        for (int i = 0; i < avPictureBookTypes.size(); i++) {
            pagerViews.add(inflater.inflate(R.layout.allpicturebook_vp_view1, null));
        }
        PictureBookPagerAdapter pictureBookPagerAdapter = new PictureBookPagerAdapter(pagerViews);
        all_picture_book_vp.setAdapter(pictureBookPagerAdapter);

        // Posted rather than applied directly, so the tabs are rebuilt on the handler's thread
        // after this method returns.
        Message msg = allPictureBookHandler.obtainMessage();
        msg.what = PICTUREBOOK_GETTITLES;
        msg.obj = avPictureBookTypes;
        allPictureBookHandler.sendMessage(msg);

        // The recommend page shows its setup prompt and hides the grid when there is no local user
        // or when either the child-age tag or the theme tag is null or empty. Only when both tags
        // are set is the grid shown and the recommendation query run with them.
        UserDBModel userDBModel = UserDBControl.getInstanc().findUserDBModel();
        if (userDBModel == null) {
            pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head).setVisibility(View.VISIBLE);
            pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_rv).setVisibility(View.INVISIBLE);
            ((TextView) pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head_tip)).setText("您可以设置孩子的年龄和偏好以获得适合您的绘本推荐。");
        } else {
            String childAgeTag = userDBModel.getChildAgeTag();
            String themeTypeTag = userDBModel.getThemeTypeTag();
            if (childAgeTag == null || childAgeTag.length() <= 0 || themeTypeTag == null || themeTypeTag.length() <= 0) {
                pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head).setVisibility(View.VISIBLE);
                pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_rv).setVisibility(View.INVISIBLE);
                ((TextView) pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head_tip)).setText("您可以设置孩子的年龄和偏好以获得适合您的绘本推荐。");
            } else {
                pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head).setVisibility(View.INVISIBLE);
                pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_rv).setVisibility(View.VISIBLE);
                PictureBookService.findRecommandPictureBook(new FindCallback<AVPictureBookList>() {
                    @Override
                    public void done(List<AVPictureBookList> list, AVException e) {
                        // A failed or empty recommendation result posts nothing, so the recommend
                        // grid stays empty.
                        if (e == null && list != null && list.size() != 0) {
                            Message msg = allPictureBookHandler.obtainMessage();
                            msg.what = PICTUREBOOK_GETRECOMMENDBOOK;
                            msg.obj = list;
                            allPictureBookHandler.sendMessage(msg);
                        }
                    }
                }, childAgeTag, themeTypeTag);
            }
        }

        // The image opens the age chooser only while the prompt is visible, so tapping it while
        // the grid is shown does nothing.
        ImageView allpicturebook_vp_view0_head_toset = (ImageView) pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head_toset);
        allpicturebook_vp_view0_head_toset.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (pagerViews.get(0).findViewById(R.id.allpicturebook_vp_view0_head).getVisibility() == View.VISIBLE) {
                    //点击头部，跳转到选择年龄的界面
                    ChooseAgeActivity.isFromMeActivity=false;
                    ChooseAgeActivity.isFromVideoActivity=false;
                    startActivity(new Intent(AllPictureBookActivityNew.this, ChooseAgeActivity.class));
                }
            }
        });


        // Appends one null slot per page (types + 1) to each of the three parallel lists; the
        // blocks below fill only slots that are still null.
        for (int i = 0; i <= avPictureBookTypes.size(); i++) {
            allPictureBook.add(null);
            allPictureBookLockState.add(null);
            pictureAdapters.add(null);
        }

        // The recommend page starts with no rows and no lock flags; the GETRECOMMENDBOOK case
        // fills it.
        if (allPictureBook.get(0) == null) {
            ArrayList<PictureBookInfo> pictureBookInfos = new ArrayList<PictureBookInfo>();//推荐
            allPictureBook.set(0, pictureBookInfos);
            ArrayList<Boolean> states = new ArrayList<Boolean>();
            allPictureBookLockState.set(0, states);
        }
        // Each type page starts with a header row that carries the type's phone image URL and its
        // community URL. That row has secOrder -1, so the sorting in GETTYPEBOOK keeps it ahead of
        // every sub-category block. Its lock flag starts as false.
        for (int i = 0; i < avPictureBookTypes.size(); i++) {
            if (allPictureBook.get(i + 1) == null) {
                ArrayList<PictureBookInfo> pictureBookInfos = new ArrayList<PictureBookInfo>();
                String imagePath = avPictureBookTypes.get(i).getAVFile("desPic_phone").getUrl();
                PictureBookInfo pictureBookInfo = new PictureBookInfo(-1, -1, TYPE_PICTUREBOOKINFO_HEADER, null, null, imagePath, avPictureBookTypes.get(i).getString("themeBbsUrl"));
                pictureBookInfos.add(pictureBookInfo);
                allPictureBook.set(i + 1, pictureBookInfos);

                ArrayList<Boolean> states = new ArrayList<Boolean>();
                states.add(false);
                allPictureBookLockState.set(i + 1, states);
            }
        }
        // For each type, the code fetches its sub-categories and then, for each sub-category,
        // fetches its books. Every non-empty book list is posted with arg1 set to the type index
        // and arg2 to the sub-category index. Sub-categories with no books post nothing, which
        // leaves gaps in secOrder that the insertion logic tolerates.
        for (int i = 0; i < avPictureBookTypes.size(); i++) {
            final int indexI = i;
            PictureBookSecTypeService.findPictureBookSecTypes(avPictureBookTypes.get(i), new FindCallback<AVPictureBookSecType>() {
                @Override
                public void done(final List<AVPictureBookSecType> list, AVException e) {
                    if (e == null && list != null && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            final int indexJ = j;
                            PictureBookSecTypeService.findPictureBooksBySecType(list.get(j), new FindCallback<AVPictureBookList>() {
                                @Override
                                public void done(List<AVPictureBookList> bookList, AVException e) {
                                    if (e == null && bookList != null && bookList.size() > 0) {
                                        Message msg = allPictureBookHandler.obtainMessage();
                                        msg.what = PICTUREBOOK_GETTYPEBOOK;
                                        // The sub-category title is read from the captured final
                                        // list, because the callback runs after the loop has moved
                                        // on.
                                        Object[] objs = new Object[]{list.get(indexJ).getString("title"), bookList};
                                        msg.obj = objs;
                                        msg.arg1 = indexI;
                                        msg.arg2 = indexJ;
                                        allPictureBookHandler.sendMessage(msg);
                                    }
                                }
                            });
                        }

                    }
                }
            });

        }

    }


    /**
     * Opens the community page for url only when the home-page record's bbsShutDown flag is false.
     * A null or empty url, a failed home-page query, and a shut-down flag all show the same
     * maintenance toast.
     */
    public void toBBS(final String url) {
        if(url!=null&&url.length()>0){
            HomePageService.getHomePage(new GetCallback<AndroidHomePage>() {
                @Override
                public void done(AndroidHomePage androidHomePage, AVException e) {
                    if (e == null) {
                        boolean isBBSShutDown = androidHomePage.getBoolean("bbsShutDown");
                        if (isBBSShutDown) {
                            Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                        } else {
                            Intent intent_bbs = new Intent(AllPictureBookActivityNew.this, BBSActivity.class);
                            intent_bbs.putExtra("url", url);
                            intent_bbs.putExtra("isFromHome", false);
                            startActivity(intent_bbs);
                        }
                    } else {
                        Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
                    }
                }
            });
        }else{
            Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
        }
    }


    /**
     * Runs on every return to the screen, so lock flags and icons reflect the user record as it
     * stands then.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadLockDatas();
    }

    /**
     * For each page, appends one slot per row and then sets the first size entries. A row is
     * marked true when it is not a book (header or title) or when getLockState reports the book
     * locked, and false otherwise. Every non-null page adapter is then notified, and its rebinding
     * calls getLockState again for each visible book.
     */
    private void loadLockDatas() {
        for (int i = 0; allPictureBook != null && i < allPictureBook.size(); i++) {
            final int indexI = i;
            if (allPictureBook.get(i) != null) {
                for (int j = 0; j < allPictureBook.get(i).size(); j++) {
                    allPictureBookLockState.get(indexI).add(null);
                }
                for (int j = 0; j < allPictureBook.get(i).size(); j++) {
                    final int indexJ = j;
                    PictureBookInfo pictureBookInfo = allPictureBook.get(i).get(j);
                    if (pictureBookInfo == null || pictureBookInfo.getAvPictureBookList() == null || getLockState(pictureBookInfo.getAvPictureBookList())) {
                        allPictureBookLockState.get(indexI).set(indexJ, true);
                    } else {
                        allPictureBookLockState.get(indexI).set(indexJ, false);
                    }
                }
            }
        }
        if (pictureAdapters != null) {
            for (int i = 0; i < pictureAdapters.size(); i++) {
                if (pictureAdapters.get(i) != null) {
                    pictureAdapters.get(i).notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The back button only finishes the activity.
     */
    @OnClick({R.id.allpicturebook_back})
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.allpicturebook_back:
                finish();
                break;
        }
    }


    public void onEventMainThread(NoneEvent event) {
    }

    /**
     * Returns false for the first call and opens a 1000 ms window during which every further call
     * returns true. The reset is posted on allPictureBookHandler, so it runs on the same thread as
     * the clicks. Taps at 0 ms and 600 ms give false and then true; a tap at 1100 ms gives false
     * again.
     */
    public boolean chickClicked() {
        if (!isClicked) {
            isClicked = true;
            allPictureBookHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClicked = false;
                }
            }, 1000);
            return false;
        } else {
            return true;
        }
    }

    /**
     * One row of a page grid. order is the page index (-1 for headers), and secOrder is the
     * sub-category index that GETTYPEBOOK sorts by. type picks the layout: title rows use title,
     * content rows use avPictureBookList, and header rows use imageUrl and detailUrl.
     */
    protected class PictureBookInfo {
        private int order;
        private int secOrder;
        private int type;
        private String title;
        private AVPictureBookList avPictureBookList;
        private String imageUrl;
        private String detailUrl;

        private PictureBookInfo() {
        }

        public PictureBookInfo(int order, int secOrder, int type, String title, AVPictureBookList avPictureBookList, String imageUrl, String detailUrl) {
            this.order = order;
            this.secOrder = secOrder;
            this.type = type;
            this.title = title;
            this.avPictureBookList = avPictureBookList;
            this.imageUrl = imageUrl;
            this.detailUrl = detailUrl;
        }

        public String getDetailUrl() {
            return detailUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public int getType() {
            return type;
        }

        public int getSecOrder() {
            return secOrder;
        }

        public String getTitle() {
            return title;
        }

        public AVPictureBookList getAvPictureBookList() {
            return avPictureBookList;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * A book is open when isTuiJian equals 5 or isLock equals 0. Any other book is locked when
     * there is no local user, or when neither the bought-order list nor the shared-order list
     * contains its order number. For example, isTuiJian 0, isLock 1 and orderNumber 12 with bought
     * list "3,12" gives false, meaning unlocked.
     */
    public boolean getLockState(AVPictureBookList avPictureBook) {
        boolean isLocked = false;
        boolean isTuiJian = avPictureBook.getInt("isTuiJian") == 5;
        boolean isSHared = avPictureBook.getInt("isLock") == 0;
        if (!isTuiJian && !isSHared) {
            UserDBControl userDBControl = UserDBControl.getInstanc();
            UserDBModel userDBModel = userDBControl.findUserDBModel();
            String hasBuyOrder = null;
            String hasShareOrder = null;
            if (userDBModel == null) {
                isLocked = true;
            } else {
                hasBuyOrder = userDBModel.getHasBuyBookOrderUI();
                hasShareOrder = userDBModel.getHasShareBookOrderUI();
                if (!(checkIsBuyOrShareBook(avPictureBook, hasBuyOrder) || checkIsBuyOrShareBook(avPictureBook, hasShareOrder))) {
                    isLocked = true;
                }
            }
        }
        return isLocked;
    }

    /**
     * Returns true at once for open books and false for a null order string. Otherwise the
     * comma-separated string is split and each entry is compared with the string form of
     * orderNumber as a whole. With orderNumber 12, "3,12,40" matches but "3,120" does not, and an
     * empty string never matches.
     */
    private boolean checkIsBuyOrShareBook(AVPictureBookList book, String orderString) {
        boolean isTuiJian = book.getInt("isTuiJian") == 5;
        boolean isSHared = book.getInt("isLock") == 0;
        if (!isTuiJian && !isSHared) {
            if (orderString != null) {
                String order = book.getNumber("orderNumber") + "";
                boolean contain = false;
                if (orderString.compareTo("") != 0) {
                    String[] arr = orderString.split(",");
                    for (String s : arr) {//遍历所有订单号
                        if (s.compareTo(order) == 0) {
                            contain = true;
                            break;
                        }
                    }
                }

                Debug.printline("检测是否存在：" + order + "----" + orderString);
                return contain;
            } else {
                return false;

            }
        } else {
            return true;
        }
    }

    /**
     * Holds the very list stored in allPictureBook for its page, so rows the handler inserts
     * appear once the adapter is notified or replaced. Binding is dispatched by holder class.
     */
    public class PictureBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<PictureBookInfo> pictureBookInfos;

        private PictureBookAdapter() {
        }

        public PictureBookAdapter(ArrayList<PictureBookInfo> pictureBookInfos) {
            this.pictureBookInfos = pictureBookInfos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater inflater = LayoutInflater.from(AllPictureBookActivityNew.this);
            if (viewType == TYPE_PICTUREBOOKINFO_TITLE) {
                View view = inflater.inflate(R.layout.allpicturebook_pb_rv_title_item, parent, false);
                holder = new TitleViewHolder(view);
                ((TitleViewHolder) holder).allpicturebook_pb_rv_title_item_text = (TextView) view.findViewById(R.id.allpicturebook_pb_rv_title_item_text);
            } else if (viewType == TYPE_PICTUREBOOKINFO_CONTENT) {
                View view = inflater.inflate(R.layout.allpicturebook_pb_rv_content_item, parent, false);
                holder = new ItemViewHolder(view);
                ((ItemViewHolder) holder).all_story_book_item_title = (TextView) view.findViewById(R.id.all_story_book_item_title);
                ((ItemViewHolder) holder).all_story_book_item_lock = (ImageView) view.findViewById(R.id.all_story_book_item_lock);
                ((ItemViewHolder) holder).all_story_book_item = (ImageView) view.findViewById(R.id.all_story_book_item);
                ((ItemViewHolder) holder).all_picture_book_item_rl = (RelativeLayout) view.findViewById(R.id.all_picture_book_item_rl);
            } else if (viewType == TYPE_PICTUREBOOKINFO_HEADER) {
                View view = inflater.inflate(R.layout.allpicturebook_pb_rv_header_item, parent, false);
                holder = new HeaderViewHolder(view);
                ((HeaderViewHolder) holder).allpicturebook_vp_view1_head_ads = (ImageView) view.findViewById(R.id.allpicturebook_vp_view1_head_ads);
                ((HeaderViewHolder) holder).allpicturebook_vp_view1_seemore = (ImageView) view.findViewById(R.id.allpicturebook_vp_view1_seemore);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof TitleViewHolder) {
                onBindTitleViewHolder((TitleViewHolder) holder, position);
            } else if (holder instanceof ItemViewHolder) {
                onBindItemViewHolder((ItemViewHolder) holder, position);
            } else if (holder instanceof HeaderViewHolder) {
                onBindHeaderViewHolder((HeaderViewHolder) holder, position);
            }
        }

        /**
         * Loads the type's banner with memory and disk caching and a 1000×1000 bound. A successful
         * load is also put in PhotoUtils' cache, and a failed load leaves the view as it was.
         */
        private void onBindHeaderViewHolder(final HeaderViewHolder holder, final int position) {
            final String imagePath = pictureBookInfos.get(position).getImageUrl();
            BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configMemoryCacheEnabled(true);
            bitmapUtils.configDiskCacheEnabled(true);
            bitmapUtils.configDefaultBitmapMaxSize(1000, 1000);
            bitmapUtils.display(holder.allpicturebook_vp_view1_head_ads, imagePath, new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    holder.allpicturebook_vp_view1_head_ads.setImageBitmap(bitmap);
                    PhotoUtils.cachePhoto(imagePath, bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                }
            });

            // findViewById on a view whose own id matches returns that view, so this listener
            // lands on the see-more image itself. It opens the community page for the row's
            // detailUrl.
            holder.allpicturebook_vp_view1_seemore.findViewById(R.id.allpicturebook_vp_view1_seemore).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    //跳转到社区相关页面
                    toBBS(pictureBookInfos.get(position).getDetailUrl());
                }
            });
        }

        private void onBindTitleViewHolder(final TitleViewHolder holder, final int position) {

            holder.allpicturebook_pb_rv_title_item_text.setText(pictureBookInfos.get(position).getTitle());
        }

        /**
         * Uses a cover already in PhotoUtils' cache when there is one. Otherwise the cover is
         * loaded at up to 400×400 with a default placeholder and cached on success.
         */
        private void onBindItemViewHolder(final ItemViewHolder holder, final int position) {
            final AVPictureBookList avPictureBookList = pictureBookInfos.get(position).getAvPictureBookList();
            holder.all_story_book_item_title.setText(avPictureBookList.getString("title"));
            if (avPictureBookList.getAVFile("image") != null) {
                final String imagePath = avPictureBookList.getAVFile("image").getUrl();
                Bitmap bitmap = PhotoUtils.getcachePhoto(imagePath);
                if (bitmap != null) {
                    holder.all_story_book_item.setImageBitmap(bitmap);
                } else {
                    BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                    bitmapUtils.configMemoryCacheEnabled(true);
                    bitmapUtils.configDiskCacheEnabled(true);
                    bitmapUtils.configDefaultBitmapMaxSize(400, 400);
                    bitmapUtils.configDefaultLoadingImage(R.drawable.home40l_book_default);
                    bitmapUtils.display(holder.all_story_book_item, imagePath, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            holder.all_story_book_item.setImageBitmap(bitmap);
                            PhotoUtils.cachePhoto(imagePath, bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                        }
                    });
                }
            }
            // Locked books show an icon: isLock 1 uses storybook_lock and isLock 2 uses
            // storybook_lock_share. Any other value keeps whatever background the recycled view
            // already had.
            if (getLockState(avPictureBookList)) {
                holder.all_story_book_item_lock.setVisibility(View.VISIBLE);
                if (avPictureBookList.getInt("isLock") == 1) {
                    holder.all_story_book_item_lock.setBackgroundResource(R.drawable.storybook_lock);
                } else if (avPictureBookList.getInt("isLock") == 2) {
                    holder.all_story_book_item_lock.setBackgroundResource(R.drawable.storybook_lock_share);

                }
            } else {
                holder.all_story_book_item_lock.setVisibility(View.INVISIBLE);
            }
            // A tap passes the one-second debounce and disables the cell. It then scales the cell
            // 1 → 0.7 → 1 over 200 ms, opens the story book with the cover view when the animation
            // stops, and re-enables the cell 500 ms later.
            holder.all_picture_book_item_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(final View v) {
                    VdsAgent.onClick(this, v);
                    if (!chickClicked()) {
                        v.setClickable(false);
                        ViewAnimator.animate(v)
                                .scale(1, 0.7f, 1)
                                .duration(200)
                                .interpolator(new AccelerateDecelerateInterpolator())
                                .onStop(new AnimationListener.Stop() {
                                    @Override
                                    public void onStop() {
                                        StoryBookActivity.toStoryBookActivity(AllPictureBookActivityNew.this, holder.all_story_book_item, avPictureBookList, false);

                                        allPictureBookHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                v.setClickable(true);
                                            }
                                        }, 500);
                                    }
                                })
                                .start();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return pictureBookInfos.size();
        }

        /**
         * The stored row type is what onCreateViewHolder receives as viewType.
         */
        @Override
        public int getItemViewType(int position) {
            return pictureBookInfos.get(position).getType();
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView allpicturebook_pb_rv_title_item_text;

            public TitleViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            private TextView all_story_book_item_title;
            private ImageView all_story_book_item_lock;
            private ImageView all_story_book_item;
            private RelativeLayout all_picture_book_item_rl;

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private ImageView allpicturebook_vp_view1_head_ads;
            private ImageView allpicturebook_vp_view1_seemore;

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Serves the pre-inflated page views: instantiateItem adds the page's view to the container
     * and returns it, destroyItem removes it, and isViewFromObject compares by identity.
     * getItemPosition keeps the base behaviour of reporting every page as unchanged, so different
     * pages are shown by setting a new adapter, as loadPictureBookDatas does.
     */
    public class PictureBookPagerAdapter extends PagerAdapter {
        private List<View> views;

        private PictureBookPagerAdapter() {
        }

        public PictureBookPagerAdapter(List<View> views) {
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
            container.removeView(views.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }


}
