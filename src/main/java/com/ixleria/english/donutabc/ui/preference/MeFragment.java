/*
 * Builds the "me" page: the parent and child profile (avatar and name), the coin count, a four-row
 * settings list and the version label, and routes taps to other screens. onCreateView injects the
 * views and fills the list rows from the stored daily time limit. onActivityCreated then stretches
 * the list to its full height, and onResume reloads the profile and coins each time the page
 * shows. A user counts as logged in only when the current AVUser is non-null and not anonymous.
 * Otherwise, profile, collection and coin taps lead to the login screen.
 */
package com.ixleria.english.donutabc.ui.preference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.LogUtil;
import com.ixleria.english.donutabc.App;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.collection.MyCollectionActivity;
import com.ixleria.english.donutabc.db.UserDBControl;
import com.ixleria.english.donutabc.download.DownloadActivity;
import com.ixleria.english.donutabc.entity.avobject.AVChild;
import com.ixleria.english.donutabc.db.model.UserDBModel;
import com.ixleria.english.donutabc.preference.SystemSettingHelper;
import com.ixleria.english.donutabc.service.UpdateService;
import com.ixleria.english.donutabc.service.UserService;
import com.ixleria.english.donutabc.share.ShareCenter;
import com.ixleria.english.donutabc.task.TaskActivity;
import com.ixleria.english.donutabc.task.TaskEarnService;
import com.ixleria.english.donutabc.ui.base.BaseFragment;
import com.ixleria.english.donutabc.ui.entry.EntryLoginActivity;
import com.ixleria.english.donutabc.ui.view.HuitanScrollView;
import com.ixleria.english.donutabc.util.AppUtils;
import com.ixleria.english.donutabc.util.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public static final String SP_NUM_OF_DOWNLOAD = "num_of_download";
	public static final String SP_CHILD_LIMIT_TIME = "child_limit_time";
	public static final String SP_LEARN_MODE = "learn_mode";

	ListPreference timeLimet, learnModel;
	Preference my_collection, to_comment, setting_aboutus;

	/**
	 * titles and summarys are parallel, one entry per list row; only summarys[0] changes, set to a
	 * label from summary1s.
	 */
	private String[] titles = new String[] { "每日时间限制", "去评价", "用户反馈", "关于我们" };
	private String[] summarys = new String[] { "无限制", "", "", "" };
	/**
	 * Indexes here line up with the times array in onItemClick, so index 2 means 30 minutes.
	 */
	private String[] summary1s = new String[] { "无限制", "15分钟", "30分钟", "45分钟", "60分钟" };

	@ViewInject(R.id.login_btn_skip)
	Button login_btn_skip;

	/**
	 * REQUESE_CODE starts TaskActivity for a result; a returned RESULT_CODE is handled in
	 * onActivityResult.
	 */
	public static final int REQUESE_CODE = 1;
	public static final int RESULT_CODE = 2;

	private SharedPreferences sp;
	HuitanScrollView scorllview;
	/**
	 * Scrolls the scroll view back to its top; while scorllview is null it does nothing.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {

			if (scorllview != null) {

				scorllview.scrollTo(0, 0); // 改变滚动条的位置
			}
		}
	};

	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@ViewInject(R.id.verion_tv)
	TextView app_vsersion;

	@ViewInject(android.R.id.list)
	ListView listview;
	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter adapter;
	@ViewInject(R.id.fragment_me_download_rl)
	RelativeLayout fragment_me_download_rl;

	@ViewInject(R.id.fragment_me_collect_rl)
	RelativeLayout fragment_me_collect_rl;

	@ViewInject(R.id.fragment_me_coin_add_icon)
	ImageView fragment_me_coin_add_icon;

	@ViewInject(R.id.me_parent_icon_iv)
	ImageView parentIcon;
	@ViewInject(R.id.child1_icon_iv)
	ImageView child1Icon;
	@ViewInject(R.id.me_parent_name_tv)
	TextView parentName;
	@ViewInject(R.id.child1_name)
	TextView child1Name;
	@ViewInject(R.id.fragment_me_coin_text)
	TextView fragment_me_coin_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_me, container, false);
		ViewUtils.inject(this, rootView);
		// Maps the stored limit string to a label, e.g. "30" gives summary1s[2], "30分钟". Any other
		// value leaves summarys[0] unchanged, which is "无限制" on a fresh instance.
		String limit_time = SystemSettingHelper
				.getLimitTime(getActivity().getApplicationContext());
		if (limit_time.equals("0")) {
			summarys[0] = summary1s[0];
		} else if (limit_time.equals("15")) {
			summarys[0] = summary1s[1];
		} else if (limit_time.equals("30")) {
			summarys[0] = summary1s[2];
		} else if (limit_time.equals("45")) {
			summarys[0] = summary1s[3];
		} else if (limit_time.equals("60")) {
			summarys[0] = summary1s[4];
		}
		// data is a field, so it is cleared first. If the view is recreated while the fragment
		// instance is kept, the rows are rebuilt instead of appended.
		data.clear();
		// Each row's map keys must match the "from" array below so SimpleAdapter binds title and
		// summary to the two TextViews.
		for (int i = 0; i < titles.length; i++) {
			LogUtil.log.e("addddddddddd" + i);
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("title", titles[i]);
			info.put("summary", summarys[i]);
			data.add(info);
		}

		String[] from = new String[] { "title", "summary" };
		adapter = new SimpleAdapter(getActivity().getApplicationContext(),
				data, R.layout.fragment_me_item, from, new int[] {
						R.id.fragment_me_item_title,
						R.id.fragment_me_item_summary });
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		String versionName = UpdateService.getVersionName(App.ctx);
		app_vsersion.setText("版本 " + versionName);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.checkNetWork();

		// Runs on every resume, so profile edits made on other screens show when the user returns
		// here.
		initData();
		if(AVUser.getCurrentUser() != null && !AVUser.getCurrentUser().isAnonymous()){
			try {
				UserDBControl userDBControl = UserDBControl.getInstanc();
				UserDBModel userDBModel = userDBControl.findUserDBModel();
				// If the user record or any object on this path is null, the NullPointerException
				// is caught and the coin text keeps its previous value.
				fragment_me_coin_text.setText("" + userDBModel.getIntCoinNumber());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}else{
			fragment_me_coin_text.setText("0");
		}
		// Paired with onPageEnd in onPause so analytics records the time spent on this page under
		// the same name.
		MobclickAgent.onPageStart("我");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is set in onCreateView, which runs before this, so the height can be
		// measured from real rows.
		setListViewHeight();
	}

	private void initHeader() {
		headerLayout.showTitle("");
		headerLayout.getHeader().setBackgroundColor(
				Color.parseColor("#00ffffff"));
		headerLayout.showRightImageButton(R.drawable.icon_share2,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		headerLayout.showLeftImageButton(R.drawable.icon_back2,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

	}

	public void resumeScoll() {
		// Posting defers the scroll until the handler's looper runs it, after the current layout
		// work.
		handler.post(runnable); // 使用handler把runnable对象发送过去，就使得系统开始调用runnable中的run方法
	}

	@SuppressLint("NewApi")
	private void initData() {
		AVUser user = AVUser.getCurrentUser();

		// The avatar loads from the "head" file URL with a memory and disk cache and a default
		// image while loading; with no file, the ImageView is left as it was.
		if (user != null && !user.isAnonymous()) {
			String imagePath = null;
			if (user.getAVFile("head") != null) {
				imagePath = user.getAVFile("head").getUrl();
				BitmapUtils bitmapUtils = new BitmapUtils(ctx);
				bitmapUtils.configMemoryCacheEnabled(true);
				bitmapUtils.configDiskCacheEnabled(true);
				bitmapUtils
						.configDefaultLoadingImage(R.drawable.user_image_default);
				bitmapUtils.display(parentIcon, imagePath);
			}

			// A null or empty nickname shows the placeholder; otherwise filterNumber masks an
			// 11-digit number in it.
			if (user.getString("nickname") == null
					|| user.getString("nickname") == null
					|| user.getString("nickname").length() == 0) {
				parentName.setText("昵称");
			} else {
				parentName.setText(filterNumber(user.getString("nickname")));
			}

			// The child list arrives asynchronously and only its first entry is shown. On an error
			// or an empty list, the child views keep whatever they already showed.
			UserService.getUserChild(user, new FindCallback<AVChild>() {

				@Override
				public void done(List<AVChild> list, AVException e) {
					if (e == null && list.size() > 0) {
						AVChild child = list.get(0);
						String imagePath = null;
						if (child.getAVFile("head") != null) {
							imagePath = child.getAVFile("head").getUrl();
							BitmapUtils bitmapUtils = new BitmapUtils(ctx);
							bitmapUtils.configMemoryCacheEnabled(true);
							bitmapUtils.configDiskCacheEnabled(true);
							bitmapUtils
									.configDefaultLoadingImage(R.drawable.user_image_default);
							bitmapUtils.display(child1Icon, imagePath);
						}
						if (child.getString("nickname") == null
								|| child.getString("nickname") == null
								|| child.getString("nickname").length() == 0) {
							child1Name.setText("宝宝");
						} else {
							child1Name.setText(child.getString("nickname"));
						}
					}
				}
			});

		} else {
			parentIcon.setImageResource(R.drawable.user_image_default);
			parentName.setText("点击登录");
			child1Icon.setImageResource(R.drawable.user_image_default);
			child1Name.setText("宝宝");

		}
	}

	@OnClick({ R.id.me_parent_icon_iv, R.id.child1_icon_iv,
			R.id.login_btn_skip, R.id.fragment_me_download_rl,
			R.id.fragment_me_collect_rl, R.id.fragment_me_coin_add_icon })
	public void onClick(View view) {
		// One handler serves all six annotated views and dispatches on the clicked view's id.
		if (view.getId() == R.id.me_parent_icon_iv) {
			// 跳转到家长信息界面
			AVUser user = AVUser.getCurrentUser();
			if (user != null && !user.isAnonymous()) {
				// 跳转到用户信息界面
				toUserinfoFragment();
			} else {
				logInOnClick();
			}

		} else if (view.getId() == R.id.child1_icon_iv) {
			AVUser user = AVUser.getCurrentUser();
			if (user != null && !user.isAnonymous()) {
				toChildinfoFragment();
			} else {
				logInOnClick();
			}

		} else if (view.getId() == R.id.login_btn_skip) {
			// 分享应用
			LogUtil.log.e("MeFragment shareApp");
			// Sharing only happens when the network check passes. The user id is an empty string
			// when there is no user or no uuid.
			if (AppUtils.checkNetWork()) {
				String userid = "";
				AVUser user = AVUser.getCurrentUser();
				if (user != null && user.getUuid() != null) {
					userid = user.getUuid();
				}
				ShareCenter.getShareCenter().shareApp(
						getActivity().getApplicationContext(), null, userid);
			}
		}
		else if (view.getId() == R.id.fragment_me_download_rl) {
			Intent intent = new Intent(getActivity(), DownloadActivity.class);
			getActivity().startActivity(intent);
		} else if (view.getId() == R.id.fragment_me_collect_rl) {
			AVUser user = AVUser.getCurrentUser();
			if (user != null && !user.isAnonymous()) {
				Intent intent = new Intent(getActivity(),
						MyCollectionActivity.class);
				startActivity(intent);
			} else {
				Utils.goActivity(ctx, EntryLoginActivity.class);
			}
		} else if (view.getId() == R.id.fragment_me_coin_add_icon) {
			//判断用户是否登陆
			if (AVUser.getCurrentUser() == null || AVUser.getCurrentUser().isAnonymous()) {
				Utils.goActivity(ctx, EntryLoginActivity.class);
			} else {
				// Started for a result so that onActivityResult can react when the task screen
				// closes.
				startActivityForResult(new Intent(getActivity(),
						TaskActivity.class), REQUESE_CODE);
			}
		}
	}

	private void toChildinfoFragment() {
		SettingActivity.goSettingActivityFramActivity(getActivity(),
				"childinfoFragment");
	}

	private void toUserinfoFragment() {
		// Reached only after onClick confirmed a non-anonymous user, so getCurrentUser is non-null
		// here.
		if (AVUser.getCurrentUser().isAnonymous()) {

			toast("请先注册/登录");
		} else {
			SettingActivity.goSettingActivityFramActivity(getActivity(),
					"userinfoFragment");
		}
	}

	/**
	 * Sets the list height to the sum of every row's measured height plus the dividers between
	 * rows, so all rows show without the list scrolling itself. For example, 4 rows of 50px with a
	 * 1px divider give 200 + 1 × 3 = 203.
	 */
	private void setListViewHeight() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listview);
				// 计算子项View的宽高
				listItem.measure(View.MeasureSpec.UNSPECIFIED,
						View.MeasureSpec.UNSPECIFIED);
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listview.getLayoutParams();
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			params.height = totalHeight
					+ (listview.getDividerHeight() * (listview.getCount() - 1));
			listview.setLayoutParams(params);
		}
	}

	private void logInOnClick() {
		EntryLoginActivity.goLoginActivity(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("选择限制时间");

			// Pre-selects the option for the stored limit; an unrecognised value selects "无限制" at
			// index 0.
			int checkedItem = 0;
			String time = SystemSettingHelper.getLimitTime(getActivity()
					.getApplicationContext());
			if (time.equals("0")) {
				checkedItem = 0;
			} else if (time.equals("15")) {
				checkedItem = 1;
			} else if (time.equals("30")) {
				checkedItem = 2;
			} else if (time.equals("45")) {
				checkedItem = 3;
			} else if (time.equals("60")) {
				checkedItem = 4;
			}
			builder.setSingleChoiceItems(summary1s, checkedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							// The choice is saved as a minute string, e.g. which = 2 saves "30".
							// Then row 0's map is updated and the adapter notified, so the label
							// changes without rebuilding the list.
							int[] times = new int[] { 0, 15, 30, 45, 60 };
							SystemSettingHelper.setLimitTime(getActivity()
									.getApplicationContext(), times[which]
									+ "");

							if (which == 0) {
								data.get(0).put("summary", "无限制");
							} else {
								data.get(0).put("summary",
										times[which] + "分钟");
							}

							adapter.notifyDataSetChanged();
						}
					});
			builder.show();
			break;

		case 1:

			// Opens this app's page in the market app. If no app handles market: links, nothing
			// opens. The earn task after it only runs if startActivity returns.
			Uri uri = Uri.parse("market://details?id="
					+ getActivity().getPackageName());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(it);

				TaskEarnService.doEarnTask(getActivity().getApplicationContext(),
						null, TaskEarnService.TASK_EARN5);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			break;

		case 2:
			getActivity().startActivity(
					new Intent(getActivity(), FeedBackActivity.class));
			break;
		case 3:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode; RESULT_CODE clicks the host activity's
		// btn_home view.
		switch (resultCode) {
		case RESULT_CODE:
			getActivity().findViewById(R.id.btn_home).performClick();
			break;
		}
	}

	/**
	 * Keeps the text before the first digit run plus that run, dropping anything after it. For
	 * example, "abc13812345678xyz" gives "abc1381****678".
	 */
	private String filterNumber(String name) {
		if (name == null) {
			return "用户昵称";
		} else {
			String finalname = "";
			// filter number
			String numbers = "";

			numbers = getNumbers(name);
			if (!numbers.equals("")) {
				String[] strarr = null;
				// Splits on the unmasked digits. When the name is only digits, the split yields no
				// parts and the digits alone are returned.
				strarr = name.split(numbers);
				// For an 11-digit run, the characters at positions 4 to 7 become "****".
				// String.replace swaps every occurrence of those four digits, so "12341234567"
				// becomes "********567".
				if (numbers.length() == 11) {
					// 隐藏号码中间四位
					String mn = numbers.substring(4, 8);

					numbers = numbers.replace(mn, "****");
				}
				finalname = numbers;

				if (strarr.length > 0) {
					finalname = strarr[0] + numbers;
				}
			} else {
				finalname = name;
			}

			return finalname;
		}
	}

	/**
	 * Returns the first maximal run of digits, e.g. "ab12cd345" gives "12". It returns "" for null
	 * input or text with no digits.
	 */
	public String getNumbers(String content) {
		if (content == null) {
			return "";
		}
		Pattern pattern = Pattern.compile("\\d+");
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			return matcher.group(0);
		} else {
			return "";
		}
	}

}
