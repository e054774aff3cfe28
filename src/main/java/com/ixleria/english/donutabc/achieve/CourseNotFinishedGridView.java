/*
 * A MyGridView under another name: both constructors pass straight to the parent, so any change to
 * how rows are measured belongs in MyGridView.
 */
package com.ixleria.english.donutabc.achieve;

import android.content.Context;
import android.util.AttributeSet;

import com.ixleria.english.donutabc.ui.vip.MyGridView;

/**
 * The course grid of the achievement dialogs: a GridView showing all its rows (see MyGridView).
 */
public class CourseNotFinishedGridView extends MyGridView {

    public CourseNotFinishedGridView(Context context) {
        super(context);
    }

    public CourseNotFinishedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
