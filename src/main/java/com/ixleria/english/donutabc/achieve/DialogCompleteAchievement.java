/*
 * Plays a multi-step celebration when an achievement is completed. A pulsing element first invites
 * a tap. The tap flips that element three times, shows the achievement icon, then shrinks the icon
 * and slides it toward the screen position passed in as location before the dialog closes. The
 * steps are chained through a delayed Runnable and two Handlers, with the isClick flag making sure
 * the sequence starts only once. On dismiss the dialog stops its sound, clears the static
 * isShowing flag and asks HomeActivity40 to show and animate its achievement star.
 */
package com.ixleria.english.donutabc.achieve;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.home.HomeActivity40;
import com.ixleria.english.donutabc.util.SoundUtil;

public class DialogCompleteAchievement extends Dialog {
	Display display;
	private int icon_id;
	private Window window;
	private Context context;
	private ImageView dialog_achievement_complete_wenhao_bg;
	private ImageView dialog_complete_achievement_icon;
	private ImageView dialog_complete_achievement_light;
	private ImageView dialog_complete_achievement_wenhao;
	private Button bottom_item;
	private TextView text;
	private RelativeLayout dialog_complete_achievement_rl;
	private RelativeLayout dialog_complete_achievement_wenhao_rl;
	/**
	 * Screen coordinates given by the caller: bottom_item is placed there, and the icon's final
	 * slide is aimed from it.
	 */
	private int[] location;
	/**
	 * Hex colour digits without a leading '#', for example "ff8800", since "#" is prepended before
	 * Color.parseColor, which throws on a malformed string.
	 */
	private String color;//成就的颜色
	/**
	 * Static, so it is shared by every instance; the dismiss listener resets it to false.
	 */
	public static boolean isShowing = false;
	
	public DialogCompleteAchievement(Context context, int icon_id, String color, int[] location) {
		super(context, R.style.dialog);
		this.context = context;
		this.icon_id = icon_id;
		this.location = location;
		this.color = color;
		Log.e("DialogComplete", "DialogComplete:" + color);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_complete_achievement);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		dialog_achievement_complete_wenhao_bg = (ImageView)findViewById(R.id.dialog_achievement_complete_wenhao_bg);
		dialog_complete_achievement_icon = (ImageView)findViewById(R.id.dialog_complete_achievement_icon);
		dialog_complete_achievement_icon.setBackgroundResource(icon_id);
		dialog_complete_achievement_light = (ImageView)findViewById(R.id.dialog_complete_achievement_light);
		dialog_complete_achievement_rl = (RelativeLayout)findViewById(R.id.dialog_complete_achievement_rl);
		dialog_complete_achievement_wenhao_rl = (RelativeLayout)findViewById(R.id.dialog_complete_achievement_wenhao_rl);
		dialog_complete_achievement_wenhao = (ImageView)findViewById(R.id.dialog_complete_achievement_wenhao);
		bottom_item = (Button) findViewById(R.id.bottom_item);
		text=(TextView)findViewById(R.id.dialog_complete_achievement_text);
		
		bottom_item.setX(location[0]);
		bottom_item.setY(location[1]);
		
		// Pulse of 800 ms growing to 105% around the view's centre, reversed on each repeat. With
		// 10000 repeats it effectively runs until the tap clears it.
		ScaleAnimation scale1 = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scale1.setDuration(800);
		scale1.setRepeatCount(10000);
		scale1.setRepeatMode(Animation.REVERSE);// 来回
		dialog_complete_achievement_wenhao.setAnimation(scale1);
		scale1.startNow();

