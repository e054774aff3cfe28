/*
 * Callback the progress dialog invokes when its timeout elapses.
 */
package com.ixleria.english.donutabc.video;

public interface DNIProgressDlgTimeOutListener {
	void onTimeOut();
}
