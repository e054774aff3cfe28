/*
 * Callback contract for progress updates, progress completion, animation reset and switching the
 * indeterminate mode flag.
 */
package com.ixleria.english.donutabc.ui.view;

public interface CircularProgressViewListener {
	public void onProgressUpdate(float mProgress);

    public void onProgressUpdateEnd(float mProgress);

    public void onAnimationReset();

    public void onModeChanged(boolean mIndeterminate);
}
