/*
 * Supplies the trophy grid, one cell per entry of JIANGBEI_ACHIEVEMENT_POS. Each bind sets a
 * background, a trophy image drawn by JiangZhuangAdapterNew.toProgressBitmap for that position's
 * progress, and a head picture placed at per-position fractions of the cell width. Logged-in users
 * see the given head drawable, or the default if it is null, and everyone else sees the default.
 * Taps go to the listener if one was set before the cell was bound.
 */
package com.ixleria.english.donutabc.achieve;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;

import java.util.List;

class JiangBeiAdapterNew extends
		RecyclerView.Adapter<JiangBeiAdapterNew.ViewHolder> {

	private Activity activity;
	/**
	 * Read by position, so it needs at least getItemCount() entries.
	 */
	private List<Float> achievementProgressState;
	private boolean isLogin;

	/**
	 * One drawable shared by the head views of all cells.
	 */
	private BitmapDrawable mHeadBD;

	/**
	 * The private constructor leaves every field unset, so callers use the four-argument
	 * constructor.
	 */
	private JiangBeiAdapterNew() {
	};

	/**
	 * The holder caches its child views; its head view stays null until the first bind.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(
				R.layout.achievement_new_jiangbei_item, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.achievement_new_jiangbei_item_rl = (RelativeLayout) view
				.findViewById(R.id.achievement_new_jiangbei_item_rl);
		viewHolder.achievement_new_jiangbei_item_jiangbei_g = (ImageView) view
				.findViewById(R.id.achievement_new_jiangbei_item_jiangbei_g);
		viewHolder.achievement_new_jiangbei_item_jiangbei = (ImageView) view
				.findViewById(R.id.achievement_new_jiangbei_item_jiangbei);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// A new head view is added to the item layout on every bind. The head view added by an
		// earlier bind of a recycled cell is removed first.
		ImageView achievement_new_jiangbei_item_head = new ImageView(activity);
		if (!isLogin) {
			achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
		} else {
			if (mHeadBD != null) {
				achievement_new_jiangbei_item_head.setBackground(mHeadBD);
			}else{
				achievement_new_jiangbei_item_head.setBackgroundResource(R.drawable.user_image_default_child);
			}
		}
		// The G and S resource arrays are read by position, so they must be at least as long as
		// the position table.
		holder.achievement_new_jiangbei_item_jiangbei_g
				.setBackgroundResource(AchievementConstant_new.Achievement_new_JIANGBEI_G[position]);
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
				AchievementConstant_new.Achievement_new_JIANGBEI_S[position]);
		holder.achievement_new_jiangbei_item_jiangbei.setImageBitmap(JiangZhuangAdapterNew
				.toProgressBitmap(bitmap,
						achievementProgressState.get(position)));

		Resources resources = activity.getResources();
		TypedValue typedValue = new TypedValue();
		resources.getValue(R.dimen.achievement_new_lv2_item_w, typedValue, true);
		float width = activity.getResources().getDimension(
				R.dimen.achievement_new_lv2_item_w);

		// The head side is 260/890 of the cell width, e.g. 890 px gives 260 px and 445 px gives
		// 130.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (width * 260 / 890), (int) (width * 260 / 890));
		layoutParams.leftMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position]
				.getPercent_left() * width);
		layoutParams.bottomMargin = (int) (AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS[position]
				.getPercent_bottom() * width);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		achievement_new_jiangbei_item_head.setLayoutParams(layoutParams);
		if (holder.achievement_new_jiangbei_item_head != null) {
			holder.achievement_new_jiangbei_item_rl
					.removeView(holder.achievement_new_jiangbei_item_head);
		}
		holder.achievement_new_jiangbei_item_head = achievement_new_jiangbei_item_head;
		holder.achievement_new_jiangbei_item_rl
				.addView(achievement_new_jiangbei_item_head);

		// The listener is read at bind time and captures that bind's position, so a listener set
		// later reaches only cells bound after that.
		if (mOnItemClickLitener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				@Instrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					mOnItemClickLitener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// The item count comes from the position table alone.
		return AchievementConstant_new.JIANGBEI_ACHIEVEMENT_POS.length;
	}

	public JiangBeiAdapterNew(Activity activity,BitmapDrawable mHeadBD, boolean isLogin,
			List<Float> achievementProgressState) {
		this.activity = activity;
		this.isLogin = isLogin;
		this.mHeadBD = mHeadBD;
		this.achievementProgressState = achievementProgressState;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout achievement_new_jiangbei_item_rl;
		ImageView achievement_new_jiangbei_item_jiangbei_g;
		ImageView achievement_new_jiangbei_item_jiangbei;
		ImageView achievement_new_jiangbei_item_head;
		public ViewHolder(View view) {
			super(view);
		}
	}

	public interface OnItemClickLitener {
		void onItemClick(View view, int position);
	}

	/**
	 * Holds JiangZhuangAdapterNew's listener type; the nested OnItemClickLitener declared in this
	 * class is a separate interface.
	 */
	private JiangZhuangAdapterNew.OnItemClickLitener mOnItemClickLitener;

	public void setOnItemClickLitener(
			JiangZhuangAdapterNew.OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
