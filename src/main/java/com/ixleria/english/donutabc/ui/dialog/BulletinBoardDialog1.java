/*
 * Shows a full-screen notice on the home page, filled from an announce record. Its button either
 * just closes the notice or opens a forum page or the first notice ad. Which one depends on the
 * button label and on flags in homePage. The checkbox decides whether the notice is shown again,
 * and every dismissal saves that choice through SystemSettingHelper. The two constructors differ
 * only in whether announce and homePage are supplied. onCreate binds the views and fills in the
 * text only when announce is present.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.donutactivity.DonutActivity;
import com.ixleria.english.donutabc.donutactivity.ViewDetailsActivity;
import com.ixleria.english.donutabc.entity.avobject.AVActivityLinking;
import com.ixleria.english.donutabc.entity.avobject.AVAds;
import com.ixleria.english.donutabc.entity.avobject.AVAnnounce;
import com.ixleria.english.donutabc.entity.avobject.AndroidHomePage;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.ActivityLinkingService;
import com.ixleria.english.donutabc.service.AdsService;
import com.ixleria.english.donutabc.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页跳转所用的notice Dialog
 * 
 */
public class BulletinBoardDialog1 extends Dialog implements View.OnClickListener {
	private Window window;
	private Display display;
	private Context context;
	private Button knowBtn;
	private TextView title_TV;
	private TextView text1_TV;
	private TextView text2_TV;
	private CheckBox checkBox;
	private ImageView closeBtn;
	/**
	 * Flipped on every checkbox change instead of being copied from the new state. onCreate resets
	 * it to false, and dismiss() reads it.
	 */
	private boolean isChecked = false;
	private AVAnnounce announce;
	/**
	 * Supplies the showBBSFlag1 and bbsShutDown flags used in onClick. It may be null, which skips
	 * the forum branch.
	 */
	private AndroidHomePage homePage;

	/**
	 * With this constructor announce and homePage stay null, so no text is set, and a click on a
	 * button not labelled "知道了" opens the notice ad.
	 */
	public BulletinBoardDialog1(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		this.announce = null;
	}

	public BulletinBoardDialog1(Context context, AVAnnounce announce,
			AndroidHomePage homePage) {
		super(context, R.style.dialog);
		this.context = context;
		this.announce = announce;
		this.homePage = homePage;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bulletin_board1);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		isChecked = false;
		knowBtn = (Button) findViewById(R.id.dialog_notice_btn);
		knowBtn.setOnClickListener(this);

		closeBtn = (ImageView) findViewById(R.id.dialog_notice_close_btn);
		closeBtn.setOnClickListener(this);

