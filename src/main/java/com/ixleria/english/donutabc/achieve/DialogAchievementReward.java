/*
 * Shows a full-screen reward dialog for a finished achievement. The constructor maps
 * achievementIndex to an index into four parallel arrays, and onCreate uses that index to fill in
 * the gift image, the QR image and two labels. show() sizes the window, starts a rotating light
 * animation and records through SystemSettingHelper that this achievement's gift was shown.
 * Tapping the root layout dismisses the dialog, which also clears all ValueAnimator animations.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.nineoldandroids.animation.ValueAnimator;

public class DialogAchievementReward extends Dialog {
	Display display;
	private Window window;
	private Context context;
	private int achievementIndex;
	/**
	 * Index into the four parallel gift arrays below, which must all keep the same length and
	 * order.
	 */
	private int gift_index = 0;
	private int[] gift_image_ids = { R.drawable.achievement_reward1, R.drawable.achievement_reward2, R.drawable.achievement_reward3 };
	private String[] gift_weixinhao = { "wx_demo_a", "wx_demo_a", "wx_demo_b" };
	private String[] gift_beizhu = { "口语成就礼包", "读故事成就礼包", "绘本成就礼包" };
	/**
	 * The first two entries use the same QR drawable, so indices 0 and 1 differ only in image and
	 * label.
	 */
	private int[] gift_qr_ids = { R.drawable.achivement_gift_qr1, R.drawable.achivement_gift_qr1, R.drawable.achivement_gift_qr2 };
	private ImageView dialog_achievement_reward_light;
	private ImageView dialog_achievement_reward_gift;
	private TextView dialog_achievement_reward_get_kouling;
	private ImageView achievement_reward_qr;
	private TextView dialog_achievement_reward_weinxihao;
	private RelativeLayout dialog_achievement_reward_rl;
	
	public DialogAchievementReward(Context context, int achievementIndex) {
		super(context, R.style.dialog1_new);
		this.context = context;
		this.achievementIndex = achievementIndex;
		// Only 6, 8 and 7 are mapped, to 0, 1 and 2 in that order, so 7 picks the third set of
		// assets. Any other index keeps the default 0 and shows the first gift.
		if (achievementIndex == 6) {
			gift_index = 0;
		} else if (achievementIndex == 8) {
			gift_index = 1;
		} else if (achievementIndex == 7) {
			gift_index = 2;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_achievement_reward);

		dialog_achievement_reward_light = (ImageView)findViewById(R.id.dialog_achievement_reward_light);
		dialog_achievement_reward_gift = (ImageView)findViewById(R.id.dialog_achievement_reward_gift);
		dialog_achievement_reward_get_kouling = (TextView)findViewById(R.id.dialog_achievement_reward_get_kouling);
		achievement_reward_qr = (ImageView) findViewById(R.id.achievement_reward_qr);
		dialog_achievement_reward_weinxihao = (TextView)findViewById(R.id.dialog_achievement_reward_weinxihao);
		dialog_achievement_reward_rl = (RelativeLayout)findViewById(R.id.dialog_achievement_reward_rl);
		// Each label is a fixed prefix joined to the array entry at gift_index.
		dialog_achievement_reward_get_kouling.setText("入群口令：" + gift_beizhu[gift_index]);
		dialog_achievement_reward_gift.setBackgroundResource(gift_image_ids[gift_index]);
		achievement_reward_qr.setBackgroundResource(gift_qr_ids[gift_index]);
		dialog_achievement_reward_weinxihao.setText("请加多纳老师的微信号：" + gift_weixinhao[gift_index]);
		dialog_achievement_reward_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
			}
		});
		// The display is captured here because windowDeplay reads it; onCreate runs inside the
		// first show(), before windowDeplay is called.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		setMsg();
	}
	
	public void setMsg(){
	}

	@Override
	public void show() {
		super.show();
		windowDeplay();
		// The rotation has a linear interpolator so the light turns at a constant speed instead of
		// easing at each cycle.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_complete_achievement_light_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		dialog_achievement_reward_light.startAnimation(anim);
		// Stored every time the dialog is shown, not when it is dismissed, so the flag is set even
		// if the user closes it at once.
		SystemSettingHelper.setHasShowAchievementGift(context, achievementIndex, true);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// This clears every running ValueAnimator in the process, not only ones started by this
		// dialog.
		ValueAnimator.clearAllAnimations();
	}
	
	/**
	 * Sets the window's layout size to the display's width and height so the dialog fills the
	 * screen.
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth; // 设置dialog宽度为屏幕的宽度
		lp.height = (int) screenHeight; // 设置dialog高度为屏幕的高度
		window.setAttributes(lp); // 将属性设置给窗体

	}
}
