/*
 * Static helpers for the video screens: a shared progress dialog, a timed dialog, a
 * minutes-and-seconds clock string, and a routine that rewrites a view's RelativeLayout params.
 * showLoading keeps one ProgressDialog in a static field and reuses it until a different Activity
 * is passed in, and hideLoading dismisses it. setLayoutObject reads static values from
 * CurrentVideoFragment: the flag mbSpecialDev picks the branch, mfDM is the scale factor, and
 * mRangeLeft and mRangeTop are offsets. Those values must already be set before views are laid out
 * with it.
 */
package com.ixleria.english.donutabc.video;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Pub {
	/**
	 * Shared by showLoading and hideLoading; the object outlives dismissal so the next call for
	 * the same Activity can reuse it.
	 */
	private static ProgressDialog mProgress;
	private static DNProgressDialog mProDialog;

	public static void showLoading(Activity parent, String dlgMessage, Boolean bClick) {
		// The dialog is reused while the same Activity is passed in and recreated for a new one;
		// later calls only change its message and cancelability.
		if (mProgress == null || mProgress.getOwnerActivity() != parent) {
			mProgress = new ProgressDialog(parent);
			mProgress.setOwnerActivity(parent);
		}
		mProgress.setMessage(dlgMessage);
		mProgress.setCancelable(bClick);
		if (mProgress instanceof ProgressDialog) {
			VdsAgent.showDialog(mProgress);
		} else {
			mProgress.show();
		}
	}

	/**
	 * Only dismisses; the dialog object stays in mProgress for reuse.
	 */
	public static void hideLoading() {
		if (mProgress != null)
			mProgress.dismiss();
	}

	/**
	 * hideTimeLoading runs first, then DNProgressDialog.create builds the new dialog from the
	 * timeout and listener.
	 */
	public static void showTimeLoading(Activity parent, boolean isLogin, String dlgMessage, long overtime, DNIProgressDlgTimeOutListener listener) {
		hideTimeLoading();
		mProDialog = DNProgressDialog.create(parent, isLogin, overtime, listener);
		mProDialog.setMessage(dlgMessage);
		mProDialog.show();
	}

	public static void hideTimeLoading() {
		DNProgressDialog.close();
	}

	/**
	 * The int is a millisecond count. The leading "00" has no pattern letters, so it prints as is,
	 * and the hour is never shown. In a time zone offset by whole hours, 75000 gives "00:01:15"
	 * and 3725000 gives "00:02:05".
	 */
	public static String getTime(int increase) {
		SimpleDateFormat formatter = new SimpleDateFormat("00:mm:ss");
		Date curDate = new Date(increase);
		return formatter.format(curDate);
	}

	public static void removeViewByRID(int iRid) {

	}

	public static int getViewID(int iRid) {
		return -1;
	}

	public static void setLayoutObject(View view) {
		setLayoutObject(view, false, false);
	}

	/**
	 * The view's params must be RelativeLayout.LayoutParams, or the cast throws. The same params
	 * object is edited in place and then set back on the view.
	 */
	public static void setLayoutObject(View view, boolean Lock_Left_Top, boolean LockBottom) {
		android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		boolean bChangeT = true;
		boolean bChangeL = true;
		boolean bChangeW = true;
		boolean bChangeH = true;
		// Rule slots 0 to 15 follow RelativeLayout's constants, from LEFT_OF to CENTER_VERTICAL. A
		// horizontal anchor clears bChangeL, a vertical one clears bChangeT, and CENTER_IN_PARENT
		// clears both, so margins that would fight a relative rule are left alone.
		int[] iAll = lp.getRules();
		if (iAll[0] != 0)
			bChangeL = false;//LEFT_OF
		if (iAll[1] != 0)
			bChangeL = false;//RIGHT_OF
		if (iAll[2] != 0)
			bChangeT = false;//ABOVE
		if (iAll[3] != 0)
			bChangeT = false;//BELOW
		if (iAll[4] != 0)
			bChangeT = false;//ALIGN_BASELINE
		if (iAll[5] != 0)
			bChangeL = false;//ALIGN_LEFT
		if (iAll[6] != 0)
			bChangeT = false;//ALIGN_TOP
		if (iAll[7] != 0)
			bChangeL = false;//ALIGN_RIGHT
		if (iAll[8] != 0)
			bChangeT = false;//ALIGN_BOTTOM
		if (iAll[9] != 0)
			bChangeL = false;//ALIGN_PARENT_LEFT
		if (iAll[10] != 0)
			bChangeT = false;//ALIGN_PARENT_TOP
		if (iAll[11] != 0)
			bChangeL = false;//ALIGN_PARENT_RIGHT
		if (iAll[12] != 0)
			bChangeT = false;//ALIGN_PARENT_BOTTOM
		if (iAll[13] != 0) {
			bChangeL = false;
			bChangeT = false;
		}//CENTER_IN_PARENT
		if (iAll[14] != 0)
			bChangeL = false;//CENTER_HORIZONTAL
		if (iAll[15] != 0)
			bChangeT = false;//CENTER_VERTICAL
		// A zero margin is never rewritten on that axis.
		if (lp.leftMargin == 0)
			bChangeL = false;
		if (lp.topMargin == 0)
			bChangeT = false;

		if (CurrentVideoFragment.mbSpecialDev) {
			int iWidth = Math.round(lp.width * CurrentVideoFragment.mfDM);
			int iHeight = Math.round(lp.height * CurrentVideoFragment.mfDM);
			int iLeft = 0;
			int iTop = 0;
			// With Lock_Left_Top, the margin is scaled and then shifted. For example, leftMargin
			// 20, mfDM 1.5 and mRangeLeft 30 give 60. Without the lock, the same values give 30.
			iLeft = (int) (lp.leftMargin * CurrentVideoFragment.mfDM) + CurrentVideoFragment.mRangeLeft;
			iTop = (int) (lp.topMargin * CurrentVideoFragment.mfDM) + CurrentVideoFragment.mRangeTop;
			if (!Lock_Left_Top) {
				iLeft = (int) (lp.leftMargin * CurrentVideoFragment.mfDM);
				iTop = (int) (lp.topMargin * CurrentVideoFragment.mfDM);
			}
			// Text is resized to textSize × mfDM/2 before the width and height estimates below, so
			// those estimates use the new size. For example, 30px with mfDM 1.5 becomes 22.5px. A
			// marquee view keeps its height.
			if (view instanceof AlwaysMarqueeTextView) {
				bChangeH = false;
				((AlwaysMarqueeTextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((AlwaysMarqueeTextView) view).getTextSize() * (CurrentVideoFragment.mfDM / 2));
			} else if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * (CurrentVideoFragment.mfDM / 2));
			}
			if (lp.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (view instanceof ImageView) {
					iWidth = (int) (((ImageView) view).getDrawable().getMinimumWidth() * CurrentVideoFragment.mfDM);
				} else if (view instanceof TextView) {
					// The width is estimated as characters × (textSize + 1). For example, 5
					// characters at 22.5px give (int) 117.5 = 117.
					float fWidth = ((TextView) view).getTextSize();
					fWidth += 1;
					iWidth = (int) (((TextView) view).getText().length() * (fWidth));
				}
			}
			// A width of -9000 becomes WRAP_CONTENT instead of a scaled number.
			if (lp.width == -9000) {
				iWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if (view instanceof ImageView) {
					iHeight = (int) (((ImageView) view).getDrawable().getMinimumHeight() * CurrentVideoFragment.mfDM);
				} else if (view instanceof TextView) {
					int iSingleHeight = (int) (((TextView) view).getTextSize() + 10);
					// The height is (textSize + 6) times the line count. Lines are counted by
					// repeatedly cutting past the first newline, stopping when the next newline is
					// at index 0 or none is left. "ab\ncd" counts 2 lines, and "a\nb\n" counts 3
					// because the trailing newline adds one before the loop stops.
					iHeight = (int) (((TextView) view).getTextSize() + 6);
					if (((TextView) view).getText().toString().indexOf("\n") > 0) {
						// count the text lines to scale the height
						int iLine = 1;
						String sTmp = ((TextView) view).getText().toString();
						boolean bRun = true;
						while (bRun) {
							if (sTmp.indexOf("\n") > 0) {
								iLine += 1;
								if (sTmp.indexOf("\n") >= sTmp.length() - 1) {
									bRun = false;
									continue;
								}
								sTmp = sTmp.substring(sTmp.indexOf("\n") + 1);
							} else {
								bRun = false;
							}
						}
						iHeight = iHeight * iLine;
					}
				}
			}
			// MATCH_PARENT sizes are kept as they are.
			if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				bChangeW = false;
			}
			if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				bChangeH = false;
			}

			if (bChangeT) {
				lp.topMargin = iTop;
			}
			if (bChangeL) {
				lp.leftMargin = iLeft;
			}
			if (bChangeW) {
				lp.width = iWidth;
			}
			if (bChangeH) {
				lp.height = iHeight;
			}
			// The bottom margin is scaled and shifted by mRangeTop, whatever the anchor rules say.
			if (LockBottom) {
				iTop = (int) (lp.bottomMargin * CurrentVideoFragment.mfDM) + CurrentVideoFragment.mRangeTop;
				lp.bottomMargin = iTop;
			}
		} else {
			// Without mbSpecialDev, nothing is scaled. Margins are only shifted by the offsets
			// when Lock_Left_Top is set, and zero margins stay zero.
			int iLeft = 0;
			int iTop = 0;
			iLeft = lp.leftMargin + CurrentVideoFragment.mRangeLeft;
			iTop = lp.topMargin + CurrentVideoFragment.mRangeTop;
			if (!Lock_Left_Top) {
				iLeft = lp.leftMargin;
				iTop = lp.topMargin;
			}
			if (lp.leftMargin == 0)
				iLeft = 0;
			if (lp.topMargin == 0)
				iTop = 0;
			if (bChangeT)
				lp.topMargin = iTop;
			if (bChangeL)
				lp.leftMargin = iLeft;
		}

		view.setLayoutParams(lp);
	}
}
