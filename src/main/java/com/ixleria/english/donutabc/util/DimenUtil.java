/*
 * Returns a dimension resource in pixels, scaled by getDimension for the current display, so 8dp
 * at density 2.0 gives 16.0.
 */
package com.ixleria.english.donutabc.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtil {
	public static float getDimen(Context context, int dimen) {
		Resources r = context.getResources();
		TypedValue tv = new TypedValue();
		r.getValue(dimen, tv, true);

		return context.getResources().getDimension(dimen);
	}
}
