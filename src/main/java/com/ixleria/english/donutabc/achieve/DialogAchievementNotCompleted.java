/*
 * Shows a full-screen dialog for an achievement that is not yet finished, in one of two forms
 * chosen by achievementIndex: a grid of asset icons with a check mark on completed items, or two
 * lines of tip text. The caller passes in all content, with icons and isCompleted read as parallel
 * lists by the inner adapter. onCreate builds the views. show() sizes the window to the screen and
 * starts a sound, and dismissing the dialog, by tapping the root layout, stops that sound.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.SoundUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DialogAchievementNotCompleted extends Dialog{
	/**
	 * Default display, assigned in onCreate and read by windowDeplay to size the window.
	 */
	Display display;
	private Window window;
	private Context context;
	private CourseNotFinishedGridView dialog_achievement_not_completed_info_rl1_gv;
	private RelativeLayout dialog_achievement_not_completed_info_rl1;
	private RelativeLayout dialog_achievement_not_completed_info_rl2;
	private TextView dialog_achievement_not_completed_info_rl2_tip;
	private TextView dialog_achievement_not_completed_info_rl2_progress_tip;
	private RelativeLayout dialog_achievement_not_completed_rl;
	/**
	 * Values of 4 or below show the icon grid and hide the tip panel; larger values do the
	 * opposite.
	 */
	private int achievementIndex;
	/**
	 * Asset paths opened by the adapter; isCompleted must have at least as many entries, because
	 * each position indexes both lists.
	 */
	private List<String> icons;
	private String tip;
	private String progressTip;
	private List<Boolean> isCompleted;
	
	public DialogAchievementNotCompleted(Context context, int achievementIndex, List<String> icons, List<Boolean> isCompleted, String tip, String progressTip) {
		super(context, R.style.dialog);
		this.context = context;
		this.achievementIndex = achievementIndex;
		this.icons = icons;
		this.tip = tip;
		this.progressTip = progressTip;
		this.isCompleted = isCompleted;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_achievement_not_completed);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		dialog_achievement_not_completed_info_rl1 = (RelativeLayout)findViewById(R.id.dialog_achievement_not_completed_info_rl1);
		dialog_achievement_not_completed_info_rl2 = (RelativeLayout)findViewById(R.id.dialog_achievement_not_completed_info_rl2);
		dialog_achievement_not_completed_info_rl2_tip = (TextView)findViewById(R.id.dialog_achievement_not_completed_info_rl2_tip);
		dialog_achievement_not_completed_info_rl1_gv = (CourseNotFinishedGridView)findViewById(R.id.dialog_achievement_not_completed_info_rl1_gv);
		// The grid is only a display, so its cells neither react to touches nor show a pressed
		// state.
		dialog_achievement_not_completed_info_rl1_gv.setClickable(false);
		dialog_achievement_not_completed_info_rl1_gv.setPressed(false);
		dialog_achievement_not_completed_info_rl1_gv.setEnabled(false);
		dialog_achievement_not_completed_rl = (RelativeLayout)findViewById(R.id.dialog_achievement_not_completed_rl);
		
		dialog_achievement_not_completed_info_rl2_progress_tip = (TextView)findViewById(R.id.dialog_achievement_not_completed_info_rl2_progress_tip);
		// Column count depends on the icon count: 1 icon gives 1 column, 2 to 4 give 2 (4 icons
		// form a 2x2 block), and 5 or more give 3, so 7 icons fill rows of 3, 3 and 1. An empty
		// list also falls to 3 columns. A null list leaves the layout's own setting.
		if(icons!=null){
			if(icons.size()==1){
				dialog_achievement_not_completed_info_rl1_gv.setNumColumns(1);
			}else if(icons.size()>=2&&icons.size()<=4){
				dialog_achievement_not_completed_info_rl1_gv.setNumColumns(2);
			}else{
				dialog_achievement_not_completed_info_rl1_gv.setNumColumns(3);
			}
		}
		if(achievementIndex<=4){
			dialog_achievement_not_completed_info_rl2.setVisibility(View.INVISIBLE);
			// Without an adapter the grid stays empty, which happens when icons is null.
			if(icons!=null){
				dialog_achievement_not_completed_info_rl1_gv.setAdapter(new CourseNotFinishedAdapter());
			}
		}else{
			dialog_achievement_not_completed_info_rl1.setVisibility(View.INVISIBLE);
			// Null tips are written as empty strings, so whatever text the layout defines is
			// cleared rather than left showing.
			if(tip!=null){
				dialog_achievement_not_completed_info_rl2_tip.setText(tip);
			}else{
				dialog_achievement_not_completed_info_rl2_tip.setText("");
			}
			if(progressTip!=null){
				dialog_achievement_not_completed_info_rl2_progress_tip.setText(progressTip);
			}else{
				dialog_achievement_not_completed_info_rl2_progress_tip.setText("");
			}
		}
		
		// Tapping the root layout is the only dismiss path set up here; the click is first
		// reported to VdsAgent.
		dialog_achievement_not_completed_rl.setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					dismiss();
				}
			});
		
		setOnDismissListener(new DialogInterface.OnDismissListener() {
	        @Override
	        public void onDismiss(DialogInterface dialog) {
	        	// Stops the same sound resource that show() starts, so closing the dialog cuts the
	        	// sound short.
	        	SoundUtil.getInstance().stopSound(R.raw.sound_achievement_not_completed);
	        }
	    });
	}
	
	@Override
	public void show() {
		// Dialog runs onCreate inside the first show(), so display is already assigned when
		// windowDeplay runs after super.show().
		super.show();
		windowDeplay();
		SoundUtil.getInstance().playSound(R.raw.sound_achievement_not_completed);
	}

	/**
	 * Copies the display's width and height into the window's layout parameters, so the dialog
	 * covers the whole screen regardless of the style's default size.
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
	 * Feeds the grid one cell per icon. getItem and getItemId both return the position itself.
	 */
	class CourseNotFinishedAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			Log.e("getCount", ""+ icons.size());
			return icons.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("getView", "getView"+position);
			// Inflates only when no recycled view is offered; a reused cell keeps its old image
			// and check mark until both are set again below.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.dialog_achievement_not_completed_info_rl1_gv_item, null);
			}
			ImageView iv = (ImageView)convertView.findViewById(R.id.dialog_achievement_not_completed_info_rl1_gv_item_iv);
			ImageView gou = (ImageView)convertView.findViewById(R.id.dialog_achievement_not_completed_info_rl1_gv_item_gou);
			AssetManager asm = context.getAssets();
			InputStream is = null;
			
			// Each icon is read from the app's assets on every bind, using the path at the same
			// position in icons.
			try {
				is = asm.open(icons.get(position));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// The decoded bitmap goes through PhotoUtils.toRoundCornerwithLine with colour #ffd800
			// and 10 before display.
			iv.setImageBitmap(PhotoUtils.toRoundCornerwithLine(bitmap, Color.parseColor("#ffd800"), 10));
			// Both branches set the visibility explicitly, because a recycled cell may still show
			// the check mark from an earlier position.
			if(isCompleted.get(position)){
				gou.setVisibility(View.VISIBLE);
			}else{
				gou.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
}
