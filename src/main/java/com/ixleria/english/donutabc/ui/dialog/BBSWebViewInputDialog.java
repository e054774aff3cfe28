/*
 * A bottom-anchored dialog where the user writes a forum reply, with up to three attached images,
 * and sends it to a WebView by calling the page's JavaScript takeContent function. The initial
 * text and the reply target come from webSendStr in the form text|replyId. fileNameList is shared
 * by all the image handling: its order maps to the three slots, and its size drives resetImage,
 * which redraws the thumbnails and sets the isSetImg flags. When images are attached, sending
 * uploads each one as an AVFile, and each finished upload posts SAVE_END to handler. The handler
 * builds the payload only once every file has a URL.
 */
package com.ixleria.english.donutabc.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.SaveCallback;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.bbs.BBSActivity;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A single onClick handles the send button and all three image slots, dispatching on the view id.
 */
public class BBSWebViewInputDialog extends Dialog implements View.OnClickListener {
	private Activity context = null;
	private ViewTreeObserver vto;
	private Window window = null;
	public RelativeLayout rootview;
	public EditText webViewContext;
	private ImageView img1_iv, img2_iv, img3_iv, sendBtn;
	/**
	 * The isSetImg flags are true when a slot holds a picture, so tapping it opens the
	 * delete/modify menu instead of the picker; only resetImage changes them.
	 */
	private boolean isSetImg1 = false;
	private boolean isSetImg2 = false;
	private boolean isSetImg3 = false;
	/**
	 * replaceFileName keeps the name of a deleted image, and the next newly reserved slot reuses
	 * it instead of its default name; replyId is the part after "|" in webSendStr, or empty.
	 */
	private String replaceFileName = "", replyId = "";// 要修改的图片名字
	/**
	 * nowEditNum is the 1-based slot chosen before showDelDialog, which subtracts one to index
	 * fileNameList.
	 */
	private int nowEditNum = 0;
	/**
	 * fileNameList holds base names only: the local file is photoPath/name.temp and the upload is
	 * named name.png; avFileUrl and avFileName fill in upload-completion order.
	 */
	private List<String> fileNameList, avFileUrl,avFileName;
	/**
	 * py is the first screen y seen for rootview, used as isHide's baseline; 0 means not yet set.
	 */
	int py;

	public static final int SAVE_END = 1;

	String webSendStr = "";
	WebView nowWebView = null;

	public static final int PHOTOZOOM = 2; // zoom
	public static final String IMAGE_UNSPECIFIED = "image/*";

