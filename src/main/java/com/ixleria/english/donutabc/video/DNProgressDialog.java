/*
 * Keeps at most one progress dialog in a static instance, created through create, which first
 * closes any existing one. When a positive time was given, onStart schedules a daemon Timer whose
 * task posts a message to the Handler. handleMessage then runs the listener's onTimeOut and closes
 * the dialog. onStop and close both cancel the timer, so a dialog dismissed before the time runs
 * out does not fire the callback.
 */
package com.ixleria.english.donutabc.video;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class DNProgressDialog extends ProgressDialog {

	private static DNProgressDialog mInstance = null;
	private static Timer mTimer = null;
	private static boolean mBackEnable = false;
	private long mTime;
	private DNIProgressDlgTimeOutListener mListener;
	private Handler mHeadler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mListener != null)
				mListener.onTimeOut();
			try {
				DNProgressDialog.close();
			} catch (Exception ex) {
			}
		}
	};

	public DNProgressDialog(Context context) {
		super(context);
	}

	public static DNProgressDialog create(Context context, boolean cancle,
			long time, DNIProgressDlgTimeOutListener listener) {
		close();
		if (mInstance == null) {
			mInstance = new DNProgressDialog(context);
		}
		// mBackEnable decides whether Back closes the dialog, while setCancelable(false) keeps the
		// default cancel path from dismissing it otherwise.
		mBackEnable = cancle;
		mInstance.setCancelable(false);
		if (time > 0) {
			mInstance.mTime = time;
			mInstance.mListener = listener;
		}
		return mInstance;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mListener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mTime > 0) {
			mTimer = new Timer(true);
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Message localMessage = mHeadler.obtainMessage();
					mHeadler.sendMessage(localMessage);
				}
			};
			mTimer.schedule(timerTask, mTime);
		}
	}

	@Override
	public void onBackPressed() {
		if (mInstance != null && mInstance.isShowing() && mBackEnable) {
			close();
		} else {
			super.onBackPressed();
		}
	}

	public static void close() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mInstance != null) {
			mInstance.onStop();
			mInstance.dismiss();
		}
		mInstance = null;
	}
}