		dialog_complete_achievement_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// A first tap anywhere on the root starts the same sequence as tapping the element
				// itself. Once isClick is set, or that element has been hidden, a further tap
				// dismisses at once, even midway through the sequence.
				if(!isClick&&dialog_complete_achievement_wenhao_rl.getVisibility() == View.VISIBLE){
					dialog_complete_achievement_wenhao_rl.performClick();
					isClick = true;
				}else{
					dismiss();
				}
			}
		});
		
		dialog_complete_achievement_wenhao_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// Guards against a second start, since both the root's tap and a direct tap on
				// this layout reach this listener.
				if(!isClick){
					isClick = true;
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_complete_achievement_light_rotate);
					LinearInterpolator lir = new LinearInterpolator();
					anim.setInterpolator(lir);
					dialog_complete_achievement_light.startAnimation(anim);
					dialog_complete_achievement_light.setVisibility(View.VISIBLE);
					// Clearing the pulse can leave the view at a partial scale, so it is reset to
					// 1.0 before the flip begins.
					dialog_complete_achievement_wenhao.clearAnimation();
					dialog_complete_achievement_wenhao.setScaleX(1.0f);
					dialog_complete_achievement_wenhao.setScaleY(1.0f);
					MyAnimation animation = new MyAnimation();
			        // MyAnimation sets a 300 ms duration, and repeatCount 2 gives 3 plays, so the
			        // flip lasts 3 x 300 = 900 ms, matching the delay below.
			        animation.setRepeatCount(2);
					dialog_complete_achievement_wenhao_rl.startAnimation(animation);
					SoundUtil.getInstance().playSound(R.raw.sound_achievement_completed_wenhao);
					Handler handler = new Handler();
			        // At 900 ms, when the flip ends, the flipped layout is swapped for the
			        // achievement icon.
			        handler.postDelayed(new Runnable() {
			        	@Override
			            public void run() {
			        		change_handler1.sendEmptyMessage(0);
			            }
			        }, 900);
			        // The icon stays on show for 2000 ms after the swap, so the move starts 2900
			        // ms after the tap.
			        moveHandler.sendEmptyMessageDelayed(1, 900 + 2000);
				}
				
			}
		});
		
		setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	SoundUtil.getInstance().stopSound(R.raw.sound_achievement_complete);
	        	isShowing = false;
	            HomeActivity40.showAchievementStar();
	            HomeActivity40.playAchievementStarAnimation();
	            Log.e("playAchievementStarAni", "playAchievementStarAnimation");
	        }
	    });
		//成就背景改色
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.achievement_list_item_rl_bg);
		BitmapDrawable bd = new BitmapDrawable(b);
		// MULTIPLY tints the shared background bitmap with the achievement's colour: white areas
		// take the colour exactly, and darker areas stay dark.
		bd.setColorFilter(Color.parseColor("#" + color) ,PorterDuff.Mode.MULTIPLY);
		dialog_achievement_complete_wenhao_bg.setBackground(bd);
		
	}
	/**
	 * Second step of the sequence: hides the flipped layout and the text, and reveals the icon in
	 * its place.
	 */
	private final Handler change_handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dialog_complete_achievement_wenhao_rl.setVisibility(View.INVISIBLE);
            dialog_complete_achievement_icon.setVisibility(View.VISIBLE);
            text.setVisibility(View.INVISIBLE);
        }
    };
    
    /**
     * Third step: starts the icon's shrink-and-move toward location.
     */
    private final Handler moveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            iconMoveToAchievement();
        }
    };
	/**
	 * Set on the first tap and never cleared, so the reveal sequence can run only once per dialog
	 * instance.
	 */
	private boolean isClick = false;
	
	private void iconMoveToAchievement(){
		Log.e("aaaa", "iconMoveToAchievement");
		// The rotating light is stopped and hidden before the icon starts to leave.
		dialog_complete_achievement_light.clearAnimation();
		dialog_complete_achievement_light.setVisibility(View.INVISIBLE);
		
		context.getResources().getDisplayMetrics();
		int[] fromLocation = new int[2];
		dialog_complete_achievement_icon.getLocationOnScreen(fromLocation);
		
		 // Shrinks the icon to zero over 800 ms, so it vanishes before the 1000 ms slide ends.
		 ObjectAnimator scaleX = ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleX", 1f, 0f); 
		 ObjectAnimator scaleY = ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "scaleY", 1f, 0f); 
		 scaleX.setDuration(800);
		 scaleY.setDuration(800);
		 scaleX.start();
		 scaleY.start();
		 
		 // Target X is location[0] to the left of the current offset, plus half the icon width.
		 // For example, location[0]=300, offset 0 and width 200 give -300+0-100 = -400. The half
		 // width uses integer division.
		 ObjectAnimator translationX = ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationX", dialog_complete_achievement_icon.getTranslationX(), 
				 -location[0]+dialog_complete_achievement_icon.getTranslationX()-dialog_complete_achievement_icon.getWidth()/2);
		 // Target Y adds location[1] and subtracts the current offset. With an offset of 0 and
		 // location[1]=1500, the icon slides 1500 px down.
		 ObjectAnimator translationY = ObjectAnimator.ofFloat(dialog_complete_achievement_icon, "translationY", dialog_complete_achievement_icon.getTranslationY(), 
				 location[1]-dialog_complete_achievement_icon.getTranslationY());
		 translationX.setDuration(1000);
		 translationY.setDuration(1000);
		 translationX.start();
		 translationY.start();
		 
		 Handler dismissHandler = new Handler();
		 // The dialog closes when the 1000 ms slide ends, which fires the dismiss listener and the
		 // HomeActivity40 star animation.
		 dismissHandler.postDelayed(new Runnable() {
         	@Override
             public void run() {
         		dismiss();
				Log.e("aaaa", "iconMoveToAchievement dismiss");
             }
		 }, 1000);
		 
	}

	@Override
	public void show() {
		super.show();
		// Dialog runs onCreate inside the first show(), so display is set before windowDeplay
		// reads it.
		windowDeplay();
		// This sound is stopped in the dismiss listener; the flip sound started on the tap is not.
		SoundUtil.getInstance().playSound(R.raw.sound_achievement_complete);
	}

	/**
	 * Copies the display's size into the window's layout parameters so the dialog covers the whole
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
	
	/**
	 * Spins a view one full turn around its vertical centre line, with the 3D effect that Camera
	 * projection gives.
	 */
	private class MyAnimation extends Animation {  
		  
        private int centerX;  
  
        private int centerY;  
  
        private Camera camera = new Camera();  
  
        @Override  
        public void initialize(int width, int height, int parentWidth,  
                int parentHeight) {  
            super.initialize(width, height, parentWidth, parentHeight);  
            // Centre taken from the view's own size, which is known only here, when the animation
            // is attached.
            this.centerX = width / 2;  
            this.centerY = height / 2;  
            setDuration(300);  
            setInterpolator(new LinearInterpolator());  
        }  
  
        @Override  
        protected void applyTransformation(float interpolatedTime,  
                Transformation transformation) {  
            Matrix matrix = transformation.getMatrix();  
            // save and restore keep each frame's rotation from piling onto the last, so every
            // frame rotates from zero to 360 times interpolatedTime.
            camera.save();  
            camera.rotateY(360 * interpolatedTime);  
            camera.getMatrix(matrix);  
            // Moves the view's centre to the origin before the rotation and back after it, so it
            // turns about its centre rather than its left edge.
            matrix.preTranslate(-centerX, -centerY);  
            matrix.postTranslate(centerX, centerY);  
            camera.restore();  
        }  
    } 
}
