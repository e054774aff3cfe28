/*
 * Runs the download center screen: a header with a back button, a four-page ViewPager of download
 * lists driven by an icon tab strip and a text tab strip, and a bar showing used versus free
 * external storage. The storage bar is recomputed in showRam on every resume and whenever an
 * UpdateSDMemoryEvent is delivered, which the download fragments post after they delete files. The
 * inner adapter maps each page position to its fragment, title, icon and tab layout.
 */
package com.ixleria.english.donutabc.download;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.service.event.PushEvent;
import com.ixleria.english.donutabc.service.event.UpdateSDMemoryEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.ui.view.HeaderLayout;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Debug;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.IconTabPageIndicator;
import com.viewpagerindicator.TextTabPageIndicator;

public class DownloadActivity extends BaseActivity{
	/**
	 * Tab titles in page order; getCount returns this length, so it fixes the page count at four,
	 * and ICONS and the positions in getItem must stay in the same order.
	 */
	private static final String[] CONTENT = new String[] { "课程","视频", "电台", "语音评测" };
	private static final int[] ICONS = new int[] {
    	R.drawable.public_tab_course,
    	R.drawable.public_tab_video,
    	R.drawable.public_tab_music,
    	R.drawable.public_tab_audiotest
    };
	
	protected HeaderLayout headerLayout;
	ProgressBar sdcard_ram_progress;
	TextView sdcard_ram_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downloadcenter);
		headerLayout= (HeaderLayout)findViewById(R.id.headerLayout);
		initHeader("下载管理");
		DownloadCenterActiviyAdapter adapter = new DownloadCenterActiviyAdapter(getSupportFragmentManager());

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// With four pages, a limit of 4 keeps every other page alive, so the fragments are not
		// destroyed and rebuilt while swiping.
		pager.setOffscreenPageLimit(4);
		pager.setAdapter(adapter);
		IconTabPageIndicator indicator = (IconTabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		TextTabPageIndicator indicatorText = (TextTabPageIndicator) findViewById(R.id.indicator_text);
		indicatorText.setViewPager(pager);
		// The icon strip forwards its page changes to the text strip, so both highlight the same
		// tab.
		indicator.setOnPageChangeListener(indicatorText);
		
		sdcard_ram_progress = (ProgressBar)findViewById(R.id.sdcard_ram_progress);
		sdcard_ram_text = (TextView)findViewById(R.id.sdcard_ram_text);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		showRam();
	}
	@SuppressLint("NewApi") private void showRam()
	{
		 long total = AppUtils.getTotalExternalMemorySize();
		 long available = AppUtils.getAvailableExternalMemorySize();
		// Used space is derived as total minus available, because the helpers only report those
		// two values.
		long usedMemorySize = (total - available);
		
		 String avaleableStr = Formatter.formatFileSize(App.ctx, available);
		 String usedStr = Formatter.formatFileSize(App.ctx, usedMemorySize);
		 
		 sdcard_ram_text.setText("已用空间"+usedStr+"/剩余空间"+avaleableStr);
		// The cast makes the division float instead of long, which would truncate to 0; e.g. 3 GB
		// used of 8 GB gives 37.5, shown as 37 after the int cast.
		float progress =(float) usedMemorySize/total*100.0f;
		Debug.printlili("progress:"+progress);
		sdcard_ram_progress.setProgress((int)progress);
		sdcard_ram_progress.setSecondaryProgress((int)progress);
	}

	class DownloadCenterActiviyAdapter extends FragmentPagerAdapter
			implements IconPagerAdapter {
		public DownloadCenterActiviyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}
		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			// Positions 0 to 3 give the course, video, music and audio test lists, matching
			// CONTENT; getCount keeps other positions from being requested.
			if (position == 0) {
				f = DownloadCourseFragment.newInstance("");
			} else if (position == 1) {
				f = DownloadVideoFragment.newInstance("");
			} else if (position == 2) {
				f = DownloadMusicFragment.newInstance("");
			}else if (position == 3) {
				f = DownloadAudioTestFragment.newInstance("");
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; upper-casing leaves the Chinese titles
			// unchanged.
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
		
		@Override
		public LinearLayout.LayoutParams getLayoutParam(int index) {
			// Each tab gets its width, height and top margin from dimension resources, and the
			// weight of 1.0 lets all tabs share the row's spare width equally.
			int width = (int) getResources().getDimension(R.dimen.public_tab_width);
			int heith = (int) getResources().getDimension(R.dimen.public_tab_height);
			int marginTop = (int) getResources().getDimension(R.dimen.public_tab_topmargin);
			LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(width, heith, 1.0f);
			layoutparams.topMargin = marginTop;
			return layoutparams;
		}
		
		public void onEventMainThread(NoneEvent event) {
			
		}
	}

	public void onEventMainThread(PushEvent event) {
		
	}

	/**
	 * Re-reads the storage sizes after a fragment has deleted downloads.
	 */
	public void onEventMainThread(UpdateSDMemoryEvent event) {
		showRam();
	}
	private void initHeader(String title){
    	headerLayout.showTitle(title);
    	// The back button only finishes this activity.
    	headerLayout.showLeftImageButton(R.drawable.icon_back1, new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    }
}
