/*
 * Shows an achievement award over the whole screen. Values of index from 6 to 10 inflate a trophy
 * card; any other value inflates a certificate card. Once the card has a measured width, the
 * user's photo or a default avatar is laid onto it. The card and caption scale in from zero, then
 * three light images start rotating without end. A tap on the root layout flies the card toward
 * the screen point in location and dismisses the dialog. Dismissal stops the sound, cancels the
 * lights and tells HomeActivity40 to play its star animation.
 */
package com.ixleria.english.donutabc.achieve;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.github.florent37.viewanimator.ViewAnimator;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.ImageUtils;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 成就达成弹出框
 */
public class DialogCompleteAchievement_new extends Dialog {

	private Window window;
	Display display;
	private ImageView dialog_complete_light1;
	private ImageView dialog_complete_light2;
	private ImageView dialog_complete_light3;;
	private ViewAnimator lightAnimator1;
	private ViewAnimator lightAnimator2;
	private ViewAnimator lightAnimator3;
	private RelativeLayout dialog_complete_achievement_rl;
	private ImageView bottom_item;
	private TextView text;
	private Context context;
	/**
	 * Screen point as x at element 0 and y at element 1. It places bottom_item and is the target
	 * of the fly-out in iconMoveToAchievement, so it needs at least two elements.
	 */
	private int[] location;
	/**
	 * Picks the card type and its image and position entries. The certificate branch reads
	 * Achievement_new[index - 1], so index must be at least 1 there.
	 */
	private int index;
	/**
	 * Shared by both pre-draw listeners. onPreDraw runs before every frame and the listener is not
	 * removed, so this flag keeps the avatar view from being added more than once.
	 */
	private boolean isAdded = false;

	private RelativeLayout contentView;

	/**
	 * Set in addContentView. It is true only for a current, non-anonymous AVUser, and only then is
	 * the saved child photo tried.
	 */
	private boolean isLogin = false;

	/**
	 * Static, so it is one flag for all instances of this dialog; onDismiss sets it back to false.
	 */
	public static boolean isShowing = false;

	public DialogCompleteAchievement_new(Context context, int index,
			int[] location) {
		super(context, R.style.dialog);
		this.context = context;
		this.index = index;
		this.location = location;
	}

	/**
	 * On a message it shows the card and hides the caption text.
	 */
	private final Handler change_handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 当消息队列中的消息被执行到的时候，哪个Handler发送的消息被发送到哪个队列，哪个Handler就处理该消息(该消息属于哪个Handler)
			super.handleMessage(msg);
			contentView.setVisibility(View.VISIBLE);
			text.setVisibility(View.INVISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_complete_achievement_new);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Kept for windowDeplay, which sizes the window from this display when show() runs.
		display = wm.getDefaultDisplay();

		dialog_complete_light1 = (ImageView) findViewById(R.id.dialog_complete_light1);
		dialog_complete_light2 = (ImageView) findViewById(R.id.dialog_complete_light2);
		dialog_complete_light3 = (ImageView) findViewById(R.id.dialog_complete_light3);

		dialog_complete_achievement_rl = (RelativeLayout) findViewById(R.id.dialog_complete_achievement_rl);
		bottom_item = (ImageView) findViewById(R.id.bottom_item);
		text = (TextView) findViewById(R.id.dialog_complete_achievement_text);
		// Places the bottom item at the same screen point that the card later flies toward.
		bottom_item.setX(location[0]);
		bottom_item.setY(location[1]);

