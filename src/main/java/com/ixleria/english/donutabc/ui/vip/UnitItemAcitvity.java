/*
 * Shows one course unit: its title, the unit's steps grouped into four sections, step buttons
 * tinted by progress, and up to three stars. onCreate reads the level, unit, titles and color from
 * the intent, plays the unit's title sound and builds one button per step row from
 * UnitDBControl101, tagging each button with its row index in list. Each onResume reloads the
 * child's progress record, creating an empty one when none exists, then recolors the buttons and
 * stars. A click opens a step only when it is not beyond the current step, so onResume must run
 * before any click.
 */
package com.ixleria.english.donutabc.ui.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.ChildUnitDBControl;
import com.ixleria.english.donutabc.db.UnitDBControl101;
import com.ixleria.english.donutabc.db.model.ChildUnitDBModel;
import com.ixleria.english.donutabc.db.model.UnitStepDBModel;
import com.ixleria.english.donutabc.service.event.NoneEvent;
import com.ixleria.english.donutabc.ui.base.BaseActivity;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class UnitItemAcitvity extends BaseActivity implements View.OnClickListener {

	/**
	 * The level and unit come from the intent extras, defaulting to 0; they select both the rows
	 * shown and the progress record.
	 */
	int level;
	int unit;
	private TextView titleEN;
	private TextView titleCH;
	/**
	 * Color from the "color" extra, or 0 when the extra is missing.
	 */
	private int bgcolor;
	private LinearLayout studyItems;
	private ImageView studyNameBg;
	private LinearLayout practiceItems;
	private ImageView practiceNameBg;
	private LinearLayout useItems;
	private ImageView useNameBg;
	private LinearLayout testItems;
	private ImageView testNameBg;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;

	UnitDBControl101 unitDBControl;
	ChildUnitDBControl control;
	/**
	 * Step rows for this unit; each button's tag is its index here, so the list must not be
	 * replaced after initData.
	 */
	List<UnitStepDBModel> list;
	/**
	 * Progress record loaded in refreshDisPlay; onClick reads its current step.
	 */
	ChildUnitDBModel childUnitDBModel;

	/**
	 * Ten step icons indexed by a row's icon value minus one, so icon 1 maps to the first entry
	 * and valid icon values run from 1 to 10.
	 */
	public final static int[] STEP_BTN_ICON = { R.drawable.step_video_btn, R.drawable.step_memory_btn, R.drawable.step_game_btn, R.drawable.step_song_btn, R.drawable.step_listening_btn, R.drawable.step_spelling_btn, R.drawable.step_reading_btn, R.drawable.step_speaking_1_btn, R.drawable.step_speaking_2_btn, R.drawable.step_test_btn };

	ChildUnitDBControl childUnitDBControl;
	/**
	 * Holds every created button, including buttons whose row type matched no section.
	 */
	List<ImageButton> buttonList = new ArrayList<ImageButton>();

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_current_unit);

		studyItems = (LinearLayout) findViewById(R.id.study_items);
		studyNameBg = (ImageView) findViewById(R.id.study_name_bg);

		practiceItems = (LinearLayout) findViewById(R.id.practice_items);
		practiceNameBg = (ImageView) findViewById(R.id.practice_name_bg);

		useItems = (LinearLayout) findViewById(R.id.use_items);
		useNameBg = (ImageView) findViewById(R.id.use_name_bg);

		testItems = (LinearLayout) findViewById(R.id.test_items);
		testNameBg = (ImageView) findViewById(R.id.test_name_bg);

		titleEN = (TextView) findViewById(R.id.title_en);
		titleCH = (TextView) findViewById(R.id.title_ch);

		star1 = (ImageView) findViewById(R.id.unit_test_star1);
		star2 = (ImageView) findViewById(R.id.unit_test_star2);
		star3 = (ImageView) findViewById(R.id.unit_test_star3);

		unitDBControl = UnitDBControl101.getInstanc();
		control = ChildUnitDBControl.getInstanc();

		Intent intent = getIntent();
		level = intent.getIntExtra("level", 0);
		unit = intent.getIntExtra("unit", 0);
		String title_en = intent.getStringExtra("titleen");
		String title_ch = intent.getStringExtra("titlech");
		int colorstr = intent.getIntExtra("color", 0);
		bgcolor = colorstr;
		initHeader(title_en, title_ch);
		playTitleName(level, unit);
		initData(level, unit);
	}

	// 播放该单元的美音
	public void playTitleName(int level, int unit) {
		// Unit 6 plays a shared review sound; any other unit uses "menu_sound_" plus the level and
		// the unit, so level 2 unit 3 gives menu_sound_23. The name is looked up as an R.raw
		// field; if none exists, the exception is printed and nothing plays.
		String sResID = "";
		if (unit == 6) {
			sResID = "pub_title_review";
		} else {
			sResID = "menu_sound_" + level + unit;
		}
		try {
			Field resIdField = R.raw.class.getField(sResID);
			int resId = (Integer) resIdField.get(R.raw.class);
			SoundUtil.getInstance().playSound(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHeader(String title_en, String title_ch) {
		titleEN.setText(title_en);
		titleCH.setText(title_ch);
		findViewById(R.id.currentunit_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Replaces the view's layout params so it lines up with the left, right and bottom edges of
	 * the sibling with the given id; the view's parent must be a RelativeLayout for these rules to
	 * apply.
	 */
	private void setalign(View view, int id) {
		RelativeLayout.LayoutParams leftTopRight = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftTopRight.addRule(RelativeLayout.ALIGN_LEFT, id);
		leftTopRight.addRule(RelativeLayout.ALIGN_RIGHT, id);
		leftTopRight.addRule(RelativeLayout.ALIGN_BOTTOM, id);
		view.setLayoutParams(leftTopRight);
	}

	private void initData(int level, int unit) {

		findViewById(R.id.course_root_layout).setBackgroundColor(bgcolor);
		Drawable d = studyNameBg.getBackground();
		// MULTIPLY tints each section's name background with the unit color while keeping the
		// drawable's own shading.
		d.setColorFilter(bgcolor, PorterDuff.Mode.MULTIPLY);
		d = practiceNameBg.getBackground();
		d.setColorFilter(bgcolor, PorterDuff.Mode.MULTIPLY);
		d = useNameBg.getBackground();
		d.setColorFilter(bgcolor, PorterDuff.Mode.MULTIPLY);
		d = testNameBg.getBackground();
		d.setColorFilter(bgcolor, PorterDuff.Mode.MULTIPLY);

		setalign(studyNameBg, R.id.study_items);
		setalign(practiceNameBg, R.id.practice_items);
		setalign(useNameBg, R.id.use_items);
		setalign(testNameBg, R.id.test_items);
		try {
			// 单元内容
			list = unitDBControl.findAllUnitItemByType(level, unit);
			LayoutInflater inflater = getLayoutInflater();
			for (int i = 0; i < list.size(); i++) {
				UnitStepDBModel model = list.get(i);
				View v = inflater.inflate(R.layout.view_unit_item, null);
				ImageButton b = (ImageButton) v.findViewById(R.id.unit_item_icon);
				b.setTag(i);
				b.setOnClickListener(this);
				TextView t = (TextView) v.findViewById(R.id.unit_item_name);
				// An icon value outside 1..10 throws ArrayIndexOutOfBoundsException, which the
				// NullPointerException handler below does not catch.
				b.setBackgroundResource(STEP_BTN_ICON[model.getIcon() - 1]);
				t.setText(model.getName());
				buttonList.add(b);
				switch (model.getType()) {
				case 1:
					studyItems.addView(v);
					break;
				case 2:
					practiceItems.addView(v);
					break;
				case 3:
					useItems.addView(v);
					break;
				case 4:
					testItems.addView(v);
					break;
				}
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// This is the same kind of control as control; setStart uses this field, so initData must
		// run before refreshDisPlay.
		childUnitDBControl = ChildUnitDBControl.getInstanc();
	}

	public void refreshDisPlay() {
		// A unit with no saved progress gets a new all-zero record for this level and unit, which
		// is saved so later visits load it.
		childUnitDBModel = control.findChildUnitByLevelAndUnit(level, unit);
		if (childUnitDBModel == null) {
			childUnitDBModel = new ChildUnitDBModel(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, unit, 0, 0, level);
			control.save(childUnitDBModel);
		}
		Debug.printlili("currentstep:" + childUnitDBModel.getCurrentStep());
		// A button stays at full color when its step is completed or is the current step; any
		// other step is darkened by a semi-transparent black overlay drawn on top of the icon.
		for (int i = 0; i < buttonList.size(); i++) {
			ImageButton b = buttonList.get(i);
			int tag = (Integer) b.getTag();
			int step = list.get(tag).getStep();
			if (!childUnitDBModel.isStepCompleted(step)) {
				if (childUnitDBModel.getCurrentStep() == step) {
					Drawable dd = b.getBackground();
					dd.clearColorFilter();
				} else {
					Drawable dd = b.getBackground();
					dd.setColorFilter(Color.parseColor("#66000000"), PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				Drawable dd = b.getBackground();
				dd.clearColorFilter();
			}
		}

		setStart();
	}

	/**
	 * Unit 6 hides the stars. Otherwise the stored star count lights that many stars from the
	 * left: 2 lights star1 and star2 and leaves star3 dark, and any count of 3 or more lights all
	 * three.
	 */
	public void setStart() {
		// 复习不显示星星
		if (this.unit == 6) {
			star1.setVisibility(View.GONE);
			star2.setVisibility(View.GONE);
			star3.setVisibility(View.GONE);
		} else {
			int star = childUnitDBControl.getStarByLevelAndUnit(this.level, unit);
			if (star >= 1) {
				star1.setImageResource(R.drawable.unit_item_star_light);
			} else {
				star1.setImageResource(R.drawable.unit_item_star_dark);
			}
			if (star >= 2) {
				star2.setImageResource(R.drawable.unit_item_star_light);
			} else {
				star2.setImageResource(R.drawable.unit_item_star_dark);
			}
			if (star >= 3) {
				star3.setImageResource(R.drawable.unit_item_star_light);
			} else {
				star3.setImageResource(R.drawable.unit_item_star_dark);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onResume() {
		super.onResume();
		// Progress is reloaded on every resume, so changes made while this screen was hidden
		// appear when it returns.
		refreshDisPlay();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onEventMainThread(NoneEvent event) {

	}

	@Override
	public void onClick(View v) {
		// The tag is the row index set in initData; the level, unit and step come from that row,
		// not from the activity's fields.
		int id = (Integer) v.getTag();
		int level = list.get(id).getLevel();
		int unit = list.get(id).getUnit();
		int step = list.get(id).getStep();
		// With a current step of 3, a step 5 button shows the alert, and a step 2 or step 3 button
		// opens. The row named "song" opens the video screen and every other row opens the game
		// screen, both receiving the level, unit and step.
		if (childUnitDBModel.getCurrentStep() < step) {
			Utils.alertDialog(this, "还没有学到这个板块哟！");
		} else {

			if (list.get(id).getName().equals("song")) {
				Intent intent = new Intent(this, VipVedioActivity.class);
				intent.putExtra("level", level);
				intent.putExtra("unit", unit);
				intent.putExtra("step", step);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, CourseGameAcitvity.class);
				intent.putExtra("level", level);
				intent.putExtra("unit", unit);
				intent.putExtra("step", step);
				startActivity(intent);
			}
		}
	}
}