	public BBSWebViewInputDialog(Activity context, String webSendStr,
			WebView nowWebView) {
		super(context, R.style.dialog);
		this.context = context;
		this.webSendStr = webSendStr;
		this.nowWebView = nowWebView;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window so the input row stays visible above the keyboard.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		this.setContentView(R.layout.bbs_webview_input_layout);
		rootview = (RelativeLayout) findViewById(R.id.webview_editview_root);
		img1_iv = (ImageView) findViewById(R.id.img_icon);
		img2_iv = (ImageView) findViewById(R.id.img_icon2);
		img3_iv = (ImageView) findViewById(R.id.img_add);
		img1_iv.setOnClickListener(this);
		img2_iv.setOnClickListener(this);
		img3_iv.setOnClickListener(this);
		sendBtn = (ImageView) findViewById(R.id.webview_input_send);
		sendBtn.setOnClickListener(this);

		fileNameList = new ArrayList<String>();
		avFileUrl = new ArrayList<String>();
		avFileName =new ArrayList<String>();
		// With an empty list, this shows only the first placeholder slot and hides the other two.
		resetImage();
		webViewContext = (EditText) findViewById(R.id.webview_input_inputview);
		webViewContext.setFocusable(true);
		webViewContext.setFocusableInTouchMode(true);
		webViewContext.requestFocus();
		// webSendStr must contain "|": for "@Tom |42", the field gets "@Tom " and replyId becomes
		// "42".
		if (webViewContext != null && webSendStr != null
				&& !webSendStr.equals("")) {
			String[] sendStr = splitStr(webSendStr);
			webViewContext.setText(sendStr[0]);
			webViewContext.setSelection(sendStr[0].length());
			replyId = sendStr[1];
		} else {
			replyId = "";
		}

		// The keyboard request runs 100 ms later on a Timer thread rather than during onCreate.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) webViewContext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(webViewContext, 0);
			}

		}, 100);

		// When filtering changes the text, it is rewritten and the cursor moved to the end; the
		// resulting setText re-enters this watcher, and the second pass yields the same string, so
		// it stops, e.g. "a@b" becomes "ab", then "ab" is unchanged.
		webViewContext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String editable = webViewContext.getText().toString();

				String str = stringFilter(editable.toString());

				if (!editable.equals(str)) {
					webViewContext.setText(str);
					webViewContext.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			/**
			 * 去掉输入中的@和|，回复时在开头加上@
			 */
			public String stringFilter(String str) throws PatternSyntaxException {
				String regEx = "[@|]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(str);
				String result = m.replaceAll("");
				if (!replyId.equals("")) {
					result = "@" + result;
				}
				return result;
			}
		});

		// setFilters replaces every filter on the field, so any length limit from the layout is
		// lifted.
		webViewContext
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						Integer.MAX_VALUE) });

		// The Done action hides the keyboard and consumes the event; other actions fall through to
		// default handling.
		webViewContext.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		vto = rootview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

			}
		});

	}

	/** An image that can't be uploaded ends the send: the loading dialog closes with the failure. */
	private void postFailed() {
		// Only a BBSActivity host is told of the failure, through its handler.
		if (context instanceof BBSActivity) {
			((BBSActivity) context).handler.sendEmptyMessage(BBSActivity.POST_FILED);
		}
	}

	/**
	 * Compares rootview's current screen y with the baseline: a lower position returns true, a
	 * higher one becomes the new baseline and returns false. Example: py=800, y=500 gives py=500
	 * and false; y=800 then gives true.
	 */
	private boolean isHide() {
		boolean result = true;

		int[] location = new int[2]; // 获取输入框当前的location位置
		rootview.getLocationOnScreen(location);
		int y = location[1];

		if (py == 0) {
			py = y;
		}
		if (y != py) {
			if (y > py) {
				result = true; // 隐藏
			} else {
				py = y;
				result = false; // 显示
			}
		} else {
			result = false; // 显示
		}
		return result;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		String fileName;
		switch (v.getId()) {
		case R.id.webview_input_send:
			// With images attached, the text is not sent here; each file starts its own upload,
			// and handler sends once all have finished.
			if (fileNameList.size() > 0) {
				if (context instanceof BBSActivity) {
					BBSActivity tmpContext = (BBSActivity) context;
					tmpContext.showLoadingDialog();
				}
				avFileUrl.clear();
				avFileName.clear();

				for (int i = 0; i < fileNameList.size(); i++) {
					 fileName = fileNameList.get(i);

					try{
						// For "bbs_img1", this reads photoPath/bbs_img1.temp and uploads it named
						// bbs_img1.png.
						fileName= PathUtils.getPhotoPath()+"/"+ fileName+".temp";
						final AVFile image = AVFile
								.withAbsoluteLocalPath(fileNameList.get(i) + ".png",
										fileName);
						// A failure shows a toast and ends the send through postFailed; a success
						// records the name and URL and posts SAVE_END.
						image.saveInBackground(new SaveCallback() {

							@Override
							public void done(AVException e) {
								if (e != null) {
									Utils.toast("图片上传失败");
									postFailed();
									return;
								}
								Debug.d("file", image.getUrl());
								String url = image.getUrl();
								String fileName = image.getName();
								avFileName.add(avFileName.size(), fileName);
								avFileUrl.add(avFileUrl.size(), url);

								Message msg = new Message();
								msg.what = SAVE_END;
								handler.sendMessage(msg);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
						postFailed();
					}

				}

			} else {

				// Text-only path: empty text stops here, before the loading dialog appears.
				toWebViewText = webViewContext.getText().toString();
				if (toWebViewText.equals("")) {
					Debug.d("没输入内容");
					Utils.toast("您没有输入内容");
					break;
				}
				// Backslashes are escaped first so the backslashes added for quotes and newlines
				// are not doubled; it's becomes it\'s inside the single-quoted JavaScript literal.
				toWebViewText = toWebViewText.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
				if (context instanceof BBSActivity) {
					BBSActivity tmpContext = (BBSActivity) context;
					tmpContext.showLoadingDialog();
				}
				// The reply id is appended after escaping; typed "|" were already stripped, so
				// this is the only separator in the text.
				if (replyId != null && !replyId.equals("")) {
					toWebViewText += "|" + replyId;
				}
				Debug.d("toWebViewText", toWebViewText);
				nowWebView.loadUrl("javascript:takeContent('" + toWebViewText	+ "')");
			}
			break;
		// An empty slot first reserves its name at index 0 if the list has none, reusing
		// replaceFileName when set, then opens the picker under that name.
		case R.id.img_icon:
			if (!isSetImg1) {
				if (fileNameList.size() < 1) {

					if (replaceFileName.equals("")) {
						fileName = "bbs_img1";
					} else {
						fileName = replaceFileName;
						replaceFileName = "";
					}
					fileNameList.add(0, fileName);

				}
				fileName = fileNameList.get(0);
				showSelectPhoneDialog(fileName);
			} else {
				nowEditNum = 1;
				showDelDialog();
			}

			break;
		// Same as slot 1 at index 1; this slot is only visible once one image exists, so index 0
		// is filled.
		case R.id.img_icon2:
			if (!isSetImg2) {
				if (fileNameList.size() < 2) {

					if (replaceFileName.equals("")) {
						fileName = "bbs_img2";
					} else {
						fileName = replaceFileName;
						replaceFileName = "";
					}
					fileNameList.add(1, fileName);

				}
				fileName = fileNameList.get(1);
				showSelectPhoneDialog(fileName);
			} else {
				nowEditNum = 2;
				showDelDialog();
			}

			break;
		// Same as the other slots at index 2; visible only when two images exist.
		case R.id.img_add:
			if (!isSetImg3) {
				if (fileNameList.size() < 3) {

					if (replaceFileName.equals("")) {
						fileName = "bbs_img3";
					} else {
						fileName = replaceFileName;
						replaceFileName = "";
					}
					fileNameList.add(2, fileName);
				}
				fileName = fileNameList.get(2);
				showSelectPhoneDialog(fileName);
			}

			else {
				nowEditNum = 3;
				showDelDialog();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * AvaterEditer picks or crops a photo stored under fileName; its callback runs an empty
	 * NetAsyncTask.
	 */
	private void showSelectPhoneDialog(String fileName) {

		AvaterEditer.chooseAvaterMethod(context, fileName, true,
				new AvaterEditer.AvaterEditerCallBack() {
					@Override
					public void onAvaterGet(String avaterName) {
						new NetAsyncTask(context) {

							@Override
							protected void doInBack() throws Exception {

							}

							@Override
							protected void onPost(Exception e) {

							}
						}.execute();
					}
			});
	}

	/**
	 * "Delete" saves the name for reuse, removes it so later slots shift down, and redraws:
	 * deleting slot 1 of [bbs_img1, bbs_img2] leaves [bbs_img2], and the next new slot is named
	 * bbs_img1. "Modify" reopens the picker under the same name.
	 */
	private void showDelDialog() {

		AlertDialog delDialog = new AlertDialog.Builder(context)
				.setTitle(null)
				.setItems(new String[] { "删除", "修改" },
						new DialogInterface.OnClickListener() {

							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								switch (which) {
								case 0:
									String fileName;

									fileName = fileNameList.get(nowEditNum - 1);
									replaceFileName = fileName;
									fileNameList.remove(nowEditNum - 1);
									Debug.d(fileNameList.size() + "size");
									resetImage();
									break;
								case 1:
									fileName = fileNameList.get(nowEditNum - 1);
									showSelectPhoneDialog(fileName);
									break;

								default:
									break;
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Instrumented
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
							}
						}).create();

		// create() returns an AlertDialog, so the dialog is shown through VdsAgent.showDialog.
		if (!(delDialog instanceof AlertDialog)) {
			delDialog.show();
		} else {
			VdsAgent.showDialog((AlertDialog) delDialog);
		}

	}

	/**
	 * The window is resized only after super.show() has displayed it.
	 */
	public void show() {
		super.show();

		windowDeplay();
	}

	/**
	 * Clears the reply state and resets the host's reply bar to its placeholder; context is cast
	 * to BBSActivity without a check, so the host must be one.
	 */
	public void dismiss() {
		Debug.d("dismiss");
		replyId = "";
		webViewContext.setText("");
		webSendStr = "";
		BBSActivity tmpContext = (BBSActivity) context;
		tmpContext.webviewSendET.setText("    请回复");
		tmpContext.webSendStr = "";
		super.dismiss();

	}

	/**
	 * Every key is consumed; only Back has an effect.
	 */
	public boolean onKeyDown(int key, KeyEvent event) {
		Debug.d("onKeyDown");
		if (key == KeyEvent.KEYCODE_BACK) {

			dismiss();
		}

		return true;
	}

	/**
	 * Spans the full display width, anchored to the bottom edge.
	 */
	private void windowDeplay() {

		WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();

		float screenWidth = d.getWidth();

		window = this.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) screenWidth;
		lp.x = 0;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	/**
	 * A list size of 0 to 3 sets how many slots show 70x51 thumbnails of their .temp files; the
	 * next slot shows the add icon, and later slots stay hidden. Larger sizes leave the views
	 * unchanged.
	 */
	public void resetImage() {
		Bitmap bitmap;
		String fileName;
		switch (fileNameList.size()) {
		case 0:
			isSetImg1 = false;
			isSetImg2 = false;
			isSetImg3 = false;
			img1_iv.setImageResource(R.drawable.bbs_input_imgicon);
			img2_iv.setVisibility(View.INVISIBLE);
			img3_iv.setVisibility(View.INVISIBLE);
			break;
		case 1:
			isSetImg1 = true;
			isSetImg2 = false;
			isSetImg3 = false;
			fileName = fileNameList.get(0);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img1_iv.setImageBitmap(bitmap);
			img2_iv.setImageResource(R.drawable.bbs_input_add);
			img2_iv.setVisibility(View.VISIBLE);
			img3_iv.setVisibility(View.INVISIBLE);
			break;

		case 2:
			isSetImg1 = true;
			isSetImg2 = true;
			isSetImg3 = false;
			fileName = fileNameList.get(0);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img1_iv.setImageBitmap(bitmap);

			fileName = fileNameList.get(1);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img2_iv.setImageBitmap(bitmap);
			img3_iv.setVisibility(View.VISIBLE);
			img3_iv.setImageResource(R.drawable.bbs_input_add);
			break;

		case 3:
			isSetImg1 = true;
			isSetImg2 = true;
			isSetImg3 = true;
			fileName = fileNameList.get(0);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img1_iv.setImageBitmap(bitmap);

			fileName = fileNameList.get(1);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img2_iv.setImageBitmap(bitmap);

			fileName = fileNameList.get(2);
			bitmap = PhotoUtils
					.getImageThumbnailNoCache(PathUtils.getPhotoPath()+"/"+ fileName + ".temp", 70, 51);
			img3_iv.setImageBitmap(bitmap);
			break;

		default:
			break;
		}

	}

	private String[] splitStr(String str) {
		String[] strarray = null;
		strarray = str.split("\\|");
		return strarray;
	}
	/**
	 * Shared by the text-only send and the SAVE_END path; each rebuilds it before use.
	 */
	String toWebViewText="";
	/**
	 * Created on the thread that builds the dialog, so upload callbacks reach the UI here.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_END:
				// With two images, the first SAVE_END sees 1 URL versus 2 files and waits; the
				// second builds "hi![bbs_img1](url1)![bbs_img2](url2)|42".
				if(avFileUrl.size()==fileNameList.size()){
					Debug.d("avFileUrl","saveend");
					toWebViewText = "";
					toWebViewText += webViewContext.getText().toString();
					toWebViewText = toWebViewText.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n");
					for (int i = 0; i < avFileUrl.size(); i++) {
						// Images are added as Markdown image links after the escaped text, and
						// before the reply id.
						toWebViewText += "![" + fileNameList.get(i) + "]("+ avFileUrl.get(i) + ")";
					}
					if (replyId != null && !replyId.equals("")) {
						toWebViewText += "|" + replyId;
					}
					Debug.d("sendurl===",toWebViewText);
					nowWebView.loadUrl("javascript:takeContent('"+ toWebViewText + "')");
				}
				
				break;
			default:
				break;
			}

		}

	};

}
