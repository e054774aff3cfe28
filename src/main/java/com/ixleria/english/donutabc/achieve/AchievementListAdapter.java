/*
 * Shows achievements as a list with two tiles per row: it colours each tile, picks the full or the
 * shadow icon by completion state and opens a dialog on click. getView maps row position p to list
 * entries 2p and 2p+1, and it passes the 1-based indices 2p+1 and 2p+2 to showDialogAchievement.
 * That method branches first on completion and then on the index. Indices up to 4 list course
 * icons built from the fixed pairs in coursesIndexs; higher indices show a progress count read
 * from the database. A single canClicked flag, shared by every tile, debounces clicks.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.AchievementDBControl;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.model.AchievementDBModel;
import com.ixleria.english.donutabc.util.Debug;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class AchievementListAdapter extends BaseAdapter  {

    /**
     * Shared by both tiles of every row, so a click on any tile blocks clicks on all other tiles
     * until the 500 ms reset runs.
     */
    private boolean canClicked = true;

	/**
	 * Never assigned: getView colours each tile from colors (entry 0 water, entry 1 background).
	 */
	private int[] bg_ids;
	private int[] water_ids;
	private Context context = null;

	/**
	 * Each entry holds hex colour strings without a leading '#'; getView reads entry 0 for the
	 * water layer and entry 1 for the tile background.
	 */
	private List<ArrayList<String>> colors = null;
	private List<String> names = null;
	private List<Integer> icons = null;
	private List<Integer> icons_shadow = null;

	/**
	 * Parallel to names, icons, icons_shadow and colors: entry k belongs to achievement k+1. It
	 * decides between the full and the shadow icon, and between the completed and the
	 * not-completed dialog.
	 */
	private List<Boolean> achievementCompleteStates = null;

	/**
	 * Entry k lists the pairs for achievement k+1; showDialogAchievement passes each pair's first
	 * and second numbers as the level and unit arguments and builds the icon path
	 * "app/course/icon/group{first}_{second}.png" from them.
	 */
	List<ArrayList<int[]>> coursesIndexs;

	public class ViewHolder {
		RelativeLayout rl1 = null;
		RelativeLayout rl2 = null;
		TextView achievement_list_item_rl1_title = null;
		ImageView achievement_list_item_rl1_icon = null;
		ImageView achievement_list_item_rl1_water_bg = null;
		TextView achievement_list_item_rl2_title = null;
		ImageView achievement_list_item_rl2_icon = null;
		ImageView achievement_list_item_rl2_water_bg = null;
	}

	@Override
	public int getCount() {
		// Two achievements per row, rounded up: six names give 3 + 0 = 3 rows.
		return names.size()/2+names.size()%2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's lists by reference, so getView sees any later changes made to them.
	 */
	public AchievementListAdapter(Context context,
			List<ArrayList<String>> colors, List<String> names,
			List<Integer> icons, List<Integer> icons_shadow,List<Boolean> achievementCompleteStates) {
		super();
		this.context = context;
		this.colors = colors;
		this.names = names;
		this.icons = icons;
		this.icons_shadow = icons_shadow;
		this.achievementCompleteStates = achievementCompleteStates;

		coursesIndexs = new ArrayList<>();
		ArrayList<int[]> coursesIndex1 = new ArrayList<>();
		coursesIndex1.add(new int[]{6,1});
		coursesIndex1.add(new int[]{3,4});
		coursesIndex1.add(new int[]{1,2});
		coursesIndex1.add(new int[]{2,3});
		coursesIndex1.add(new int[]{6,2});
		coursesIndexs.add(coursesIndex1);

		ArrayList<int[]> coursesIndex2 = new ArrayList<>();
		coursesIndex2.add(new int[]{1,4});
		coursesIndex2.add(new int[]{4,1});
		coursesIndex2.add(new int[]{5,2});
		coursesIndex2.add(new int[]{6,3});
		coursesIndexs.add(coursesIndex2);

		ArrayList<int[]> coursesIndex3 = new ArrayList<>();
		coursesIndex3.add(new int[]{1,1});
		coursesIndexs.add(coursesIndex3);

		ArrayList<int[]> coursesIndex4 = new ArrayList<>();
		coursesIndex4.add(new int[]{2,2});
		coursesIndex4.add(new int[]{3,2});
		coursesIndexs.add(coursesIndex4);

		// Every pair from (1,1) to (6,6), row by row, 36 in all.
		ArrayList<int[]> coursesIndex5 = new ArrayList<>();
		for(int i =1;i<=6;i++){
			for(int j=1;j<=6;j++){
				coursesIndex5.add(new int[]{i, j});
			}
		}
		coursesIndexs.add(coursesIndex5);



	}

    /**
     * Binds both tiles of one row; for position 2 the left tile uses entry 4 and opens dialog 5,
     * and the right tile uses entry 5 and opens dialog 6.
     */
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        Debug.e("AchievementListAdapter", "AchievementListAdapter getView");
		ViewHolder holder = null;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.achievement_list_item, null);
			holder = new ViewHolder();
            ViewUtils.inject(holder, convertView);

            holder.rl1 = (RelativeLayout) convertView
                    .findViewById(R.id.achievement_list_item_rl1);
            holder.rl2 = (RelativeLayout) convertView
                    .findViewById(R.id.achievement_list_item_rl2);
            holder.achievement_list_item_rl1_title = (TextView) convertView
                    .findViewById(R.id.achievement_list_item_rl1_title);
            holder.achievement_list_item_rl2_title = (TextView) convertView
                    .findViewById(R.id.achievement_list_item_rl2_title);
            holder.achievement_list_item_rl1_icon = (ImageView) convertView
                    .findViewById(R.id.achievement_list_item_rl1_icon);
            holder.achievement_list_item_rl2_icon = (ImageView) convertView
                    .findViewById(R.id.achievement_list_item_rl2_icon);
            holder.achievement_list_item_rl1_water_bg = (ImageView) convertView
                    .findViewById(R.id.achievement_list_item_rl1_water_bg);
            holder.achievement_list_item_rl2_water_bg = (ImageView) convertView
                    .findViewById(R.id.achievement_list_item_rl2_water_bg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The stored colour gets a '#' prefix here; Color.parseColor throws
		// IllegalArgumentException if the string is not a valid hex colour.
		holder.rl1.setBackgroundColor(Color.parseColor("#" + colors.get(position*2).get(1)));
        holder.rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to VdsAgent before the debounce check, so clicks that are
                // ignored are still reported.
                VdsAgent.onClick(this, v);
                // ignore further clicks for 500 ms
                if(canClicked) {
                    canClicked = false;
                    // new Handler() binds to the looper of the thread handling the click, so the
                    // reset runs on that same thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            canClicked = true;
                        }
                    },500);
                    // Dialog indices are 1-based: the left tile of row position is achievement
                    // position*2+1.
                    showDialogAchievement(position*2+1);
                }
            }
        });
		holder.achievement_list_item_rl1_water_bg.setBackgroundColor(Color.parseColor("#" + colors.get(position*2).get(0)));
		if(!achievementCompleteStates.get(position*2).booleanValue()) {
            // Hides the water background for an incomplete achievement and shows it otherwise,
            // since a recycled row may carry the previous row's visibility.
            holder.achievement_list_item_rl1_water_bg.setVisibility(View.INVISIBLE);
        } else {
            holder.achievement_list_item_rl1_water_bg.setVisibility(View.VISIBLE);
        }
		holder.achievement_list_item_rl1_title.setText(names.get(position*2));

		// A completed achievement gets its full icon; any other gets the icon at the same index in
		// icons_shadow.
		if(achievementCompleteStates.get(position*2).booleanValue()) {
			holder.achievement_list_item_rl1_icon.setBackgroundResource(icons.get(position * 2));
		}else{
			holder.achievement_list_item_rl1_icon.setBackgroundResource(icons_shadow.get(position * 2));
		}

		// Same binding as the left tile, shifted one entry on, and using the same debounce flag.
		holder.rl2.setBackgroundColor(Color.parseColor("#" + colors.get(position*2+1).get(1)));
		holder.rl2.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if(canClicked) {
					canClicked = false;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							canClicked = true;
						}
					},500);
					showDialogAchievement(position*2+2);
				}
			}
		});
		holder.achievement_list_item_rl2_water_bg.setBackgroundColor(Color.parseColor("#" + colors.get(position*2+1).get(0)));
		if(!achievementCompleteStates.get(position*2+1).booleanValue()) {
            holder.achievement_list_item_rl2_water_bg.setVisibility(View.INVISIBLE);
        } else {
            holder.achievement_list_item_rl2_water_bg.setVisibility(View.VISIBLE);
        }
		holder.achievement_list_item_rl2_title.setText(names.get(position*2+1));
		if(achievementCompleteStates.get(position*2+1).booleanValue()) {
			holder.achievement_list_item_rl2_icon.setBackgroundResource(icons.get(position * 2 + 1));
		}else{
			holder.achievement_list_item_rl2_icon.setBackgroundResource(icons_shadow.get(position * 2 + 1));
		}
		return convertView;
	}

	/**
	 * Expects hex without a leading '#': "FF8000" gives {255, 128, 0}.
	 */
	public int[] stringToRGB(String color) {

		int rgb = Color.parseColor("#"+color);
		return new int[] { Color.red(rgb), Color.green(rgb), Color.blue(rgb) };

	}

	/**
	 * index is 1-based: the state list, icons and every AchievementConstant array are read at
	 * index-1, so index must lie within all of them.
	 */
	private void showDialogAchievement(int index) {
		if (achievementCompleteStates.get(index - 1)) {
			// Completed indices 1 to 4 pass a course icon list and an empty info text; higher ones
			// pass no icon list and the info text from achievementInfos followed by a suffix.
			if(index<=4) {
				ChildUnitDBControl cldbControl = ChildUnitDBControl.getInstanc();
				ArrayList<String> icons_name = new ArrayList<>();
				ArrayList<int[]> coursesIndex = coursesIndexs.get(index-1);
				for(int i =0;i<coursesIndex.size();i++){
					icons_name.add("app/course/icon/group" + coursesIndex.get(i)[0] + "_" +
							coursesIndex.get(i)[1] + ".png");
				}
				DialogCompletedAchievement dialogCompletedAchievement =
						new DialogCompletedAchievement(context, index, AchievementConstant.achievementWatercolors[index - 1],
								AchievementConstant.achievementTitlebgcolors[index - 1], AchievementConstant.achievementBgcolors[index - 1],
								icons.get(index - 1), AchievementConstant.achievementLetterTexts[index - 1]
								, AchievementConstant.achievementNames[index - 1], icons_name, "");
				dialogCompletedAchievement.show();
			}else {
                DialogCompletedAchievement dialogCompletedAchievement =
                        new DialogCompletedAchievement(context, index, AchievementConstant.achievementWatercolors[index-1],
                                AchievementConstant.achievementTitlebgcolors[index-1], AchievementConstant.achievementBgcolors[index-1],
                                icons.get(index - 1), AchievementConstant.achievementLetterTexts[index-1]
                                , AchievementConstant.achievementNames[index-1], null, AchievementConstant.achievementInfos[index-1] + " 完成");
                dialogCompletedAchievement.show();
            }
		}else {
            if (index <= 4) {//判断是否完成
                ChildUnitDBControl cldbControl = ChildUnitDBControl.getInstanc();
                ArrayList<Boolean> completeStates = new ArrayList<>();
                ArrayList<String> icons_name = new ArrayList<>();
                ArrayList<int[]> coursesIndex = coursesIndexs.get(index-1);
                // A unit counts as complete when its completion count is at least 7; for index 3
                // the single pair (1,1) gives one icon path and one flag.
                for(int i =0;i<coursesIndex.size();i++){
                    icons_name.add("app/course/icon/group" + coursesIndex.get(i)[0] + "_" + coursesIndex.get(i)[1] + ".png");
                    if(cldbControl.getCompleteNumByLevelAndUnit(coursesIndex.get(i)[0], coursesIndex.get(i)[1])>=7){
                        completeStates.add(true);
                    }else {
                        completeStates.add(false);
                    }
                }
                Debug.e("未完成"+index, "icons_name:"+icons_name.toString()+"completeStates:"+ completeStates.toString());
                DialogAchievementNotCompleted dialogAchievementNotCompleted = new DialogAchievementNotCompleted(context, index, icons_name, completeStates, null, null);
                dialogAchievementNotCompleted.show();
            }
            else{
                int completeNum = 0;
                AchievementDBControl achievementDBControl = AchievementDBControl.getInstanc();
                // Index 7 reads record 5 instead of record 7, and a missing record counts as 0
                // progress.
                AchievementDBModel achievementDBModel = achievementDBControl.findAchievementByIndex(index==7?5:index);
                if(achievementDBModel==null){
                    completeNum = 0;
                }else {
                    completeNum = achievementDBModel.getIsAchievementCompletedNum();
                }
                // Index 10 discards the stored record and counts units instead: each (level, unit)
                // from 1..6 by 1..6 whose count is at least 7 adds one, so the result lies between
                // 0 and 36.
                if(index==10){
                    completeNum = 0;
                    ChildUnitDBControl cldbControl = ChildUnitDBControl.getInstanc();
                    for(int i=0;i<6;i++){
                        for(int j=0;j<6;j++){
                            if(cldbControl.getCompleteNumByLevelAndUnit(i+1,j+1)>=7){
                                completeNum += 1;
                            }
                        }
                    }
                }
                // The progress label shows completeNum over the target held at the same index in
                // achievementTimess.
                DialogAchievementNotCompleted dialogAchievementNotCompleted = new DialogAchievementNotCompleted(context, index, null, null
                        , AchievementConstant.achievementInfos[index-1], "当前进度：" + completeNum + "/" + AchievementConstant.achievementTimess[index-1]);
                dialogAchievementNotCompleted.show();
            }
        }
    }
}
