/*
 * Builds the tabbed level-course screen. onCreateView inflates the layout, wires the ad panel
 * button, has initData create one VipLevelFragment per icon in CourseRes.VIPFRAGMENT_ICONS with
 * its index in the arguments, and hands them to a FragmentPagerAdapter that the icon tab indicator
 * follows. Each level page uses its index to take its own unit list from the shared unit manager
 * and refreshes its grid adapter on every resume. The ad button's Integer tag decides its action,
 * and the shared runnable scrolls the ad panel back to the top after it is shown.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.ixleria.english.donutabc.AppService;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.model.UnitUIModel;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.IconTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程主要fragment，(ViewPagerIndicator框架的使用)
 */
public class VipFragment101 extends BaseFragment {

	/**
	 * Level pages in tab order, rebuilt by initData; the adapter serves pages from this list by
	 * position.
	 */
	List<Fragment> frangments = new ArrayList<Fragment>();
	/**
	 * Per-position flags checked by instantiateItem; positions are reduced modulo the array length
	 * of 4.
	 */
	boolean[] fragmentsUpdateFlag = { false, false, false, false };

	private Button tiyan_btn;
	private LinearLayout ads_layout;
	private ScrollView ads_scroll;

	/**
	 * Scrolls the ad panel to its top; the null check covers a post that runs before onCreateView
	 * has found the scroll view.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (ads_scroll != null)
				ads_scroll.scrollTo(0, 0);
		}
	};
	Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vip101, container, false);

		//Find viewPager and tabPageIndicator view
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		IconTabPageIndicator indicator = (IconTabPageIndicator) rootView.findViewById(R.id.indicator);

		//Init ads_layout
		ads_layout = (LinearLayout) rootView.findViewById(R.id.vip_ads_layout);
		tiyan_btn = (Button) rootView.findViewById(R.id.vip_tiyang_btn);
		ads_scroll = (ScrollView) rootView.findViewById(R.id.ads_scroll);

		// The tag picks the action: tag 1 opens login, any other value hides the panel and resets
		// its scroll. The tag must already be an Integer when the first click comes, since the
		// cast unboxes it.
		tiyan_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((Integer) v.getTag()) == 1) {
					EntryLoginActivity.goLoginActivity(getActivity());
				} else {
					ads_layout.setVisibility(View.GONE);
					// 用户点击关闭按钮
					ads_scroll.scrollTo(0, 0);
				}
			}
		});

		// Must run before the adapter is built, because getCount and getItem read the list it
		// fills.
		initData();

		MyVipPagerAdapter myAdapter = new MyVipPagerAdapter(getChildFragmentManager());
		// Keeps up to six pages on each side of the current one attached instead of destroying
		// their views when tabs change.
		viewPager.setOffscreenPageLimit(6);
		viewPager.setAdapter(myAdapter);
		indicator.setViewPager(viewPager);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initHeader();
	}

	/**
	 * Posts to the handler instead of scrolling directly, so the scroll runs after work already
	 * queued on that thread.
	 */
	public void resumeScoll() {
		handler.post(runnable);
	}

	/**
	 * 广告展示，用户未注册/已注册登陆
	 */
	private void adsShow() {
		if (!AppUtils.checkNetWork()) {
		}
		// A null current user is treated as not registered: the panel shows with the try-now text
		// and tag 1; otherwise it is hidden and the button set to close with tag 0.
		AVUser user = AVUser.getCurrentUser();

		if (user == null) {// 未注册
			ads_layout.setVisibility(View.VISIBLE);
			tiyan_btn.setText("立即体验");
			tiyan_btn.setTag(new Integer(1));
			// Delayed by 100 ms so the scroll happens after the panel has been made visible.
			handler.postDelayed(runnable, 100);
		} else {
			ads_layout.setVisibility(View.GONE);
			tiyan_btn.setText("关闭");
			tiyan_btn.setTag(new Integer(0));
		}
	}

	/**
	 * Shared unit manager from AppService; initData loads it from the database before any page
	 * reads it.
	 */
	CourseManager101 unitDownloadManager;
	private List<List<UnitUIModel>> childList;

	/**
	 * 接口获得列表数据并对控件进行数据填充
	 */
	private void initData() {

		// Loading here, before the pages exist, is what lets each VipLevelFragment later read its
		// level's units from the same manager.
		unitDownloadManager = AppService.getUnitManager();
		unitDownloadManager.initFromDB();
		// childList is not read; VipLevelFragment asks the unit manager for its level's units.
		childList = unitDownloadManager.getUnitList();

		frangments.clear();
		// The index passed to each page selects its colour, introduction text and unit list, so
		// CourseRes.FRAGMENT_COLOR, LEVE_INTRODUCE and the unit list need at least as many entries
		// as there are icons.
		for (int i = 0; i < CourseRes.VIPFRAGMENT_ICONS.length; i++) {
			VipLevelFragment fragment = new VipLevelFragment();

			Bundle b = new Bundle();
			b.putInt("index", i);
			fragment.setArguments(b);
			frangments.add(fragment);
		}
		Debug.printlili("VipFragment initData");
	}

