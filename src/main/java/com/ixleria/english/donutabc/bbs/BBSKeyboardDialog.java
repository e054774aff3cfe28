/*
 * Provides a bottom-docked dialog for writing a board post or reply. A post can hold text, up to
 * three images and one voice recording, and is handed to BBSActivity.postContentToJS as a single
 * string. The constructor gets an optional "text|replyId" string, and onCreate splits it to
 * prefill the input and enter reply mode. onClick switches between the recording panel, the
 * playback panel and the image panel. Recording, playback and file saving go through the
 * BBSRecordManager singleton, which reports back through RecordCallBack. A timer task and mHandler
 * drive the recording progress wheel. dismiss stops the timer, clears this dialog's fields on the
 * activity and deletes the temporary image and record files.
 */
package com.ixleria.english.donutabc.bbs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.ixleria.english.donutabc.R;
import com.ixleria.english.donutabc.ui.preference.AvaterEditer;
import com.ixleria.english.donutabc.ui.view.ProgressWheel;
import com.ixleria.english.donutabc.util.Debug;
import com.ixleria.english.donutabc.util.NetAsyncTask;
import com.ixleria.english.donutabc.util.PathUtils;
import com.ixleria.english.donutabc.util.PhotoUtils;
import com.ixleria.english.donutabc.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Also acts as the click listener for every button bound in initView, so all click handling is in
 * onClick.
 */
public class BBSKeyboardDialog extends Dialog implements View.OnClickListener {

	private Window window;
	private Activity parentActivity;
	public EditText inputEditText;
	/**
	 * Expected as "text|replyId" when replying; null or empty means a new post.
	 */
	private String webSendStr = "";
	/**
	 * When not empty, the text filter keeps a leading "@" and every send appends "|" plus this id.
	 */
	String replyId = "";// 回复id

	private RelativeLayout recordLayout;
	private FrameLayout img1_lay;
	private FrameLayout img2_lay;
	private FrameLayout img3_lay;
	private RelativeLayout play_record_layout;
	private RelativeLayout imageLayout;
	
	private Button recordBtn;
	private TextView recordTimeTv;
	private ProgressWheel record_progress;
	private ImageView playRecordAnimaIv;
	/**
	 * Only ever increases, so a picked image never reuses a name: after bbs_img1..3, deleting one
	 * and adding again asks for bbs_img4.
	 */
	int fileNameNum = 0;
	AnimationDrawable animationDrawable;
	private ImageView img1_iv,img2_iv,img3_iv;
	private ImageView del1_iv,del2_iv,del3_iv;
	/**
	 * Names of the picked images in slot order; index i is shown in slot i+1, and the add button
	 * stops at three.
	 */
	private List<String> fileNameList;

	private boolean isPlayingRecord = false;
	/**
	 * True while no recording is running; the timer task posts progress ticks only while this is
	 * false.
	 */
	private boolean isPauseTimer = true;
	private boolean isRecorded = false;
	/**
	 * Duration in seconds of the kept recording, set by showPlayRecordLayout and written into the
	 * sent string.
	 */
	int recordTime = 0;
	
	/**
	 * Created with true, so the timer thread is a daemon and does not keep the process alive.
	 */
	Timer timer = new Timer(true);
	
	public static final byte START_RECORD = 0x01;

