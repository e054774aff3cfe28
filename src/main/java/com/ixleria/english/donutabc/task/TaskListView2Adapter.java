/*
 * Binds the level-unlock list, where each row pairs an icon, a title and a state taken from three
 * parallel lists by position. Row 0 is the all-levels pass priced at 1080 coins, and every other
 * row unlocks one level for 180. Clicking a row's button checks the network and the locally stored
 * coin balance, then fetches the server time through App. After that it asks for confirmation and
 * calls UserService.purchaseUnitAll with the negated price. A completed purchase sends message 1
 * to the supplied Handler, and a failed one shows a toast.
 */
package com.ixleria.english.donutabc.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.ui.dialog.bottom.NetworkUngelivableDialog;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetWorkUtils;

import java.util.List;

public class TaskListView2Adapter extends BaseAdapter {

	private Context context;
	/**
	 * imagesid, titles and states must have the same length. getCount uses imagesid alone, so a
	 * shorter titles or states list throws IndexOutOfBoundsException in getView.
	 */
	private List<Integer> imagesid;
	private List<String> titles;
	/**
	 * A state of 1 means the row was already bought: its button is grayed and disabled.
	 */
	private List<Integer> states;
	private Handler handler;
	private Activity activity;

	public TaskListView2Adapter(Activity activity, Handler handler,
			Context context, List<Integer> imagesid, List<String> titles,
			List<Integer> states) {
		this.context = context;
		this.imagesid = imagesid;
		this.titles = titles;
		this.states = states;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return imagesid.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored. Because of this, the
		// layout changes made for row 0 never carry over into other rows.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.task_listview2_item, null);
		RelativeLayout task_listview2_item_icon_rl = (RelativeLayout) convertView
				.findViewById(R.id.task_listview2_item_icon_rl);
		RelativeLayout task_listview2_item_content_rl = (RelativeLayout) convertView
				.findViewById(R.id.task_listview2_item_content_rl);
		ImageView task_listview2_item_icon_iv = (ImageView) convertView
				.findViewById(R.id.task_listview2_item_icon);
		TextView task_listview2_item_text_tv = (TextView) convertView
				.findViewById(R.id.task_listview2_item_text);
		final Button task_listview2_item_btn_btn = (Button) convertView
				.findViewById(R.id.task_listview2_item_btn);
		Debug.e("position=====" + position);
		// Row 0 gets a highlight color, its price label, and an icon centered vertically. addRule
		// with 0 removes the layout's ALIGN_PARENT_BOTTOM rule.
		if (position == 0) {// 通关币
			task_listview2_item_content_rl.setBackgroundColor(Color
					.parseColor("#ffc600"));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) task_listview2_item_icon_iv
					.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			task_listview2_item_icon_iv.setLayoutParams(layoutParams);
			task_listview2_item_btn_btn.setText("1080纳币");
			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) task_listview2_item_icon_rl
					.getLayoutParams();
			layoutParams2
					.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			task_listview2_item_icon_rl.setLayoutParams(layoutParams2);
		}

		task_listview2_item_icon_iv.setBackgroundResource(imagesid
				.get(position));
		task_listview2_item_text_tv.setText(titles.get(position));
		// The last row hides its trailing padding view.
		if (position == imagesid.size() - 1) {
			convertView.findViewById(R.id.task_listview2_item_paddingview)
					.setVisibility(View.GONE);
		}
		// When bought, row 0 keeps its price text, while other rows switch to the bought label.
		if (states.get(position) == 1) {
			task_listview2_item_btn_btn
					.setBackgroundResource(R.drawable.public_gray_normal_bg);
			task_listview2_item_btn_btn.setEnabled(false);
			if(position!=0)
			task_listview2_item_btn_btn.setText("已购买");
		}
		task_listview2_item_btn_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Disabled buttons ignore clicks, so a bought row cannot start a second purchase.
				if (task_listview2_item_btn_btn.isEnabled()) {
					if (NetWorkUtils.theNetIsOK(context)) {
						try {
							UserDBControl userDBControl = UserDBControl
									.getInstanc();
							UserDBModel userDBModel = userDBControl
									.findUserDBModel();
							int coin_number = userDBModel.getIntCoinNumber();
							final int need_coin_number;
							if(position==0)
								need_coin_number=1080;//通关币
							else
							 need_coin_number = 180;
							// The price is checked against the local balance only. For example,
							// 200 coins are enough for a level row (180) but not for the pass
							// (1080).
							if (coin_number < need_coin_number) {
								Toast.makeText(context, "请购买或赚取更多纳币再来兑换吧",
										Toast.LENGTH_SHORT).show();
							} else {
							// The confirmation dialog appears only after the server-time callback
							// succeeds. purchaseUnitAll then receives -1080 or -180 with a label;
							// for position 3, the label ends in level3.
							App.getInstance().setServerTimeHttpCallback(new App.SetServerTimeSuccessCallback() {

				@Override
				public void onSuccess() {
										AlertDialog.Builder builder = new AlertDialog.Builder(
												activity);
										builder.setTitle("提示");
										builder.setMessage("确定使用"
												+ need_coin_number + "纳币兑换吗?");

										builder.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														dialog.dismiss();
													}
												});
										builder.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {

													@SuppressWarnings("deprecation")
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														if(position==0){
															UserService.purchaseUnitAll(-1080,"解锁level1-level6", new UserService.PurchaseCallback() {
															@Override
															public void done() {
																Message message = handler.obtainMessage();
																message.what = 1;
																handler.sendMessage(message);
																
															}
															
															@Override
															public void failure(int code) {
																Toast.makeText(context, "解锁失败，请稍后重试",Toast.LENGTH_LONG).show();
															}
														});
														}else{
															UserService.purchaseUnitAll(-180, "解锁level"+position,new UserService.PurchaseCallback() {
																
																@Override
																public void done() {
																	Message message = handler.obtainMessage();
																	message.what = 1;
																	handler.sendMessage(message);
																	
																}
																
																@Override
																public void failure(int code) {
																	Toast.makeText(context, "解锁失败，请稍后重试",Toast.LENGTH_LONG).show();
																}
															});
														}
													}

												});
										AlertDialog dialog = builder.create();
										dialog.show();
				}
			});
								
							}
						} catch (NullPointerException e) {
							// Reached when no local user model exists; the click then has no
							// visible effect.
							e.printStackTrace();
						}
					} else {
						// Without a network, only a dialog is shown and nothing is charged.
						NetworkUngelivableDialog networkUngelivableDialog = new NetworkUngelivableDialog(
								activity);
						networkUngelivableDialog.show();
					}
				}
			}
		});
		return convertView;
	}
}