		// Must come after the findViewById calls above, because it adds into
		// dialog_complete_achievement_rl and scales text.
		addContentView();
		dialog_complete_achievement_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The fly-out runs on moveHandler's thread 100 ms after the tap, not inside the
				// click callback.
				moveHandler.sendEmptyMessageDelayed(1, 100);
			}
		});
		// 关闭时回调
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Stops the sound that show() started.
				SoundUtil.getInstance().stopSound(
						R.raw.sound_achievement_complete);
				isShowing = false;
				// The light animators repeat without end, so they are cancelled here when the
				// dialog closes.
				cancelLightAnimators();
				// 成就显示动画结束，出现成就图标转圈效果
				HomeActivity40.showAchievementStar();// 设置成就图标动画播放效果标志
				HomeActivity40.playAchievementStarAnimation();
				Debug.e("playAchievementStarAni",
						"playAchievementStarAnimation");
			}
		});

	}

	/**
	 * Each check is needed because the animators are only created when the scale-in finishes; if
	 * the dialog is dismissed before that, they are still null.
	 */
	private void cancelLightAnimators() {
		if (lightAnimator1 != null) {
			lightAnimator1.cancel();
		}
		if (lightAnimator2 != null) {
			lightAnimator2.cancel();
		}
		if (lightAnimator3 != null) {
			lightAnimator3.cancel();
		}
	}

	/**
	 * A 300 ms linear animation that turns a view one full circle around its vertical axis,
	 * pivoting on the view's centre.
	 */
	private class MyAnimation extends Animation {
		Camera camera = new Camera();
		int centerX, centerY;

		@Override
		public void initialize(int width, int height, int parentWidth,
				int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2;
			centerY = height / 2;
			setDuration(300);
			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(360 * interpolatedTime);
			camera.getMatrix(matrix);
			// Camera rotates about the origin. Shifting by minus the centre first and back
			// afterwards moves the pivot to the middle; for a 100x60 view it turns about (50,30)
			// instead of the top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
			camera.restore();
		}
	}

	private boolean isClick = false;

	private void addContentView() {
		AVUser user = AVUser.getCurrentUser();
		// Reset on each call, then set only for a non-null, non-anonymous user.
		isLogin = false;
		if (user != null && !user.isAnonymous()) {
			// 如果是登录状态
			isLogin = true;
		}
		if (index >= 6 && index <= 10) {
			contentView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.achievement_new_jiangbei_item1, null);
			final ImageView achievement_new_jiangbei_item_head = new ImageView(
					context);

			final RelativeLayout achievement_new_jiangbei_item_rl = (RelativeLayout) contentView
					.findViewById(R.id.achievement_new_jiangbei_item_rl);
			ImageView achievement_new_jiangbei_item_jiangbei_g = (ImageView) contentView
					.findViewById(R.id.achievement_new_jiangbei_item_jiangbei_g);
			ImageView achievement_new_jiangbei_item_jiangbei = (ImageView) contentView
					.findViewById(R.id.achievement_new_jiangbei_item_jiangbei);
			// Maps index 6..10 to slots 0..4 of the trophy image and position arrays.
			final int position = index - 6;

			achievement_new_jiangbei_item_jiangbei_g
					.setBackgroundResource(AchievementConstant_new.Achievement_new_JIANGBEI_G[position]);
			achievement_new_jiangbei_item_jiangbei_g
					.setVisibility(View.INVISIBLE);

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),AchievementConstant_new.Achievement_new_JIANGBEI[position]);

			achievement_new_jiangbei_item_jiangbei.setImageBitmap(bitmap);

			final ViewTreeObserver viewTreeObserver = achievement_new_jiangbei_item_rl
					.getViewTreeObserver();

			// Width is still zero during onCreate, so the avatar is sized in a pre-draw callback,
			// after the card has been laid out.
			viewTreeObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							int width;
							width = achievement_new_jiangbei_item_rl.getWidth();
							if (!isAdded) {
								isAdded = true;
								if (!isLogin) {
									achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
								} else {
									// Loads the saved child photo as a 300x300 thumbnail with
									// rounded corners and a 14-wide border. A missing file or any
									// exception falls back to the default child image.
									try {
										String savepath = PathUtils.getPhotoPath() + "childphoto.temp";
										if (ImageUtils.isFileExists(savepath)) {
											final Bitmap bitmap = PhotoUtils.getImageThumbnail(savepath, 300, 300);
											Bitmap bitmap2 = PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffc600"), 14);
											BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap2);
											achievement_new_jiangbei_item_head.setBackground(bitmapDrawable);
										} else {
											achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
										}
									} catch (Exception e) {
										achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
									}
								}
								// The avatar is a square sized to the card's width; for a card 445
								// px wide that is 445*260/890 = 130 px. Both margins are fractions
								// of the width, the bottom one included, so the avatar keeps its
								// place at any size.
								android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams((int) (width * 260.0f / 890), (int) (width * 260.0f/ 890));
								params1.leftMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_left() * width);
								params1.bottomMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position].getPercent_bottom() * width);


								params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

								achievement_new_jiangbei_item_head.setLayoutParams(params1);
								// Added inside the card layout so that the card's scale and
								// fly-out animations carry the avatar with it.
								achievement_new_jiangbei_item_rl.addView(achievement_new_jiangbei_item_head);
								ViewHelper.setScaleX(
										achievement_new_jiangbei_item_head, 1.08f);
								ViewHelper.setScaleY(
										achievement_new_jiangbei_item_head, 1.08f);
							}
							// Returning true lets the pending frame draw.
							return true;
						}
					});
		} else {
			contentView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.achievement_new_jiangzhuang_item1, null);
			final ImageView achievement_new_jiangzhuang_item_head = new ImageView(
					context);

			ImageView achievement_new_jiangzhuang_item_jiangzhuang = (ImageView) contentView
					.findViewById(R.id.achievement_new_jiangzhuang_item_jiangzhuang);
			final RelativeLayout achievement_new_jiangzhuang_item_rl = (RelativeLayout) contentView
					.findViewById(R.id.achievement_new_jiangzhuang_item_rl);

			// The certificate image is taken from a one-based index.
			Bitmap bitmap = BitmapFactory.decodeResource(context
					.getResources(),
					AchievementConstant_new.Achievement_new[index - 1]);

			achievement_new_jiangzhuang_item_jiangzhuang
					.setImageBitmap(bitmap);
			final ViewTreeObserver viewTreeObserver = achievement_new_jiangzhuang_item_rl
					.getViewTreeObserver();
			viewTreeObserver
					.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							Debug.e("onPreDraw====" + isAdded);
							int width;
							width = achievement_new_jiangzhuang_item_rl
									.getWidth();
							if (!isAdded) {
								isAdded = true;
								if (!isLogin) {
									achievement_new_jiangzhuang_item_head
											.setBackgroundResource(R.drawable.user_image_default_child);
								} else {
									try {
										String savepath = PathUtils
												.getPhotoPath()
												+ "childphoto.temp";
										if (ImageUtils.isFileExists(savepath)) {
											final Bitmap bitmap = PhotoUtils
													.getImageThumbnail(
															savepath, 300,
															300);
											Bitmap bitmap2 = PhotoUtils
													.toRoundCornerwithLine(
															bitmap,
															Color
																	.parseColor("#ffc600"),
															14);

											BitmapDrawable bitmapDrawable = new BitmapDrawable(
													context.getResources(),
													bitmap2);
											achievement_new_jiangzhuang_item_head
													.setBackground(bitmapDrawable);
										} else {
											achievement_new_jiangzhuang_item_head
													.setBackgroundResource(R.drawable.user_image_default_child);
										}
									} catch (Exception e) {
										achievement_new_jiangzhuang_item_head
												.setBackgroundResource(R.drawable.user_image_default_child);
									}
								}

								Resources res = context.getResources();
								TypedValue value = new TypedValue();
								res.getValue(
										R.dimen.achievement_new_lv1_item_w,
										value, true);
							
								// Same sizing as the trophy, with the ratio 240/1526; a card 763
								// px wide gives a 120 px avatar.
								android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(
										(int) (width * 240.0f / 1526),
										(int) (width * 240.0f / 1526));
								// Indexes above 5 are shifted down by 5 before the one-based
								// lookup. Index 3 uses element 2; index 11 becomes 6 and uses
								// element 5.
								int position = index;
								if (index > 5) {
									position = position - 5;
								}
								 params1.leftMargin = (int)(AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position-1].getPercent_left() * width);
							     params1.bottomMargin = (int)(AchievementConstant_new.JIANGZHUANG_ACHIEVEMENT_POS[position-1].getPercent_bottom() * width);
								params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

								achievement_new_jiangzhuang_item_head
										.setLayoutParams(params1);

								achievement_new_jiangzhuang_item_rl
										.addView(achievement_new_jiangzhuang_item_head);
								ViewHelper
										.setScaleX(
												achievement_new_jiangzhuang_item_head,
												1.08f);
								ViewHelper
										.setScaleY(
												achievement_new_jiangzhuang_item_head,
												1.08f);
							}

							return true;
						}
					});
		}
		// The card is the screen width divided by 2.1, and its height keeps the aspect ratio of
		// its type. On a 1080 px wide screen the width is 514, the trophy height is
		// 1080*890/2.1/950 = 481, and the certificate height is 326.
		int width = ((android.view.WindowManager) (getContext()
				.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay()
				.getWidth();
		int h = 0;
		if (index >= 6 && index <= 10) {
			h = (int) (width * 890.0f / 2.1f / 950);
		} else {
			h = (int) (width * 334.0f / 2.1f / 526);
		}
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				(int) (width * 1.0f / 2.1f), h);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentView.setLayoutParams(params);
		dialog_complete_achievement_rl.addView(contentView);

		// 显示文字
		text.setVisibility(View.VISIBLE);
		// Both views start at scale 0, so they are not drawn at full size for a frame before the
		// delayed scale-in starts.
		ViewHelper.setScaleX(text, 0);
		ViewHelper.setScaleY(text, 0);
		ViewHelper.setScaleX(contentView, 0);
		ViewHelper.setScaleY(contentView, 0);

		ViewAnimator.animate(text).scale(0, 1.1f).duration(480)
				.startDelay(100).start();
		// After a 100 ms delay the views grow to 1.1 over 480 ms. Only the card's animation has a
		// stop callback, and it settles both views back to 1.0 over 80 ms and then starts the
		// lights.
		ViewAnimator.animate(contentView).scale(0, 1.1f).duration(480)
				.startDelay(100).onStop(new com.github.florent37.viewanimator.AnimationListener.Stop() {

					@Override
					public void onStop() {
						ViewAnimator.animate(text).scale(1.1f, 1.0f)
								.duration(80).start();
						ViewAnimator.animate(contentView).scale(1.1f, 1.0f)
								.duration(80).start();

						dialog_complete_light1.setVisibility(View.VISIBLE);
						dialog_complete_light2.setVisibility(View.VISIBLE);
						dialog_complete_light3.setVisibility(View.VISIBLE);
						// Light 1 turns clockwise and lights 2 and 3 turn counter-clockwise. Each
						// runs linearly and restarts endlessly until cancelLightAnimators stops
						// it.
						lightAnimator1 = ViewAnimator.animate(dialog_complete_light1)
								.rotation(359).interpolator(new LinearInterpolator())
								.repeatMode(ValueAnimator.RESTART)
								.repeatCount(ValueAnimator.INFINITE).start();
				
						lightAnimator2 = ViewAnimator.animate(dialog_complete_light2)
								.rotation(-359).interpolator(new LinearInterpolator())
								.repeatMode(ValueAnimator.RESTART)
								.repeatCount(ValueAnimator.INFINITE).start();
						
						lightAnimator3 = ViewAnimator.animate(dialog_complete_light3)
								.rotation(-359).interpolator(new LinearInterpolator())
								.repeatMode(ValueAnimator.RESTART)
								.repeatCount(ValueAnimator.INFINITE).start();
					}
				}).start();

	}

	@SuppressLint("HandlerLeak")
	private final Handler moveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			iconMoveToAchievement();
		}
	};

	/**
	 * Hides the lights and caption, then over 1000 ms shrinks the card to nothing while moving it.
	 * The card starts centred on screen, so its translation is location plus half the menu image
	 * size minus the screen centre. On a 1080x1920 screen with location (100,200) and an 80x80
	 * image, that gives x = 40+100-540 = -400 and y = 40+200-960 = -720.
	 */
	private void iconMoveToAchievement() {
		Debug.e("aaaa", "iconMoveToAchievement");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float width = App.ctx.getResources().getDimension(R.dimen.home_layout_menu_img2_w);
		float height = App.ctx.getResources().getDimension(R.dimen.home_layout_menu_img2_h);
		// 星星闪光隐藏
		dialog_complete_light3.setVisibility(View.INVISIBLE);
		
		dialog_complete_light1.setVisibility(View.INVISIBLE);
		dialog_complete_light2.setVisibility(View.INVISIBLE);
		
		text.setVisibility(View.INVISIBLE);

		AnimatorSet as = new AnimatorSet();
		as.playTogether(
				ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 0)
						.setDuration(1000),
				ObjectAnimator.ofFloat(contentView, "scaleY", 1f, 0)
						.setDuration(1000),
				ObjectAnimator.ofFloat(contentView, "translationX",  0,
						width / 2 + location[0] - (int) (dm.widthPixels * 1.0 / 2))
						.setDuration(1000),// x轴平移
				ObjectAnimator.ofFloat(contentView, "translationY", 0,
						height / 2 + location[1] - (int) (dm.heightPixels * 1.0 / 2))
						.setDuration(1000));// y轴平移
		as.start();
		Handler dismissHandler = new Handler();
		// Dismisses at 950 ms, just before the 1000 ms animators finish, and then hides the card.
		dismissHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
				contentView.setVisibility(View.INVISIBLE);
				Debug.e("aaaa", "iconMoveToAchievement dismiss");
			}
		}, 950);
	}

	@Override
	public void show() {
		// On the first call super.show() runs onCreate, which sets display. windowDeplay depends
		// on that and must follow it.
		super.show();
		windowDeplay();
		SoundUtil.getInstance().playSound(R.raw.sound_achievement_complete);
		
	}

	/**
	 * Sets the dialog window's width and height to the display's pixel size from onCreate. Its
	 * layout params are written back with setAttributes.
	 */
	private void windowDeplay() {
		float h = display.getHeight();
		float w = display.getWidth();

		window = getWindow();

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) w;
		lp.height = (int) h;
		window.setAttributes(lp);

	}
}