	/**
	 * 头部信息填充
	 */
	private void initHeader() {
		// Alpha 00 in #00ffffff makes the header background fully transparent.
		headerLayout.getHeader().setBackgroundColor(Color.parseColor("#00ffffff"));
		headerLayout.showTitle("阶梯课程");
		// The info button reopens the ad panel in close mode (tag 0) and scrolls it to the top
		// after 200 ms.
		headerLayout.showRightImageButton(R.drawable.vip_course_info_btn, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ads_layout.setVisibility(View.VISIBLE);
				tiyan_btn.setText("关闭");
				tiyan_btn.setTag(new Integer(0));
				handler.postDelayed(runnable, 200);
			}
		});
	}

	class MyVipPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
		FragmentManager fm;

		public MyVipPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public int getIconResId(int index) {
			return CourseRes.VIPFRAGMENT_ICONS[index];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public LinearLayout.LayoutParams getLayoutParam(int index) {
			// getDimension gives device pixels and the cast drops any fraction; weight 1 lets the
			// tabs share the row's spare width.
			int width = (int) getResources().getDimension(R.dimen.fragment_vip_tab_width);
			int heith = (int) getResources().getDimension(R.dimen.fragment_vip_tab_height);
			int marginTop = 10;
			int marginRight = 0;
			int marginLeft = 0;
			int marginBottom = 0;

			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, heith, 1f);
			layoutparams.topMargin = marginTop;
			layoutparams.leftMargin = marginLeft;
			layoutparams.rightMargin = marginRight;
			layoutparams.bottomMargin = marginBottom;
			return layoutparams;
		}

		/**
		 * 启动对应等级的fragment
		 */
		@Override
		public Fragment getItem(int index) {
			// The modulo wraps out-of-range positions, e.g. index 5 with 4 pages returns page 1;
			// an empty list would make this a division by zero.
			Fragment fragment = frangments.get(index % frangments.size());
			return fragment;
		}

		@Override
		public int getCount() {
			return frangments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as changed on
			// notifyDataSetChanged and instantiate it again.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns the fragment the FragmentManager already holds for this position when
			// one exists, which need not be the instance in the list; its tag is kept so a
			// replacement registers under the same name.
			VipLevelFragment fragment = (VipLevelFragment) super.instantiateItem(container, position);
			String fragmentTag = fragment.getTag();
			// to avoid reference not matching, check flag
			if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
				// update fragment not working, because viewpager seems to
				// have reference to old fragment that is being replaced
				// manually replacing fragment from fragment manager. make
				// viewpager to use new reference.
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(fragment);
				// The list's instance replaces the old one in the pager's container under the old
				// tag; commit applies the transaction asynchronously.
				fragment = (VipLevelFragment) frangments.get(position % frangments.size());
				ft.add(container.getId(), fragment, fragmentTag);
				ft.attach(fragment);
				ft.commit();
				// Clearing the flag limits the swap to once per raised flag.
				fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
			}
			return fragment;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd bracket the time this page is visible in Umeng analytics and
		// must use the same page name.
		MobclickAgent.onPageStart("进阶");
		Debug.printlili("VipFragment onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("进阶");
		Debug.printlili("VipFragment onDestroy");
	}

	@Override
	public void onDestroy() {
		Debug.printlili("VipFragment onDestroy");
		super.onDestroy();
	}

	@SuppressLint("ValidFragment")
	public static class VipLevelFragment extends Fragment {
		MyGridViewAdapter101 adapter;

		public VipLevelFragment() {
			// Empty constructor required for fragment subclasses
		}

		/**
		 * 初始化数据，实现FragmentVip标题区域以及内容区域的显示
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The index from initData's arguments; getArguments is non-null only because initData
			// always sets them.
			final int index = getArguments().getInt("index");
			View rootView = inflater.inflate(R.layout.expandablelistview_child, container, false);

			TextView textView = (TextView) rootView.findViewById(R.id.gridview_hentiao);
			textView.setBackgroundColor(CourseRes.FRAGMENT_COLOR[index]);
			TextView textViewintroduce = (TextView) rootView.findViewById(R.id.level_introduce);
			textViewintroduce.setTextColor(CourseRes.FRAGMENT_COLOR[index]);
			textViewintroduce.setText(CourseRes.LEVE_INTRODUCE[index]);
			MyGridView gridView = (MyGridView) rootView.findViewById(R.id.gridview_layout);

			// Takes this level's units straight from the shared manager, so its list must hold an
			// entry for every page index.
			adapter = new MyGridViewAdapter101(getActivity(), AppService.getUnitManager().getUnitList().get(index), index);
			gridView.setAdapter(adapter);
			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onResume() {
			super.onResume();
			Debug.printlili();

			// adapter is created in onCreateView, which runs before onResume, so the grid is
			// redrawn from current data on each return to the page.
			adapter.refresh();
		}

		@Override
		public void onPause() {
			super.onPause();

			Debug.printlili();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			Debug.printlili();
		}
	}

	class GroupHolder {
		TextView titleName;
		Button titleButton;
	}

}
