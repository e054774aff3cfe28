/*
 * Shows picture books on three ViewPager pages: recommended, from the purchase query and from the
 * share query. Each page has a GridView whose adapter draws a cover, a title and a lock badge, and
 * opens the book when tapped. PictureBookService callbacks post their result lists to
 * storyBookHandler. The handler stores each list, builds a matching list of lock flags from the
 * book fields and the order strings in the local user record, and attaches a MyPictureBookAdapter
 * to the right page. initView must run before loadData, because loadData and the handler reach
 * into the inflated pages. onResume recomputes the lock flags and queries the recommendations
 * again.
 */
package com.ixleria.english.donutabc.reading;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FindCallback;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVPictureBookList;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.service.PictureBookService;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllStoryBookActivity extends BaseActivity{
    /** 全部绘本 */
	public static final int STORYBOOK_GETALLBOOK = 0x01;
    /** 推荐绘本 */
	public static final int STORYBOOK_GETRECOMMANDBOOK = 0x02;
    /** 分享绘本 */
	public static final int STORYBOOK_GETSHAREBOOK = 0x03;
	/**
	 * These values only choose which lock-state list getLockStates fills. They are not page
	 * positions: page 0 is recommended, page 1 is the purchase list and page 2 is the share list.
	 */
	private static final int INDEX_ALL = 1;
	private static final int INDEX_RECOMMAND = 2;
	private static final int INDEX_SHARE = 3;
    /** 我的推荐绘本 */
    private Button my_public_recommand_btn;
    /** 我的免费绘本 */
    private Button my_free_picture_book_btn;
    /** 我的全部绘本 */
    private Button my_picture_book_btn;
    /** 绘本主界面切换ViewPager */
    private ViewPager all_story_book_vp;
    /** 绘本主界面切换之后的界面 */
    private List<View> views;
    /** 绘本主界面适配器 */
    private StoryBookPagerAdapter storyBookPagerAdapter;
    /** 推荐绘本适配器 */
    private MyPictureBookAdapter recommandMyPictureBookAdapter;
    /** 全部绘本适配器 */
    private MyPictureBookAdapter allMyPictureBookAdapter;
    /** 分享绘本适配器 */
    private MyPictureBookAdapter shareMyPictureBookAdapter;
    /** 全部绘本list集合 */
    private List<AVPictureBookList> allList;
    /**
     * Holds one lock flag per entry of allList, at the same index, where true shows the lock
     * badge. The adapter keeps this same list object, so it is refilled in place and never
     * replaced.
     */
    private List<Boolean> allLockStates;
    /** 推荐绘本list集合 */
    private List<AVPictureBookList> recommandList;
    private List<Boolean> recommandLockStates;
    /** 分享绘本list集合 */
    private List<AVPictureBookList> shareList;
    private List<Boolean> shareLockStates;
    /** 返回按钮 */
    private Button allstorybook_back_btn;
    /** 已加载图片地址 */
    public List<String> urllist = new ArrayList<String>();
    /**
     * Any message sent here, whatever its what value, reruns only the recommendation query,
     * through loadData(false).
     */
    private Handler refreshRecommendHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData(false);
        }
    };

	private boolean isClicked;
	/**
	 * Debounces taps on a book. The first call returns false and sets isClicked, and a task on
	 * storyBookHandler clears the flag 1000 ms later. Any call inside that window returns true, so
	 * the caller ignores the tap.
	 */
	public boolean chickClicked(){
		boolean isCli = false;
		if (!isClicked)
		{
			isClicked = true;
			storyBookHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					isClicked = false;
				}
			}, 1000);
		}
		else
		{
			isCli = true; // 已经被点击过
		}
		return isCli;
	}
    /**
     * Receives query results on the thread that created the activity, so the grid and visibility
     * changes below run on the UI thread even though the FindCallbacks post from elsewhere.
     */
    public Handler storyBookHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case STORYBOOK_GETALLBOOK:{
				// A null or empty list leaves this page unchanged. The AVException from the
				// callback is not passed along, so a failed query looks the same as an empty one.
				List<AVPictureBookList> list = (List<AVPictureBookList>) msg.obj;
				if (list != null && list.size() > 0 ){
					allList = list;
					// Lock flags must be built before the adapter is created, because the
					// adapter's getCount reads the size of the lock list, not the size of the book
					// list.
					getLockStates(list,INDEX_ALL);
					allMyPictureBookAdapter = new MyPictureBookAdapter(getApplicationContext(), list,allLockStates);
	                // Page 1 of the ViewPager shows the purchase list.
	                GridView gridView = (GridView)views.get(1).findViewById(R.id.all_story_book_gird_view);
	                gridView.setAdapter(allMyPictureBookAdapter);
				}
				}break;
			case STORYBOOK_GETRECOMMANDBOOK:{
				List<AVPictureBookList> list = (List<AVPictureBookList>) msg.obj;
				if (list != null && list.size() > 0 ){
					recommandList = list;
					getLockStates(list,INDEX_RECOMMAND);
					Debug.e("recommandLockStates======");
					if (recommandLockStates == null){
						Debug.e("recommandLockStates=====null");
					}
					recommandMyPictureBookAdapter = new MyPictureBookAdapter(getApplicationContext(), list,recommandLockStates);
	                // Page 0 of the ViewPager shows the recommendations.
	                GridView gridView = (GridView)views.get(0).findViewById(R.id.all_story_book_gird_view);
	                gridView.setAdapter(recommandMyPictureBookAdapter);
				}else{
					views.get(0).findViewById(R.id.storybook_header_gridview_r).setVisibility(View.VISIBLE);
                    views.get(0).findViewById(R.id.all_story_book_gird_view).setVisibility(View.INVISIBLE);
                    ((TextView)views.get(0).findViewById(R.id.storybook_recommend_tip)).setText("抱歉，暂时没有适合的绘本。您可以重新设置。");
                }
				}break;
			case STORYBOOK_GETSHAREBOOK:{
				List<AVPictureBookList> list = (List<AVPictureBookList>) msg.obj;
				if (list != null && list.size() > 0 ){
					shareList = list;
					getLockStates(list,INDEX_SHARE);
					shareMyPictureBookAdapter = new MyPictureBookAdapter(getApplicationContext(), list,shareLockStates);
					// Page 2 of the ViewPager shows the share list. After this block control falls
					// into the default case, which does nothing.
					GridView gridView = (GridView)views.get(2).findViewById(R.id.all_story_book_gird_view);
	                gridView.setAdapter(shareMyPictureBookAdapter);
				}
			}
			default:
				break;
			}
    	}
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView inflates the three pages before loadData, because loadData writes into
		// views.get(0).
		initView();
		loadData(true);
		// Opens on page 2, the share list, with the matching header button highlighted.
		changeButtonBG(2);
		all_story_book_vp.setCurrentItem(2,true);
	}

    /**
     * isLoadAll true also fetches the purchase and share lists. false only refreshes the
     * recommendation page. Without network nothing is queried and every page keeps what it shows.
     */
    public void loadData(boolean isLoadAll){
        if (NetWorkUtils.theNetIsOK(getApplicationContext())){
            final String [] s;

            if (isLoadAll){
                PictureBookService.findPurchasePictureBook(new FindCallback<AVPictureBookList>(){
                    @Override
                    public void done(List<AVPictureBookList> list, AVException e) {
                        Message msg = storyBookHandler.obtainMessage();
                        msg.what = STORYBOOK_GETALLBOOK;
                        msg.obj = list;
					storyBookHandler.sendMessage(msg);
                    }
                });
                PictureBookService.findSharePictureBook(new FindCallback<AVPictureBookList>() {
                    @Override
                    public void done(List<AVPictureBookList> list, AVException e) {
                        Message msg = storyBookHandler.obtainMessage();
                        msg.what = STORYBOOK_GETSHAREBOOK;
                        msg.obj = list;
                        storyBookHandler.sendMessage(msg);
                    }
                });
            }
            // The recommendation page is refreshed on every call that has network, whatever
            // isLoadAll is. Its state depends on the local user record.
            UserDBControl dbControl = UserDBControl.getInstanc();
            UserDBModel userFromDB = dbControl.findUserDBModel();
            // With no local user there are no preferences to match, so the header asks the user to
            // set the child's age and preferences, and the grid is hidden.
            if (userFromDB == null) {
                views.get(0).findViewById(R.id.storybook_header_gridview_r).setVisibility(View.VISIBLE);
                views.get(0).findViewById(R.id.all_story_book_gird_view).setVisibility(View.INVISIBLE);
                ((TextView)views.get(0).findViewById(R.id.storybook_recommend_tip)).setText("您可以设置孩子的年龄和偏好以获得适合您的绘本推荐。");

            }else {
                String age = userFromDB.getChildAgeTag();
                String theme = userFromDB.getThemeTypeTag();
                // Both tags must be non-null and non-empty before a recommendation query is sent.
                // Otherwise the same settings prompt is shown.
                if (age == null|| age.length() <= 0  || theme == null || theme.length() <= 0){
                    views.get(0).findViewById(R.id.storybook_header_gridview_r).setVisibility(View.VISIBLE);
                    views.get(0).findViewById(R.id.all_story_book_gird_view).setVisibility(View.INVISIBLE);
                    ((TextView)views.get(0).findViewById(R.id.storybook_recommend_tip)).setText("您可以设置孩子的年龄和偏好以获得适合您的绘本推荐。");
                }else {
                    // Hides the prompt before the query returns. The grid becomes visible and
                    // keeps its old adapter until the handler installs a new one.
                    views.get(0).findViewById(R.id.storybook_header_gridview_r).setVisibility(View.INVISIBLE);
                    views.get(0).findViewById(R.id.all_story_book_gird_view).setVisibility(View.VISIBLE);
                    s = new String[2];
                    s[0] = age;
                    s[1] = theme;
                    // Queries books that match the saved age tag and theme tag. The result goes to
                    // the handler as STORYBOOK_GETRECOMMANDBOOK.
                    PictureBookService.findRecommandPictureBook(new FindCallback<AVPictureBookList>() {
                        @Override
                        public void done(List<AVPictureBookList> list, AVException e) {
                            Message msg = storyBookHandler.obtainMessage();
                            msg.what = STORYBOOK_GETRECOMMANDBOOK;
                            msg.obj = list;
                            storyBookHandler.sendMessage(msg);
                        }
                    }, s[0], s[1]);
                }
            }
        }
    }

    /**
     * Sets up the three header buttons, the ViewPager with three inflated grid pages, the back
     * button and the settings link on the recommendation page. The buttons and the pager keep each
     * other in step through changeButtonBG.
     */
    public void initView(){
        /** 加载布局文件 */
	    setContentView(R.layout.activity_allstorybook);
        /** 加载头部的按钮 */
	    my_picture_book_btn = (Button)findViewById(R.id.my_picture_book_btn);
	    my_public_recommand_btn = (Button)findViewById(R.id.my_public_recommand_btn);
        my_free_picture_book_btn = (Button)findViewById(R.id.my_free_picture_book_btn);
        /** 三种绘本的点击切换 */
	    my_public_recommand_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				changeButtonBG(0);
                all_story_book_vp.setCurrentItem(0,true);
			}
		});
        my_picture_book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v){
                VdsAgent.onClick(this, v);
                changeButtonBG(1);
                all_story_book_vp.setCurrentItem(1,true);
            }
        });
        my_free_picture_book_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                changeButtonBG(2);
                all_story_book_vp.setCurrentItem(2,true);
            }
        });
        /** 加载viewpager */
        all_story_book_vp = (ViewPager)findViewById(R.id.all_story_book_vp);
        /** 容纳page的集合 */
        views = new ArrayList<>();
        /** 获取LayoutInflater，为了下面直接获得view对象 */
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        // All three pages use the same grid layout. Their order here fixes the page indexes used
        // elsewhere: 0 recommended, 1 purchase, 2 share.
        views.add(inflater.inflate(R.layout.allstorybook_vp_gv,null));
        views.add(inflater.inflate(R.layout.allstorybook_vp_gv,null));
        views.add(inflater.inflate(R.layout.allstorybook_vp_gv,null));

        storyBookPagerAdapter = new StoryBookPagerAdapter(views);
        all_story_book_vp.setAdapter(storyBookPagerAdapter);

        all_story_book_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the header highlight in step when the user swipes instead of tapping a
                // button.
                changeButtonBG(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
        /** 加载返回按钮 */
        allstorybook_back_btn = (Button)findViewById(R.id.allstorybook_back_btn);
        allstorybook_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				finish();
			}
		});

        (views.get(0).findViewById(R.id.storybook_toset)).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The link opens ChooseAgeActivity only while the prompt header is visible, that
                // is, while there are no usable preferences or no recommended results.
                if (views.get(0).findViewById(R.id.storybook_header_gridview_r).getVisibility() == View.VISIBLE) {
                    ChooseAgeActivity.isFromMeActivity = false;
                    ChooseAgeActivity.isFromVideoActivity = false;
                    startActivity(new Intent(AllStoryBookActivity.this, ChooseAgeActivity.class));
                }
            }
        });
    }

    /**
     * 切换时改变按钮样式
     * @param i 选中的页面下标
     */
    public void changeButtonBG(int i){

		// Highlights the button for page i and clears the other two. A value outside 0 to 2 leaves
		// all backgrounds unchanged.
		if (i == 0) {
            my_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
            my_public_recommand_btn.setBackgroundResource(R.drawable.my_head_btn_select);
            my_free_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
        }else if (i == 1) {
            my_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_select);
            my_public_recommand_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
            my_free_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
        }else if (i == 2){
            my_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
            my_public_recommand_btn.setBackgroundResource(R.drawable.my_head_btn_unselect);
            my_free_picture_book_btn.setBackgroundResource(R.drawable.my_head_btn_select);
        }
    }
    /**
     * 定义ViewPager适配器
     *
     */
    public class StoryBookPagerAdapter extends PagerAdapter {
        /**
         * Always serves the same three pre-inflated views. Pages are moved in and out of the
         * container, never recreated.
         */
        private List<View> views;
        public StoryBookPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public int getCount() {

            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the view itself, so identity comparison is enough.
            return view == object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));

        }
        @Override
        public int getItemPosition(Object object) {

            // Returns the PagerAdapter default, which reports pages as unchanged, so
            // notifyDataSetChanged does not rebuild the three pages.
            return super.getItemPosition(object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }
    /**
     * 定义绘本列表的适配器
     *
     */
    public class MyPictureBookAdapter extends BaseAdapter{
        /**
         * Builds one grid cell per book, with cover, title and lock badge, and opens the book on
         * tap. list and lockStates are read by the same position, so they must be the same length.
         */
        Context context;
        List<AVPictureBookList> list;
        List<Boolean> lockStates;
        public MyPictureBookAdapter(Context c,List<AVPictureBookList> list,List<Boolean> lockStates){
            this.context = c;
            this.list = list;
            this.lockStates = lockStates;
        }
        @Override
        public int getCount() {
            // The item count comes from lockStates. Because the activity clears and refills that
            // list in place, the grid follows it after notifyDataSetChanged.
            return lockStates.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the book. Callers that need the book read list
            // directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when one is given and inflates a new one only when it is
            // null. All views below are reset for the current position.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.all_picture_book_item, null);
            }

            /** 加载图片 */
            final ImageView iv = (ImageView) convertView.findViewById(R.id.all_story_book_item);
            final TextView tv = (TextView) convertView.findViewById(R.id.all_story_book_item_title);

            // Books without an "image" file get no cover, and a recycled cell keeps whatever image
            // it showed before.
            if (list.get(position) != null && list.get(position).getAVFile("image") != null) {
                final String s = list.get(position).getAVFile("image").getUrl();
                // The PhotoUtils cache is checked first, so a cover downloaded earlier is shown
                // without a new request.
                Bitmap cachephoto = PhotoUtils.getcachePhoto(s);
                if (cachephoto != null){
                    iv.setImageBitmap(cachephoto);
                }else {
                    // When the cover is not cached, it is loaded with memory and disk caching,
                    // capped at 350 by 350 pixels, and shows the default book image until it
                    // arrives.
                    BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
                    bitmapUtils.configMemoryCacheEnabled(true);
                    bitmapUtils.configDiskCacheEnabled(true);
                    bitmapUtils.configDefaultBitmapMaxSize(350,350);
                    bitmapUtils.configDefaultLoadingImage(R.drawable.home40l_book_default);

                    bitmapUtils.display(iv, s, new BitmapLoadCallBack<ImageView>() {

                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                            iv.setImageBitmap(bitmap);
                            // The bitmap is stored in PhotoUtils and its URL is recorded in
                            // urllist, so onDestroy can remove it again.
                            PhotoUtils.cachePhoto(s,bitmap);
                            urllist.add(s);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                        }
                    });

                }
            }
            /** 加载绘本标题 */
            if (list.get(position) != null)
                tv.setText(list.get(position).getString("title"));

            /** 判断是否锁状态 */
            ImageView lock =(ImageView) convertView.findViewById(R.id.all_story_book_item_lock);
            // The badge is shown when the book is locked. isLock 1 selects the purchase lock image
            // and isLock 2 selects the share lock image. Any other value leaves the badge
            // background as it was.
            if (list.get(position) == null || lockStates.get(position) ){
                lock.setVisibility(View.VISIBLE);
                if (list.get(position).getInt("isLock") == 1){
                    lock.setBackgroundResource(R.drawable.storybook_lock);
                }else if (list.get(position).getInt("isLock") == 2){
                    lock.setBackgroundResource(R.drawable.storybook_lock_share);
                }
            }
            else{
                lock.setVisibility(View.INVISIBLE);
            }
            /** 点击进入绘本 */
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(final View v) {
                VdsAgent.onClick(this, v);
				// Ignores taps that arrive within a second of the last accepted tap.
				if(!chickClicked()){
					// The cell also stays unclickable until 500 ms after the animation ends, so a
					// second tap cannot open the book twice.
					v.setClickable(false);
						// Shrinks the cell to 0.7 of its size and back over 200 ms, then opens
						// StoryBookActivity with the cover view and the book at this position.
						ViewAnimator
								.animate(v)
								.scale(1f, 0.7f, 1f)
								.duration(200)
								.interpolator(
										new AccelerateDecelerateInterpolator())
								.onStop(new AnimationListener.Stop() {

									@Override
									public void onStop() {
                                        Debug.printline("进入故事");
											StoryBookActivity
													.toStoryBookActivity(
                                                            AllStoryBookActivity.this,
															iv,
															list.get(position),
                                                            false);
											storyBookHandler
													.postDelayed(
															new Runnable() {

																@Override
																public void run() {
                                                                    v.setClickable(true);

																}
                                                            }, 500
                                                    );
										}
                                }).start();
                    }
                }
            });
            return convertView;

        }
    }
    
    public void onEventMainThread(NoneEvent event) {}
    /*
     * 判断是否加锁
     */
    public boolean getLockState(AVPictureBookList avPictureBookList){
    	boolean loackState = false;
    	 /** 判断isTuiJian是否为5 */
        if (avPictureBookList.getInt("isTuiJian") == 5) {
            loackState = false;
        }else{
        	 if (avPictureBookList.getInt("isLock") == 0) {
             loackState = false;
            }else {
            	UserDBControl userDBControl = UserDBControl.getInstanc();
                UserDBModel userFromDB = userDBControl.findUserDBModel();
            	if (userFromDB == null)
                    loackState = true;
            	else{
            		String boughString = userFromDB.getHasBuyBookOrderUI();
            		String shareBoughString = userFromDB.getHasShareBookOrderUI();
            		// Example: if the purchase string is "3,7,12" and this book's orderNumber is
            		// 7, the first check returns true, so the lock state is false and the badge is
            		// hidden.
            		if (checkIsBuyOrShareBook(avPictureBookList,boughString) || checkIsBuyOrShareBook(avPictureBookList,shareBoughString)){
            			loackState = false;
            		}else{
            			loackState = true;
            		}
            	}
            	 
            }
        }
    	return loackState;
    }
    
    /**
     * Returns true when the book counts as open for this order string. That is the case when
     * isTuiJian is 5, when isLock is 0, or when the book's orderNumber equals one of the
     * comma-separated entries. A null string returns false.
     */
    private boolean checkIsBuyOrShareBook(AVPictureBookList avPictureBookList,String boughString){
    	boolean loackState = false;
    	 /** 判断isTuiJian是否为5 */
        if (avPictureBookList.getInt("isTuiJian") == 5) {
        	loackState = true;
        }else {
        	 if (avPictureBookList.getInt("isLock") == 0) {
        		
        		loackState = true;
            }else {
            	if (boughString != null){
               	 // The number is turned into text with string concatenation, so the match is an
               	 // exact text comparison against each entry.
               	 String orderID = ""+avPictureBookList.getNumber("orderNumber");
                    if (boughString.compareTo("") ==0){
                   	 loackState = false;
                    }
	        	    // Example: "3,7,12" splits into "3", "7" and "12". With orderID "7" the loop
	        	    // stops at the second entry and returns true.
	        	    String[] boughStringList = boughString.split(",");
                    for (String buyBook : boughStringList){
                   	 if ( buyBook.compareTo(orderID) == 0){
                   		loackState = true;
                   		break;
                    	}
                    }
                    Debug.printline("检测是否存在："+orderID+"----"+boughString);
	           }else{
	        	   loackState = false;
	           }
            }
        }
    	return loackState;
    }
    
    /**
     * Rebuilds the lock flags for one list, chosen by an INDEX_ constant. An unknown value does
     * nothing.
     */
    public void getLockStates(List<AVPictureBookList> avPictureBookLists,int whichList){
    	if (whichList == INDEX_ALL){
    		if (allLockStates == null){

                allLockStates = new ArrayList<>();
            }
    		// Clears and refills the existing list instead of creating a new one, because the
    		// adapter holds a reference to this object. The new flags take effect when
    		// notifyDataSetChanged is called.
    		allLockStates.clear();
    		for (int i = 0; i< avPictureBookLists.size();i++){
    			allLockStates.add(i,getLockState(avPictureBookLists.get(i)));
    		}
    	}
    	else if (whichList == INDEX_RECOMMAND){
    		if (recommandLockStates == null) {

                recommandLockStates = new ArrayList<>();
            }
            recommandLockStates.clear();
            for(int i = 0; i < avPictureBookLists.size(); i++) {
            	recommandLockStates.add(i, getLockState(avPictureBookLists.get(i)));
            }
        } else if (whichList == INDEX_SHARE) {
            if (shareLockStates == null) {
                shareLockStates = new ArrayList<>();
            }
            shareLockStates.clear();
            for(int i = 0; i < avPictureBookLists.size(); i++) {
            	shareLockStates.add(i,getLockState(avPictureBookLists.get(i)));
            }
        }
    }
    
    /**
     * Recomputes every lock list from the current user record, refreshes all three grids, and
     * queries the recommendations again. It also starts the analytics page timer that onPause
     * stops.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The recommendation flags are emptied first. If recommandList is empty they stay empty,
        // and the recommendation grid then shows no cells.
        if (recommandLockStates != null){
            recommandLockStates.clear();
        }

        if (allList != null && allList.size() >0)
            getLockStates(allList,INDEX_ALL);
        if (recommandList != null && recommandList.size() >0)
            getLockStates(recommandList,INDEX_RECOMMAND);
        if (shareList != null && shareList.size() >0)
            getLockStates(shareList,INDEX_SHARE);
        // Posts the refresh for the purchase grid through runOnUiThread. The other two adapters
        // are refreshed directly here, because onResume already runs on the UI thread.
        if (allMyPictureBookAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    allMyPictureBookAdapter.notifyDataSetChanged();
                }
            });
        }
        if (recommandMyPictureBookAdapter != null)
            recommandMyPictureBookAdapter.notifyDataSetChanged();
        if (shareMyPictureBookAdapter != null)
            shareMyPictureBookAdapter.notifyDataSetChanged();
        if (storyBookPagerAdapter != null) {
            storyBookPagerAdapter.notifyDataSetChanged();
        }
        // Reloads only the recommendations, for example after ChooseAgeActivity has saved a new
        // age and theme.
        loadData(false);
        // The page name given here must match the one given to onPageEnd in onPause, so the
        // analytics time is counted for this page.
        MobclickAgent.onPageStart("全部绘本");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("全部绘本");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every cover downloaded by this screen from the PhotoUtils cache.
        PhotoUtils.removePhoto(urllist);
    }
}