		title_TV = (TextView) findViewById(R.id.dialog_notice_title_tv);
		text1_TV = (TextView) findViewById(R.id.dialog_notice_text1_tv);
		text2_TV = (TextView) findViewById(R.id.dialog_notice_text2_tv);
		checkBox = (CheckBox) findViewById(R.id.dialog_notice_box);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			@Instrumented
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				VdsAgent.onCheckedChanged(this, buttonView, checked);
				if (isChecked) {
					isChecked = false;

				} else {
					isChecked = true;
				}
			}
		});

		// Without an announce, the layout's default texts and button label stay as they are.
		if (announce != null) {
			setMessage();
		}

	}

	/**
	 * Each field is hidden when it is null, empty or exactly one space; two spaces still count as
	 * text. Only text1 goes through replaceStr, so "line1|line2" is shown on two lines.
	 */
	private void setMessage() {
		String text1 = announce.getString("text1");
		if (text1 != null && !text1.equals("") && !text1.equals(" ")) {
			text1 = replaceStr(text1);
			text1_TV.setText(text1);
		} else {
			text1_TV.setVisibility(View.GONE);
		}

		String text2 = announce.getString("text2");
		if (text2 != null && !text2.equals("") && !text2.equals(" ")) {
			text2_TV.setText(text2);
		} else {
			text2_TV.setVisibility(View.GONE);

		}
		String title = announce.getString("title");
		if (title != null && !title.equals("") && !title.equals(" ")) {
			title_TV.setText(title);
		} else {
			title_TV.setVisibility(View.GONE);
		}

		String btnTitle = announce.getString("btnTitle");
		if ((btnTitle != null && !btnTitle.equals("") && !btnTitle.equals(" "))) {
			knowBtn.setText(btnTitle);
		} else {
			// With the button gone, the close icon and the back key are the only ways left to
			// dismiss the dialog.
			knowBtn.setVisibility(View.GONE);
		}
	}

	private String replaceStr(String oldStr) {
		// Every '|' becomes a newline, for example "a|b|c" gives three lines.
		return oldStr.replace("|", "\n");
	}

	@Override
	public void show() {
		super.show();
		windowDeplay();
	}

	/**
	 * Runs on every dismissal, including cancel by the back key, and saves needShowNotice as the
	 * opposite of the checkbox state.
	 */
	@Override
	public void dismiss() {
		if (isChecked) {
			SystemSettingHelper.setNeedShowNotice(context, false);
		} else {
			SystemSettingHelper.setNeedShowNotice(context, true);
		}

		super.dismiss();
	}

	private void windowDeplay() {
		float screenWidth = display.getWidth();
		float screenHeight = display.getHeight();

		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.height = (int) screenHeight;
		window.setAttributes(lp);
	}

	/**
	 * 查看公告对应的广告详情
	 */
	private void toViewDetail() {
		// Keeps only ads whose publishType is 0 and uses the first one. A newType of 2 opens
		// hrefUrl in DonutActivity; any other type opens the ad details page. An error, an empty
		// result or a null hrefUrl leads to no navigation.
		FindCallback<AVAds> callback = new FindCallback<AVAds>() {

			@Override
			public void done(List<AVAds> avads, AVException e) {
				if (e == null && avads.size() > 0) {

					List<AVAds> list = new ArrayList<AVAds>();
					for (int i = 0; i < avads.size(); i++) {
						if (avads.get(i).getInt("publishType") == 0) {
							list.add(avads.get(i));
						}
					}
					if (list.isEmpty()) {
						return;
					}

					AVAds ads = list.get(0);
					if (ads.getInt("newType") == 2) {
						String hrefUrl = ads.getString("hrefUrl");
						if (hrefUrl != null) {
							// A URL that contains "userid" needs a logged-in, non-anonymous user.
							// For example, "...?userid=#1&plated=#2&from=#3" becomes
							// "...?userid=<objectId>&plated=android&from=首页公告". Without such a
							// user, a toast and a login dialog appear and no page opens.
							if (hrefUrl.contains("userid")) {
								AVUser currentUser = AVUser.getCurrentUser();
								if ((currentUser == null)
										|| (currentUser.isAnonymous())) {
									Utils.toast("当前网页需要登录 请登录后继续");
									UnLoginDialog unLoginDialog = new UnLoginDialog(
											context,
											new UnLoginDialog.UnLoginCallBack() {

												@Override
												public void done() {

												}
											});
									unLoginDialog.show();
									return;
								} else {
									String text = currentUser.getObjectId();
									hrefUrl = hrefUrl.replace("#1", text);
								}
							}

							if (hrefUrl.contains("plated")) {
								hrefUrl = hrefUrl.replace("#2", "android");
							}

							if (hrefUrl.contains("from")) {
								hrefUrl = hrefUrl.replace("#3", "首页公告");
							}

							Intent intent = new Intent(context,
									DonutActivity.class);
							intent.putExtra("url", hrefUrl);
							context.startActivity(intent);

							return;
						}
					} else {

						MobclickAgent.onEvent(context, "announce_adsphone");
						ViewDetailsActivity.goViewDetailsActivity(context,
								ads, "首页公告");
					}

				}
			}
		};
		// Navigation happens only inside the callback. onClick dismisses the dialog right after
		// making this call, so the callback uses the stored context.
		AdsService.findNoticeAds(callback);
	}

	/**
	 * Looks up the linking record of type 1 and opens its webUrl in BBSActivity, marked as coming
	 * from home. Nothing happens if the lookup fails or returns null.
	 */
	private void toBBS() {
		ActivityLinkingService
				.findBBSByType(
						new GetCallback<AVActivityLinking>() {
							@Override
							public void done(AVActivityLinking avActivityLinking,
									AVException e) {
								if (e == null && avActivityLinking != null) {

									String url = avActivityLinking
											.getString("webUrl");
									Intent intent = new Intent(context,
											BBSActivity.class);
									intent.putExtra("url", url);
									intent.putExtra("isFromHome", true);
									context.startActivity(intent);
								}

							}
						}, 1);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);

		switch (v.getId()) {
		case R.id.dialog_notice_btn:
			MobclickAgent.onEvent(context, "announce_click_phone");

			// A button still labelled "知道了" only closes the dialog. Any other label, set from
			// btnTitle, leads to a navigation.
			if (!knowBtn.getText().equals("知道了")) {
				// The forum branch takes priority over the ad. When the forum is shut down, the
				// toast returns before dismiss(), so the dialog stays open.
				if (homePage != null && homePage.getBoolean("showBBSFlag1")) {
					if (homePage.getBoolean("bbsShutDown")) {
						Utils.toast("程序员哥哥正在对社区进行维护...敬请期待 ");
						return;
					}
					toBBS();
					// Skips toViewDetail but still falls through to dismiss() below.
					break;
				}

				
				toViewDetail();
			}
			break;
		}
		// Also reached by the close icon, which has no case in the switch, so closing it saves the
		// checkbox choice as well.
		dismiss();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates. The default back-key handling cancels the dialog, which goes through the
		// dismiss() override above.
		return super.onKeyDown(keyCode, event);
	}

}
