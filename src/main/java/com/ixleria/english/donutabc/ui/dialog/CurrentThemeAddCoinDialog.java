/*
 * Plays a reward animation over the whole screen, then reports completion. A light ring spins and
 * shrinks while a big coin grows, flashes and shrinks. Five small coins then fly from near a start
 * view to an end view and fade out. The constructor reads both views' window positions, and
 * onCreate builds the coin views and their start and end points. show() sizes the window and
 * starts showBigCoin. Its listeners chain to addCoinGroup, which dismisses the dialog after a
 * delay and calls done(). A back press calls done() at once and clears the callback, so the
 * pending call cannot fire it a second time.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.ixleria.english.donutabc.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Random;

public class CurrentThemeAddCoinDialog extends Dialog {

	private Context context;
	private Window window;

	ImageView lightBG;
	ImageView bigCoin;
	RelativeLayout coinLayout;
	Display display;
	/**
	 * Sizes the three parallel arrays below; index i of initPoints, endPoints and coins all
	 * describe the same flying coin.
	 */
	final static int COIN_NUM = 5;

	Point initLoacation;
	Point moveEndLocation;

	int coin = 0;
	Point[] initPoints = new Point[COIN_NUM];
	Point[] endPoints = new Point[COIN_NUM];
	View[] coins = new View[COIN_NUM];

	String udiString;
	String giftidString;

	RelativeLayout rootLayout;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the dialog, so the
	 * delayed runnables run on that thread.
	 */
	Handler myHandler = new Handler();

	CallBack callBack;

	public CurrentThemeAddCoinDialog(Context context, View initPosVie, View endPosView, CallBack callBack) {
		super(context, R.style.dialog);
		this.context = context;
		int[] initPos = new int[2];
		// Positions are read here, once, so both views must already be laid out when the dialog is
		// constructed, or their locations and sizes come back as zero.
		initPosVie.getLocationInWindow(initPos);
		initLoacation = new Point(initPos[0], initPos[1]);
		Debug.printline(initLoacation.toString());

		int[] endPos = new int[2];
		endPosView.getLocationInWindow(endPos);
		// The target is offset into the end view by one eighth of its width and half its height.
		// An end view at (400, 100), 160 wide and 40 high, gives (420, 120).
		moveEndLocation = new Point(endPos[0] + (endPosView.getWidth() / 8), endPos[1] + (endPosView.getHeight() / 2));
		Debug.printline(moveEndLocation.toString());
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_current_theme_add_coin);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		rootLayout = (RelativeLayout) this.findViewById(R.id.dialog_current_theme_add_coin_root);
		coinLayout = (RelativeLayout) this.findViewById(R.id.dialog_current_theme_addcoin_layout);
		lightBG = (ImageView) this.findViewById(R.id.dialog_current_theme_addcoin_bg_light);
		bigCoin = (ImageView) this.findViewById(R.id.dialog_current_theme_addcoin_big_coin);

		float f = display.getHeight();

		initBigCoin();
		initCoinGroupPostion();
	}

	/**
	 * Inflates one view per coin with no parent, so addCoinGroup can add them later. Each start
	 * point is jittered by up to 60 px around initLoacation through randInt. For a start of (300,
	 * 500), x falls in 240..360 and y in 440..560. Every coin gets the same end point.
	 */
	private void initCoinGroupPostion() {
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < COIN_NUM; i++) {
			View view = inflater.inflate(R.layout.view_addcoin_dialog_coin, null);
			coins[i] = view;
		}

		int range = 60;
		for (int i = 0; i < COIN_NUM; i++) {
			int initPx = randInt(initLoacation.x - range, initLoacation.x + range);
			int initPy = randInt(initLoacation.y - range, initLoacation.y + range);
			int endPx = moveEndLocation.x;
			int endPy = moveEndLocation.y;

			initPoints[i] = new Point(initPx, initPy);
			endPoints[i] = new Point(endPx, endPy);
		}
	}

	/**
	 * 初始化银币动画
	 */
	public void initBigCoin() {
		// An UNSPECIFIED spec lets the layout take its natural size, since it has not been laid
		// out yet inside onCreate.
		int width = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
		int height = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
		coinLayout.measure(width, height);
		int layoutHeight = coinLayout.getMeasuredHeight();
		int layoutWidth = coinLayout.getMeasuredWidth();
		// Centers the coin group on the start location. A 200 by 200 layout at start (300, 500) is
		// placed at (200, 400).
		ViewHelper.setX(coinLayout, initLoacation.x - layoutWidth / 2);
		ViewHelper.setY(coinLayout, initLoacation.y - layoutHeight / 2);

		// Hides the light and sets the big coin's horizontal scale to zero as the starting state
		// that showBigCoin animates from.
		ViewHelper.setAlpha(lightBG, 0);
		ViewHelper.setScaleX(bigCoin, 0);
		ViewHelper.setScaleX(bigCoin, 0);
	}

	/**
	 * 展示银币动画
	 */
	public void showBigCoin() {
		// Timeline: after 600 ms the light appears in 1 ms, spins for 900 ms and shrinks for 700
		// ms. Separately, after 200 ms the big coin grows past full size and settles, over 500 ms.
		SoundUtil.getInstance().playSound(R.raw.week_coin_moveandscale);
		// 背景圈旋转、缩小动画
		AnimatorSet bgLightAnimatorSet = new AnimatorSet();
		ObjectAnimator bgshow = ObjectAnimator.ofFloat(lightBG, "alpha", 0, 1).setDuration(1);
		ObjectAnimator lightBGRotaionAnimator = ObjectAnimator.ofFloat(lightBG, "rotation", 0, 360).setDuration(900);
		AnimatorSet bgOutAnimatorSet = new AnimatorSet();
		bgOutAnimatorSet.playTogether(ObjectAnimator.ofFloat(lightBG, "scaleX", 1.0f, 0).setDuration(700), ObjectAnimator.ofFloat(lightBG, "scaleY", 1.0f, 0).setDuration(700));
		bgLightAnimatorSet.playSequentially(bgshow, lightBGRotaionAnimator, bgOutAnimatorSet);
		bgLightAnimatorSet.setStartDelay(600);
		bgLightAnimatorSet.start();

		// 大银币动画，放大缩小
		AnimatorSet bigCoinInAnimatorSet = new AnimatorSet();
		bigCoinInAnimatorSet.playTogether(ObjectAnimator.ofFloat(bigCoin, "scaleX", 0.0f, 1.1f, 1.0f).setDuration(500), ObjectAnimator.ofFloat(bigCoin, "scaleY", 0.0f, 1.1f, 1.0f).setDuration(500));
		bigCoinInAnimatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 放大动画播放完毕，展示大银币闪烁动画，闪烁结束后缩小隐藏

				bigCoin.setImageResource(R.drawable.animation_current_theme_coin_flash);
				AnimationDrawable bigflashAnim = (AnimationDrawable) bigCoin.getDrawable();
				bigflashAnim.start();
				int delay = Utils.getDuration(bigflashAnim);
				myHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						AnimatorSet bigCoinOutAnimatorSet = new AnimatorSet();
						bigCoinOutAnimatorSet.playTogether(ObjectAnimator.ofFloat(bigCoin, "scaleX", 1.0f, 1.1f, 0.0f).setDuration(500), ObjectAnimator.ofFloat(bigCoin, "scaleY", 1.0f, 1.1f, 0.0f).setDuration(500));
						// When the shrink ends, bigCoinHide starts the small-coin flight.
						bigCoinOutAnimatorSet.addListener(bigCoinHide);
						bigCoinOutAnimatorSet.start();
					}
				}, delay);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		bigCoinInAnimatorSet.setStartDelay(200);
		bigCoinInAnimatorSet.start();
	}

	private Animator.AnimatorListener bigCoinHide = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			addCoinGroup();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	public void addCoinGroup() {

		// Adds each coin to the root layout and moves it to its start point. A second call would
		// make addView throw IllegalStateException, because the views already have a parent.
		for (int i = 0; i < coins.length; i++) {
			View view = coins[i];
			Point pos = initPoints[i];
			rootLayout.addView(view);
			ViewHelper.setTranslationX(view, pos.x);
			ViewHelper.setTranslationY(view, pos.y);
		}

		for (int i = 0; i < COIN_NUM; i++) {

			View coin = coins[i];
			Point pos = endPoints[i];
			ObjectAnimator translationX = ObjectAnimator.ofFloat(coin, "translationX", pos.x);
			ObjectAnimator translationY = ObjectAnimator.ofFloat(coin, "translationY", pos.y);
			// Each coin gets its own random timing: an x move of 600..700 ms, a y move of 400..500
			// ms, and start delays of 100..200 ms. After both moves finish, it fades out over 200
			// ms.
			translationX.setDuration(randInt(600, 700));
			translationY.setDuration(randInt(400, 500));
			translationX.setStartDelay(randInt(100, 200));
			translationY.setStartDelay(randInt(100, 200));
			AnimatorSet animatorTranslationSet = new AnimatorSet();
			animatorTranslationSet.playTogether(translationX, translationY);
			AnimatorSet coinAnimatorSet = new AnimatorSet();
			coinAnimatorSet.playSequentially(animatorTranslationSet, ObjectAnimator.ofFloat(coin, "alpha", 1, 0).setDuration(200));
			coinAnimatorSet.start();
		}

		// Dismisses after a fixed 1000 ms from the start of the flight and then calls done(), but
		// only if onBackPressed has not already cleared the callback.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				CurrentThemeAddCoinDialog.this.dismiss();
				if (callBack != null) {
					callBack.done();
				}
			}
		}, 1000);
	}

	/**
	 * Returns nextInt(max) % (max - min + 1) + min. For (600, 700), nextInt gives 0..699, the
	 * modulo gives 0..100, and the result is 600..700. max must be positive, because
	 * Random.nextInt throws IllegalArgumentException otherwise.
	 */
	public static int randInt(int min, int max) {
		Random random = new Random();
		int num = random.nextInt(max) % (max - min + 1) + min;
		return num;
	}

	@Override
	public void show() {
		// super.show() runs onCreate on the first call, so display and the coin points exist
		// before windowDeplay and showBigCoin use them.
		super.show();
		windowDeplay();
		showBigCoin();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Sets the window's layout width and height to the default display's pixel size so the dialog
	 * covers the whole screen.
	 */
	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();
		window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	/**
	 * 动画结束回调
	 */
	public interface CallBack {
		void done();
	}

	@Override
	public void onBackPressed() {
		// Nulling the callback after calling it stops the runnable posted by addCoinGroup from
		// calling done() a second time.
		super.onBackPressed();
		if (callBack != null) {
			callBack.done();
			callBack = null;
		}
	}
}
