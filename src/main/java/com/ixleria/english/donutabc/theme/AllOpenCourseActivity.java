/*
 * Shows a pager whose first page is a grid of all themes, opening a theme's course screen when a
 * cell is tapped. onCreate shows a loading dialog and asks ThemeService for the theme list, which
 * comes back as a type-1 ThemeEvent; onThemeEvent then fills the grid with an OpenCourseAdapter
 * and dismisses the dialog. If that event comes while the activity is in the background, the list
 * is parked in pendingThemeList and applied in onResume. A second path, loadData plus handler,
 * reads the child's age and story tags from the local user record and either shows a setup prompt
 * or fills a recommendation grid with themes whose isShow is "1". Both grids share lastClickTime,
 * so taps are throttled across them.
 */
package com.ixleria.english.donutabc.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.entity.avobject.AVTheme;
import com.ixleria.english.donutabc.entity.avobject.AVVideo;
import com.ixleria.english.donutabc.personalsetting.ChooseAgeActivity;
import com.ixleria.english.donutabc.service.ThemeService;
import com.ixleria.english.donutabc.service.event.ThemeEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.dialog.ViewDetailLoadingDialog;
import com.ixleria.english.donutabc.util.AppUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AllOpenCourseActivity extends BaseActivity{
	/**
	 * Filled by ViewUtils.inject in onCreate; null before that call.
	 */
	@ViewInject(R.id.all_open_course_btn)private Button allOpenCourseBtn;
	@ViewInject(R.id.all_open_course_vp)private ViewPager allOpenCourse_vp;
	/**
	 * Pages held by the pager. initView puts the all-themes grid at index 0; the handler and
	 * loadData read the recommendation widgets from index 1.
	 */
	private List<View> views;
	private AllOpenCoursePagerAdapter pagerAdapter;
	private OpenCourseAdapter allOpenCourseAdapter;
	
	/**
	 * Set by onThemeEvent only for a non-empty list. Once non-null, onEventMainThread and onResume
	 * stop parking and applying pending lists.
	 */
	private List<AVTheme> allThemeList;
	/**
	 * Latest type-1 list that arrived while the activity was not in the foreground; onResume
	 * clears it and applies it once.
	 */
	private List<AVTheme> pendingThemeList;
	public final static int MIN_CLICK_DELAY_TIME = 1000; // 点击间隔时间
    /**
     * Shared by both grids' item listeners, so a tap on either blocks the other too. Example: a
     * tap at 5000 ms opens a theme, a tap at 5800 ms (diff 800, not > 1000) is ignored, and a tap
     * at 6001 ms passes.
     */
    private long lastClickTime = 0L; // 上次点击时间
    /**
     * Shown in onCreate and dismissed by onThemeEvent, whatever the size of the list it gets.
     */
    private ViewDetailLoadingDialog dialog;
	
	/**
	 * Starts the screen with no extras; everything is loaded after start.
	 */
	public static void goAllOpenCourseActivity(Activity fromActivity) {
		Intent intent = new Intent(fromActivity, AllOpenCourseActivity.class);
		fromActivity.startActivity(intent);
	}
	
    /**
     * Any message, whatever its contents, triggers loadData on the thread that built this handler.
     */
    private Handler refreshRecommendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadData() ;
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allopencourse);
        // Must come after setContentView so the @ViewInject fields and the @OnClick method find
        // their views.
        ViewUtils.inject(this);
		dialog  = new ViewDetailLoadingDialog(this, "正在努力加载...");
        dialog.show() ;
		// The reply is asynchronous, so initView runs first and the grid stays empty until a
		// type-1 ThemeEvent arrives.
		ThemeService.getTheme(Integer.MAX_VALUE,0);//获取主题列表，通知event为ThemeEvent
		initView();
	}

	private void initView(){
		LayoutInflater inflater = null;
		views = new ArrayList<View>();
		inflater = LayoutInflater.from(getApplicationContext());
		// Inflated with no parent; the pager attaches it later in instantiateItem.
		views.add(inflater.inflate(R.layout.allopencourse_vp_gv, null));
		pagerAdapter = new AllOpenCoursePagerAdapter(views);
		allOpenCourse_vp.setAdapter(pagerAdapter);
		// All callbacks are empty, so swiping does not change the button background set by
		// changeButtonBG.
		allOpenCourse_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	/**
	 * 接收推荐主题列表，过滤掉不显示的主题后填充推荐页
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("findInBackground","findInBackgroundHEADER_THEME_EVENT_GET");
			// Items are removed from this list object in place. Example: isShow values "1", "0",
			// "1" leave two themes, in their original order.
			List<AVTheme> list = (List<AVTheme>)msg.obj;
	        Iterator<AVTheme> listIter = list.iterator();
	        while( listIter.hasNext() )
	        {
	        	AVTheme t = listIter.next();
        		String show = t.getString("isShow") ;
	            if( !show.equals("1") )
	            {
	                listIter.remove();  // must use iterator to delete
	            }
	        }
	        // A final reference lets the click listener read the filtered list; grid positions
	        // match its indexes because the adapter below wraps the same list.
	        final List<AVTheme> list1 = list;
			GridView gv = (GridView) views.get(1).findViewById(R.id.all_open_course_gird_view);
			gv.setAdapter(new OpenCourseAdapter(AllOpenCourseActivity.this, list));
			// A transparent selector hides the default highlight; press feedback comes from the
			// scale animation instead.
			gv.setSelector(new ColorDrawable(0));
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					long currentTime = Calendar.getInstance().getTimeInMillis();
					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						lastClickTime = currentTime;
					final AVTheme avTheme = list1.get(position);
					if (avTheme != null) {
						// Opening the course and logging wait for the 200 ms bounce to stop, so
						// the press is seen before the screen changes.
						ViewAnimator
						.animate(view)
						.scale(0.7f, 1f)
						.duration(200)
						.interpolator(new BounceInterpolator())
						.onStop(
								new AnimationListener.Stop() {
									@Override
									public void onStop() {
										// The theme's "themeVideo" object is passed along with the
										// theme to OpenCourseActivity.
										AVVideo video = avTheme.getAVObject("themeVideo");
										OpenCourseActivity.goOpenCourseActivity(AllOpenCourseActivity.this, avTheme,video);
										String themeName = avTheme.getString("title");
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("name", themeName);
										// Records an analytics event "purchase" with the theme
										// title under "name".
										MobclickAgent.onEvent(
												AllOpenCourseActivity.this,
												"purchase", map);

									}
								}).start();
					}}

				}
			});	
			  // When nothing is left after filtering, the grid is hidden and the prompt with the
			  // setup entry is shown.
			  if(list.size()==0){
				  gv.setVisibility(View.INVISIBLE);
				  views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).setVisibility(View.VISIBLE);
				  TextView tv = (TextView)views.get(1).findViewById(R.id.all_open_course_recommend_tip);
				  tv.setText("抱歉，暂时没有适合的主题。您可以重新设置。");
			  }
			  //设置布局显示的时候，设置按钮的监听事件
			  if( views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).getVisibility() == View.VISIBLE ){
				  views.get(1).findViewById(R.id.open_course_toset).setOnClickListener(new View.OnClickListener() {
					  @Override
					  @Instrumented
					  public void onClick(View v) {
						  VdsAgent.onClick(this, v);
						  // Resets both static origin flags of ChooseAgeActivity before opening
						  // it.
						  ChooseAgeActivity.isFromMeActivity=false;
						  ChooseAgeActivity.isFromVideoActivity = false ;
						  startActivity(new Intent(AllOpenCourseActivity.this, ChooseAgeActivity.class));
					  }
				  });
			  }
		}
	};

	/**
	 * Picks one of three states: no user record shows the prompt; both tags non-empty shows the
	 * grid and requests recommendations; otherwise the prompt is shown with the setup button
	 * wired. In the no-record case no listener is set on the setup button here.
	 */
	private void loadData(){
		UserDBControl udb = UserDBControl.getInstanc();
		UserDBModel udbModel = udb.findUserDBModel();
		if( udbModel == null )
		{
			//取消显示用户风格条幅，改显示年龄偏好的设置入口
			views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).setVisibility(View.VISIBLE);
			views.get(1).findViewById(R.id.all_open_course_gird_view).setVisibility(View.INVISIBLE);
			TextView tv = (TextView)views.get(1).findViewById(R.id.all_open_course_recommend_tip);
			tv.setText("您可以设置孩子的年龄和偏好以获得适合您的绘本推荐。");
		}
		else {
			String ageCode = udbModel.getChildAgeTag();
			String storyCode = udbModel.getThemeTypeTag();
			// Both tags must be non-null and non-empty; for example an empty age tag with a story
			// tag set falls to the else branch.
			if(ageCode!=null&&ageCode.length()>0&&storyCode!=null&&storyCode.length()>0){
				 views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).setVisibility(View.INVISIBLE);
				 views.get(1).findViewById(R.id.all_open_course_gird_view).setVisibility(View.VISIBLE);
				 // With no network no request is sent, so the grid is made visible but keeps
				 // whatever adapter it had.
				 if(AppUtils.checkNetWork())
				 ThemeService.findRecommendTheme(handler, ageCode, storyCode);
			}
			else {
				//取消显示用户风格条幅，改显示年龄偏好的设置入口
				views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).setVisibility(View.VISIBLE);
				views.get(1).findViewById(R.id.all_open_course_gird_view).setVisibility(View.INVISIBLE);
				TextView tv = (TextView)views.get(1).findViewById(R.id.all_open_course_recommend_tip);
				tv.setText("您可以设置孩子的年龄和偏好以获得适合您的主题推荐。");
				  if( views.get(1).findViewById(R.id.allopnecourse_header_gridview_r).getVisibility() == View.VISIBLE ){
					  views.get(1).findViewById(R.id.open_course_toset).setOnClickListener(new View.OnClickListener() {
						  @Override
						  @Instrumented
						  public void onClick(View v) {
							  VdsAgent.onClick(this, v);
							  ChooseAgeActivity.isFromMeActivity=false;
							  ChooseAgeActivity.isFromVideoActivity=false;
							  startActivity(new Intent(AllOpenCourseActivity.this, ChooseAgeActivity.class));
						  }
					  });
					  
				  }
			}
		}
	}
	
	/**
	 * ViewUtils binds this method to both buttons; the first call reports the click to the
	 * tracking agent.
	 */
	@OnClick({R.id.all_open_course_btn, R.id.allopencourse_back_btn})
	@Instrumented
	public void onClick(final View v){
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.all_open_course_btn:
			// Marks the button as selected and scrolls the pager back to page 0 with animation.
			changeButtonBG(0);
			allOpenCourse_vp.setCurrentItem(0, true);
			break;
		case R.id.allopencourse_back_btn:
			// finish runs only when the bounce animation stops.
			ViewAnimator
			.animate(v)
			.scale(0.7f, 1f)
			.duration(200)
			.interpolator(new BounceInterpolator())
			.onStop(
					new AnimationListener.Stop() {
						@Override
						public void onStop() {
							finish();
						}
					}).start();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Serves a fixed list of pre-built views with no recycling; instantiateItem returns the View
	 * itself as the page key, so isViewFromObject compares by identity.
	 */
	class AllOpenCoursePagerAdapter extends PagerAdapter{

		private List<View> views;
		
		public AllOpenCoursePagerAdapter(List<View> views) {
			super();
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
			super.destroyItem(container, position, object);
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			// Keeps the default result, so notifyDataSetChanged does not rebuild existing pages.
			return super.getItemPosition(object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
		
	}
	
	/**
	 * Events do not touch the views while this activity is not in the foreground; a first theme
	 * list that arrives then is kept and applied in onResume.
	 */
	public void onEventMainThread(ThemeEvent event) {
		// The foreground test matches this class's full name as a string, so the string must
		// follow any rename or package move.
		if (!AppUtils.isForeground(App.ctx,
				"com.ixleria.english.donutabc.theme.AllOpenCourseActivity")) {
			// Only type-1 lists are parked, and only while the grid is still unfilled; a newer one
			// replaces an older one. Other event types are dropped while in the background.
			if (event.getType() == 1 && allThemeList == null) {
				pendingThemeList = event.getList();
			}
			return;
		}
		switch (event.getType()) {
		case 1:
			onThemeEvent( event.getList() );
			break;

		default:
			break;
		}
	}
	
	/**
	 * An empty list only dismisses the dialog; allThemeList stays null, so a later event can still
	 * fill the grid.
	 */
	private void onThemeEvent(List<AVTheme> list){	
		if( dialog != null )
			dialog.dismiss();
		if( list.size() > 0 )
		{
			allThemeList = list;
			allOpenCourseAdapter = new OpenCourseAdapter(this, allThemeList);
			final GridView allOpenCourseGv= (GridView)this.views.get(0).findViewById(R.id.all_open_course_gird_view);
			allOpenCourseGv.setAdapter(allOpenCourseAdapter);
			allOpenCourseGv.setSelector(new ColorDrawable(0));
			allOpenCourseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				@Instrumented
				public void onItemClick(AdapterView<?> parent, final View view, int position,
						long id) {
					VdsAgent.onItemClick(this, parent, view, position, id);
					long currentTime = Calendar.getInstance().getTimeInMillis();

					if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
						lastClickTime = currentTime;

					// Reads the field, not a captured list, so it always indexes the list the
					// current adapter was built from.
					final AVTheme avTheme = allThemeList.get(position);
					if (avTheme != null) {
						ViewAnimator
						.animate(view)
						.scale(0.7f, 1f)
						.duration(200)
						.interpolator(new BounceInterpolator())
						.onStop(
								new AnimationListener.Stop() {
									@Override
									public void onStop() {
										AVVideo video = avTheme.getAVObject("themeVideo");
										OpenCourseActivity.goOpenCourseActivity(AllOpenCourseActivity.this, avTheme,video);
										String themeName = avTheme.getString("title");
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("name", themeName);
										MobclickAgent.onEvent(
												AllOpenCourseActivity.this,
												"purchase", map);

									}
								}).start();
					}
					}
				}
			});
		}
	}
	
	/**
	 * 0 selects the button drawable and 1 unselects it; any other value leaves the background
	 * unchanged.
	 */
	public void changeButtonBG(int position){
		if(position == 0){
			allOpenCourseBtn.setBackgroundResource(R.drawable.my_head_btn_select);
		}else if(position == 1){
			allOpenCourseBtn.setBackgroundResource(R.drawable.my_head_btn_unselect);
		}
		
	}
	
	
	/**
	 * Renders each theme as a cell with its title, cover image and a marker shown when the theme's
	 * object id equals App's getNewEastTheme.
	 */
	class OpenCourseAdapter extends BaseAdapter{
		List<AVTheme> themeList;
		Context context;
		public OpenCourseAdapter(Context context, List<AVTheme> themeList) {
			super();
			this.context = context;
			this.themeList = themeList;
		}
		@Override
		public int getCount() {
			return themeList.size();
		}
		@Override
		public Object getItem(int position) {
			return themeList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are reused; child views are looked up on every call.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.all_open_course_gv_item, null);
			}
			ImageView iconImg = (ImageView) convertView.findViewById(R.id.open_course_item_img);
			TextView courseName_tv = (TextView) convertView.findViewById(R.id.open_course_item_text);
			AVTheme avTheme = themeList.get(position);
			if(avTheme!=null){
				String courseName = avTheme.getString("title");
				courseName_tv.setText(courseName);
				ImageView nowThemeImg = (ImageView) convertView.findViewById(R.id.view_alltheme_item_benqi_label);
					// When getNewEastTheme is null the marker's visibility is left as it was, so a
					// recycled cell keeps its earlier state.
					if(App.getInstance().getNewEastTheme()!=null){
					if(App.getInstance().getNewEastTheme().getObjectId().equals(avTheme.getObjectId())){
					nowThemeImg.setVisibility(View.VISIBLE);
					}else{
					nowThemeImg.setVisibility(View.INVISIBLE);}
					}
					AVFile file = avTheme.getAVFile("pageImgNew");
					if(file!=null){
						String imagePath = file.getUrl();
						// A new BitmapUtils is built on each getView call, with memory and disk
						// caching on and the same placeholder for loading and failure.
						BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
						bitmapUtils.configMemoryCacheEnabled(true);
						bitmapUtils.configDiskCacheEnabled(true);
						bitmapUtils.configDefaultLoadingImage(R.drawable.video_default40);
						bitmapUtils.configDefaultLoadFailedImage(R.drawable.video_default40);
						bitmapUtils.display(iconImg, imagePath, new BitmapLoadCallBack<ImageView>() {
							@Override
							public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
								// The callback must set the bitmap itself because it overrides the
								// default display.
								container.setImageBitmap(bitmap);
								
							}

							@Override
							public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
								container.setImageResource(R.drawable.video_default40);
							}
						});
					}else{
					// A theme without a "pageImgNew" file shows the placeholder.
					iconImg.setImageResource(R.drawable.video_default40);
					}
				}
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("全部公开课");
		MobclickAgent.onResume(this);
		// The field is cleared before onThemeEvent so the list is applied once; it is skipped if
		// the grid was already filled.
		if (pendingThemeList != null && allThemeList == null) {
			List<AVTheme> list = pendingThemeList;
			pendingThemeList = null;
			onThemeEvent(list);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics page opened in onResume under the same name.
		MobclickAgent.onPageEnd("全部公开课");
		MobclickAgent.onPause(this);
	}
}