	/**
	 * Sweep of the progress wheel in degrees, from 0 to 360.
	 */
	double progressNum = 0;
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_RECORD:
				// Each tick adds 360/240 = 1.5 degrees and ticks come every 250 ms, so the wheel
				// is full after 240 ticks, which is 60 seconds; recording is then stopped
				// automatically.
				if (progressNum >= 360) {
					Debug.d("录音进度 停止"); 
					isPauseTimer = true;
					progressNum = 0;
					BBSRecordManager.getInstance().stopRecord();
				} else {
					progressNum += 360.0 / 240.0;
					record_progress.setProgress((int) progressNum);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Only stores its arguments; views are looked up later, in onCreate.
	 */
	public BBSKeyboardDialog(Activity context, String webSendStr) {
		super(context, R.style.dialog);
		parentActivity = context;
		this.webSendStr = webSendStr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it, so the input stays visible when the soft
		// keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.dialog_bbs_keyboard);

		// Registered before any recording starts, so the finish, playback and save events reach
		// this dialog.
		BBSRecordManager.getInstance().setRecordCallBack(new RecordCallBack());

		// Starts at once with a 250 ms period, but each run does nothing until a recording sets
		// isPauseTimer to false.
		timer.schedule(task, 0, 250);

		inputEditText = (EditText) findViewById(R.id.bbs_keyboard_input_et);

		// For example "hello|42" splits into the text "hello" and the reply id "42".
		if (webSendStr != null && !webSendStr.equals("")) {// 是回复类型
			String[] sendStr = splitStr(webSendStr);
			inputEditText.setText(sendStr[0]);
			replyId = sendStr[1];
		} else {
			replyId = "";
		}
		initEditText();
		fileNameList = new ArrayList<String>();
		initView();
	}
	
	/**
	 * Focuses the input, opens the keyboard and installs the text filter and the Done-key
	 * handling.
	 */
	private void initEditText() {
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		// Opens the soft keyboard 100 ms later, on a separate one-shot timer, instead of in the
		// same step as requestFocus.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) inputEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputEditText, 0);
			}

		}, 100);

		inputEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// setText inside this callback fires the watcher again, and the loop ends once
				// filtering leaves the text unchanged. In reply mode, typing "hi" gives "@hi",
				// which is set; the next pass strips and re-adds the "@", gets "@hi" again and
				// stops.
				String editable = inputEditText.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					inputEditText.setText(str);
					// 设置新的光标所在位置
					inputEditText.setSelection(str.length());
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
			 * 去掉 @ 和 |，回复时在开头补上 @
			 * 
			 * @param str
			 * @return
			 * @throws PatternSyntaxException
			 */
			public String stringFilter(String str) throws PatternSyntaxException {
				// The character class removes every "@" and "|"; "|" is kept out because it
				// separates the reply id when sending.
				String regEx = "[@|]"; // 【、@和 |】这里添加所需要过滤的文字

				Pattern p = Pattern.compile(regEx);
				String result = p.matcher(str).replaceAll("");
				// In reply mode the result always starts with exactly one "@", because any typed
				// "@" was removed first.
				if (!replyId.equals("")) {
					result = "@" + result;
				}
				return result;
			}

		});
		
		// setFilters replaces any filters from the layout; a limit of Integer.MAX_VALUE leaves the
		// length in effect unbounded.
		inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.MAX_VALUE)});

		inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done hides the keyboard and consumes the action; other actions fall through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The regex has to escape "|", which would otherwise be the alternation operator.
	 */
	private String[] splitStr(String str) {
		// 特殊字符竖线|这里要进行转义
		return str.split("\\|");
	}

	private void initView() {
		recordLayout = (RelativeLayout) findViewById(R.id.bbs_keyboard_record_lay);
		record_progress = (ProgressWheel) findViewById(R.id.bbs_record_progressBar);
		findViewById(R.id.bbs_keyboard_micro).setOnClickListener(this);
		findViewById(R.id.bbs_keyboard_add).setOnClickListener(this);
		recordBtn = (Button) findViewById(R.id.bbs_keyboard_record);
		recordBtn.setOnClickListener(this);
		play_record_layout = (RelativeLayout) findViewById(R.id.bbs_keyboard_play_record_lay);
		findViewById(R.id.bbs_keyboard_play_record_btn).setOnClickListener(this);
		recordTimeTv = (TextView) findViewById(R.id.bbs_keyboard_recordtime);
		playRecordAnimaIv = (ImageView) findViewById(R.id.bbs_keyboard_recordplay_anima);
		findViewById(R.id.bbs_keyboard_chonglu_btn).setOnClickListener(this);
		
		imageLayout = (RelativeLayout) findViewById(R.id.bbs_keyboard_image_lay);
		img1_iv = (ImageView) findViewById(R.id.bbs_keyboard_default_img1);
		img1_iv.setOnClickListener(this);
		img2_iv = (ImageView) findViewById(R.id.bbs_keyboard_default_img2);
		img2_iv.setOnClickListener(this);
		img3_iv = (ImageView) findViewById(R.id.bbs_keyboard_default_img3);
		img3_iv.setOnClickListener(this);
		img1_lay = (FrameLayout) findViewById(R.id.bbs_keyboard_default_img1lay);
		img2_lay = (FrameLayout) findViewById(R.id.bbs_keyboard_default_img2lay);
		img3_lay = (FrameLayout) findViewById(R.id.bbs_keyboard_default_img3lay);
		del1_iv = (ImageView) findViewById(R.id.delete_image_view1);
		del1_iv.setOnClickListener(this);
		del2_iv = (ImageView) findViewById(R.id.delete_image_view2);
		del2_iv.setOnClickListener(this);
		del3_iv = (ImageView) findViewById(R.id.delete_image_view3);
		del3_iv.setOnClickListener(this);
		findViewById(R.id.bbs_keyboard_send_btn).setOnClickListener(this);

	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// Reports the click to the analytics hook before any handling.
		VdsAgent.onClick(this, v);
		switch(v.getId()) {
		case R.id.bbs_keyboard_micro:{
			// Without microphone access it asks for RECORD_AUDIO with request code 4 on API 23 and
			// later, shows a guidance toast on every version and leaves the panels as they are.
			boolean hasQuanxian = BBSRecordManager.getInstance().checkIsOpenMicrophone();
			if(!hasQuanxian){
				if (Build.VERSION.SDK_INT >= 23) {
					ActivityCompat.requestPermissions((BBSActivity)parentActivity,
							new String[]{Manifest.permission.RECORD_AUDIO},
							4);
				}
				Utils.toast("当前功能需要语音输入，为了确保您能够正常游戏，请前往系统【设置】-【隐私】中查找【本地录音】或【麦克风】等，允许《多纳学英语》访问您的麦克风。");
				return;
			}
			imageLayout.setVisibility(View.GONE);
			// An existing recording opens the playback panel; otherwise the recording panel opens.
			if(isRecorded){
				recordLayout.setVisibility(View.GONE);
				showPlayRecordLayout();
			}else {
				recordLayout.setVisibility(View.VISIBLE);
				play_record_layout.setVisibility(View.GONE);
			}
		}break;
		case R.id.bbs_keyboard_add:{
			// Three images is the cap, matching the three slots drawn by resetImage.
			if(fileNameList.size() == 3){
				Utils.toast("最多添加三张图片");
				return;
			}
			recordLayout.setVisibility(View.GONE);
			play_record_layout.setVisibility(View.GONE);
			imageLayout.setVisibility(View.VISIBLE);
			fileNameNum++;
			showSelectPhoneDialog("bbs_img" + fileNameNum);
		}break;
		case R.id.bbs_keyboard_send_btn:{
			// With attachments, the files are saved first and the post is built later in
			// saveFileSuccess, or reported in saveFileFailed. Text-only posts are sent here
			// directly.
			if(fileNameList.size() > 0 || isRecorded){
				if(parentActivity instanceof BBSActivity){
					BBSActivity activity = (BBSActivity)parentActivity;
					activity.showLoadingDialog();
				}
				BBSRecordManager.getInstance().saveImgAndRecord(fileNameList,isRecorded);
			}else{
				String toWebViewText = inputEditText.getText().toString();
				if (!toWebViewText.equals("")) {
					// Turns real line breaks into the two characters backslash and n, so "a"
					// newline "b" is sent as a\nb.
					toWebViewText = toWebViewText.replace("\n", "\\n");
					if(parentActivity instanceof BBSActivity){
						BBSActivity activity = (BBSActivity)parentActivity;
						activity.showLoadingDialog();
						if (replyId != null && !replyId.equals("")) {
							toWebViewText += "|" + replyId;
						}
						activity.postContentToJS(toWebViewText);
						Debug.d("toWebViewText" + toWebViewText);
					}
				} else {
					Debug.d("没输入内容");
					Utils.toast("您没有输入内容");
				}
			}
		}break;
		case R.id.bbs_keyboard_record:{
			// The first press stops any audio in the web page and starts recording, and setting
			// isPauseTimer to false starts the wheel ticks. A second press stops the recording
			// early.
			if (isPauseTimer) {
				BBSActivity activity = (BBSActivity)parentActivity;
				activity.stopWebPlay();
				((TextView) findViewById(R.id.bbs_keyboard_record_tishi_iv)).setText("点击完成");
				isPauseTimer = false;
				record_progress.setVisibility(View.VISIBLE);
				recordBtn.setBackgroundResource(R.drawable.bbs_micro_b2);
				BBSRecordManager.getInstance().startRecord();
			} else {
				BBSRecordManager.getInstance().stopRecord();
			}
		}break;
		case R.id.bbs_keyboard_play_record_btn:{
			// Toggles playback; playSoundEnded clears isPlayingRecord and resets the animation.
			if(!isPlayingRecord){
				//播放录音
				BBSActivity activity = (BBSActivity)parentActivity;
				activity.stopWebPlay();
				isPlayingRecord = true;
				playRecord();
			}else {
				BBSRecordManager.getInstance().stopSound();
			}
		}break;
		case R.id.bbs_keyboard_chonglu_btn:{
			// Asks for confirmation; continuing deletes the recording, clears isRecorded and the
			// red dot, and returns to the recording panel.
			AlertDialog dialog = new AlertDialog.Builder(parentActivity)
			.setMessage("重录将删除刚才的录音")
			.setPositiveButton("继续", new DialogInterface.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(DialogInterface di, int i) {
							VdsAgent.onClick(this, di, i);
							recordLayout.setVisibility(View.VISIBLE);
							play_record_layout.setVisibility(View.GONE);
							imageLayout.setVisibility(View.GONE);
							findViewById(R.id.bbs_keyboard_micro_redpoint).setVisibility(View.INVISIBLE);
							BBSRecordManager.getInstance().deleteRecordFile();
							isRecorded = false;
							di.dismiss();
						}
					})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						@Instrumented
						public void onClick(DialogInterface di, int i) {
							VdsAgent.onClick(this, di, i);
							di.dismiss();
						}
					}).create();
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returns true for the first Back press, so Back is consumed and does not
					// close the confirmation.
					return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0; // 不处理返回键
				}
				});
			// dialog is declared as a non-null AlertDialog, so the else branch is the one taken
			// and the dialog goes to VdsAgent.showDialog.
			if (!(dialog instanceof AlertDialog)) {
				dialog.show();
			} else {
				AlertDialog alertDialog = (AlertDialog) dialog;
				VdsAgent.showDialog(alertDialog);	
			}
		}break;
		case R.id.bbs_keyboard_default_img1:{
			// A slot opens the picker only when it is the next empty one: slot 1 at zero images,
			// slot 2 at one, slot 3 at two.
			if(fileNameList.size() == 0){
				fileNameNum++;
				showSelectPhoneDialog("bbs_img" + fileNameNum);
			}
		}break;
		case R.id.delete_image_view1:{
			// Deleting shifts the later images forward; [a, b] becomes [b], and resetImage("")
			// then redraws b in slot 1.
			if(fileNameList.size() > 0){
				BBSRecordManager.getInstance().deleteImageFile(fileNameList.get(0));
				fileNameList.remove(0);
				resetImage("");
			}
		}break;
		case R.id.bbs_keyboard_default_img2:{
			if(fileNameList.size() == 1){
				fileNameNum++;
				showSelectPhoneDialog("bbs_img" + fileNameNum);
			}
		}break;
		case R.id.delete_image_view2:{
			if (fileNameList.size() > 1) {
				BBSRecordManager.getInstance().deleteImageFile(fileNameList.get(1));
				fileNameList.remove(1);
				resetImage("");
			}
		}break;
		case R.id.bbs_keyboard_default_img3:{
			if(fileNameList.size() == 2){
				fileNameNum++;
				showSelectPhoneDialog("bbs_img" + fileNameNum);
			}
		}break;
		case R.id.delete_image_view3:{
			if(fileNameList.size() > 2){
				BBSRecordManager.getInstance().deleteImageFile(fileNameList.get(2));
				fileNameList.remove(2);
				resetImage("");
			}
		}break;
		}
	}
	
	/**
	 * Shows the playback panel and duration, for example 5'', and sets the recording hint back to
	 * its start text for a later re-record.
	 */
	private void showPlayRecordLayout(){
		((TextView) findViewById(R.id.bbs_keyboard_record_tishi_iv)).setText("点击录音");
		recordLayout.setVisibility(View.GONE);
		play_record_layout.setVisibility(View.VISIBLE);
		recordTime = BBSRecordManager.getInstance().getRecordAudioDuration();
		recordTimeTv.setText(recordTime + "''");
	}
	
	/**
	 * The animation started here is stopped in playSoundEnded.
	 */
	private void playRecord(){
		BBSRecordManager.getInstance().playSound();
		playRecordAnimaIv.setImageResource(R.drawable.bbs_play_record_animation);
		animationDrawable = (AnimationDrawable)playRecordAnimaIv.getDrawable();
		animationDrawable.start();
	}
	
	private void showSelectPhoneDialog(String fileName) {
		// Passes the name to AvaterEditer, which takes this file name and a callback.
		AvaterEditer.chooseAvaterMethod((BBSActivity) parentActivity, fileName,
				new AvaterEditer.AvaterEditerCallBack() {
					@Override
					public void onAvaterGet(String path) {
						new NetAsyncTask(parentActivity) {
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
	 * Appends a non-empty name, then redraws all three slots from the list size. An empty name
	 * only redraws, as after a deletion. Thumbnails are read from the temp path plus "imageTemp/"
	 * and the file name.
	 */
	public void resetImage(String selectFileName){
		Debug.d("fileNameList.size()"+fileNameList.size());
		if(!selectFileName.equals("")){
			fileNameList.add(fileNameList.size(), selectFileName);
		}
		Debug.d("fileNameList.size()"+fileNameList.size());
		switch(fileNameList.size()){
		// No images: slot 1 shows the placeholder without a delete icon, slots 2 and 3 are hidden
		// and the add button's red dot is cleared.
		case 0:{
			findViewById(R.id.bbs_keyboard_add_redpoint).setVisibility(View.INVISIBLE);
			img1_iv.setImageResource(R.drawable.bbs_default_img);
			del1_iv.setVisibility(View.GONE);
			img2_lay.setVisibility(View.INVISIBLE);
			img3_lay.setVisibility(View.INVISIBLE);
		}break;
		// One image: slot 2 becomes an empty placeholder, ready for the next pick.
		case 1:{
			img1_lay.setVisibility(View.VISIBLE);
			findViewById(R.id.bbs_keyboard_add_redpoint).setVisibility(View.VISIBLE);
			String fileName = fileNameList.get(0);
			Bitmap bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath()+"imageTemp/"+fileName, 125, 90);
			img1_iv.setImageBitmap(bitmap);
			del1_iv.setVisibility(View.VISIBLE);
			del2_iv.setVisibility(View.INVISIBLE);
			img2_iv.setImageResource(R.drawable.bbs_default_img);
			img2_lay.setVisibility(View.VISIBLE);
			img3_lay.setVisibility(View.INVISIBLE);
		}break;
		// Two images: slot 3 becomes the placeholder, and both filled slots get delete icons.
		case 2:{
			img2_lay.setVisibility(View.VISIBLE);
			findViewById(R.id.bbs_keyboard_add_redpoint).setVisibility(View.VISIBLE);
			String fileName = fileNameList.get(0);
			Bitmap bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath() + "imageTemp/"
							+ fileName, 125, 90);
			img1_iv.setImageBitmap(bitmap);
			String fileName1 = fileNameList.get(1);
			bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath() + "imageTemp/"+ fileName1, 125, 90);
			img2_iv.setImageBitmap(bitmap);
			del1_iv.setVisibility(View.VISIBLE);
			del2_iv.setVisibility(View.VISIBLE);
			del3_iv.setVisibility(View.INVISIBLE);
			img3_lay.setVisibility(View.VISIBLE);
			img3_iv.setImageResource(R.drawable.bbs_default_img);
		}break;
		// Three images: no placeholder is left, and thumbnails are made at 70 x 51 instead of 125
		// x 90.
		case 3:{
			img3_lay.setVisibility(View.VISIBLE);
			findViewById(R.id.bbs_keyboard_add_redpoint).setVisibility(View.VISIBLE);
			String fileName = fileNameList.get(0);
			Bitmap bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath() + "imageTemp/"+fileName, 70, 51);
			img1_iv.setImageBitmap(bitmap);
			del1_iv.setVisibility(View.VISIBLE);
			del2_iv.setVisibility(View.VISIBLE);
			del3_iv.setVisibility(View.VISIBLE);
			String fileName1 = fileNameList.get(1);
			bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath()+"imageTemp/"+fileName1, 70, 51);
			img2_iv.setImageBitmap(bitmap);
			String fileName2 = fileNameList.get(2);
			bitmap = PhotoUtils.getImageThumbnailNoCache(PathUtils.getBBSTempPath() + "imageTemp/"+fileName2, 70, 51);
			img3_iv.setImageBitmap(bitmap);
		}break;
		}
	}
	
	/**
	 * Stretches the window to the full screen width and docks it at the bottom; it is called from
	 * show after super.show.
	 */
	private void windowDeplay() {  
	       WindowManager wm = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);  
	       Display display = wm.getDefaultDisplay();  
	       float screenWidth = display.getWidth();  
	       window = getWindow();  
	       WindowManager.LayoutParams lp = window.getAttributes();  
			lp.width = (int) screenWidth;
			lp.x = 0;  
	       lp.gravity = Gravity.BOTTOM;
	       window.setAttributes(lp);  
	}  
	
	@Override  
    public void show() {  
        super.show();  
        windowDeplay();
    }  
    
    @Override
    public void dismiss() {
    	// Stops progress ticks and cancels the timer and task for good; the activity drops its
    	// keyBoardDialog reference, so this instance is not shown again.
    	isPauseTimer = true;
    	if (timer != null) {
			timer.cancel();
			timer = null;
		}
    	if (task != null) {
    		task.cancel();
    		task = null;
		}
    	replyId = "";
    	inputEditText.setText("");
    	webSendStr = "";
    	BBSActivity bbsActivity = (BBSActivity)parentActivity;
    	// Puts the activity's own input back to its placeholder text and clears its copy of the
    	// reply string.
    	bbsActivity.webviewSendET.setText("  我来说两句...");
    	bbsActivity.keyBoardDialog = null;
    	bbsActivity.webSendStr = "";
    	// Deletes the picked images and the temp directory's image and record files, so a closed
    	// dialog leaves no attachments behind.
    	BBSRecordManager.getInstance().deletePhotoImg(fileNameList);
    	BBSRecordManager.getInstance().deleteImgAndRecordFile(new File(PathUtils.getBBSTempPath()));
    	super.dismiss();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back runs dismiss's cleanup first, and the event is still passed on to super.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
    	}
    	return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the timer thread and only posts a message; the wheel is updated when mHandler
     * handles it on its Looper's thread.
     */
    TimerTask task = new TimerTask() {  
	      public void run() {  
	        if (!isPauseTimer) {
				Message message = new Message();
				message.what = START_RECORD;
				mHandler.sendMessage(message);
			}
	      }  
	};
	
	/**
	 * Receives recording, playback and save results from BBSRecordManager.
	 */
	class RecordCallBack implements BBSRecordManager.BBSRecordCallback{
		@Override
		public void recordSuccessedCallBack() {
			// Resets the button, wheel and progress for both manual and automatic stops before
			// checking the result.
			isPauseTimer = true;
			progressNum = 0;
			recordBtn.setBackgroundResource(R.drawable.bbs_micro_b1);
			record_progress.setVisibility(View.INVISIBLE);
			record_progress.setProgress(0);
			// This local shadows the field; the field is set only later, by showPlayRecordLayout.
			int recordTime= BBSRecordManager.getInstance().getRecordAudioDuration();
			// A duration under one second counts as nothing recorded: the file is deleted and
			// isRecorded stays false.
			if (recordTime < 1) {
				Utils.toast("/(ㄒoㄒ)/~~声音太小，听不到呢！");
				BBSRecordManager.getInstance().deleteRecordFile();
				((TextView) findViewById(R.id.bbs_keyboard_record_tishi_iv)).setText("点击录音");
			} else {
				showPlayRecordLayout();
				isRecorded = true;
				findViewById(R.id.bbs_keyboard_micro_redpoint).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void recordFailedCallBack() {
			
		}

		@Override
		public void playSoundEnded() {
			// Clearing the flag lets the next press play again, and the animation is left on a
			// still frame.
			isPlayingRecord = false;
			if(animationDrawable != null){
				animationDrawable.stop();
			}
			playRecordAnimaIv.setImageResource(R.drawable.bbs_play_record3);
		}

		@Override
		public void saveFileFailed() {
			// Forwards the failure to the activity's handler as POST_FILED.
			if(parentActivity instanceof BBSActivity){
				((BBSActivity)parentActivity).handler.sendEmptyMessage(BBSActivity.POST_FILED);
			}
		}

		@Override
		public void saveFileSuccess() {
			Debug.d("save  end");
			if(fileNameList.size() > 0){
				List<String> imgUrlList = BBSRecordManager.getInstance().getImgUrl();
				if(isRecorded){
					String recordUrl = BBSRecordManager.getInstance().getRecordUrl();
					String toWebViewText = inputEditText.getText().toString();
					toWebViewText = toWebViewText.replace("\n", "\\n");
					//打标记
					toWebViewText += "12321" + recordUrl +"45654-=-=" + recordTime;
					// Pairs names and URLs by index, so getImgUrl must return the URLs in
					// fileNameList order.
					for(int i = 0;i < imgUrlList.size();i++){
						toWebViewText += "![" + fileNameList.get(i) + "](" + imgUrlList.get(i) + ")";
					}
					if (replyId != null && !replyId.equals("")) {
						toWebViewText += "|" + replyId;
					}
					Debug.d("sendurl===", toWebViewText);
					((BBSActivity)parentActivity).postContentToJS(toWebViewText);
				}else{
					String toWebViewText = inputEditText.getText().toString();
					toWebViewText = toWebViewText.replace("\n", "\\n");
					for(int i = 0;i < imgUrlList.size();i++){
						toWebViewText += "![" + fileNameList.get(i) + "](" + imgUrlList.get(i) + ")";
					}
					if (replyId != null && !replyId.equals("")) {
						toWebViewText += "|" + replyId;
					}
					Debug.d("sendurl===", toWebViewText);
					((BBSActivity)parentActivity).postContentToJS(toWebViewText);
				}
			}else{
				// No images here, so this is a post whose only attachment is the recording, since
				// the save step runs only with images or a recording.
				String recordUrl = BBSRecordManager.getInstance().getRecordUrl();
				String toWebViewText = inputEditText.getText().toString();
				toWebViewText = toWebViewText.replace("\n", "\\n");
				//打标记
				toWebViewText += "12321" + recordUrl +"45654-=-=" + recordTime;
				if (replyId != null && !replyId.equals("")) {
					toWebViewText += "|" + replyId;
				}
				Debug.d("toWebViewText", toWebViewText);
				((BBSActivity)parentActivity).postContentToJS(toWebViewText);
			}
		}
	}
}
