// Stand-in for zhy's percent-support PercentLayoutHelper (not served by any registry): reads the
// layout_*Percent attributes ("30%", "30%w", "30%h", "30%sw", "30%sh") and sizes children from them.
package com.zhy.android.percent.support;

import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PercentLayoutHelper {

    /**
     * Only size and margin percents are read; zhy's library also reads other attributes such as
     * layout_textSizePercent, and this stub ignores them.
     */
    static final String[] NAMES = {"layout_widthPercent", "layout_heightPercent", "layout_marginPercent",
            "layout_marginLeftPercent", "layout_marginTopPercent", "layout_marginRightPercent",
            "layout_marginBottomPercent", "layout_marginStartPercent", "layout_marginEndPercent"};
    private static final int WIDTH = 0, HEIGHT = 1, MARGIN = 2, LEFT = 3, TOP = 4, RIGHT = 5, BOTTOM = 6,
            START = 7, END = 8;
    private static final Pattern VALUE = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*%\\s*(w|h|sw|sh)?\\s*$");

    /** Layout params that carry percent values. */
    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** The raw percent values of one child, indexed like NAMES. */
    public static class PercentLayoutInfo {
        final String[] values = new String[NAMES.length];
    }

    /** Null when the child has no percent attribute. */
    public static PercentLayoutInfo getPercentLayoutInfo(AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        PercentLayoutInfo info = null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (name == null) {
                continue;
            }
            name = name.substring(name.indexOf(':') + 1);   // a parser may keep the "app:" prefix
            for (int k = 0; k < NAMES.length; k++) {
                if (NAMES[k].equals(name)) {
                    if (info == null) {
                        info = new PercentLayoutInfo();
                    }
                    info.values[k] = attrs.getAttributeValue(i);
                }
            }
        }
        return info;
    }

    /** Called from the layout's onMeasure before the normal measure. */
    public static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes and margins written here stay in the child's params, because nothing puts the
        // XML values back. Zhy's library layouts restore the original params from onLayout.
        int w = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int h = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        DisplayMetrics dm = parent.getResources().getDisplayMetrics();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams lp = parent.getChildAt(i).getLayoutParams();
            if (!(lp instanceof PercentLayoutParams)) {
                continue;
            }
            PercentLayoutInfo info = ((PercentLayoutParams) lp).getPercentLayoutInfo();
            if (info == null) {
                continue;
            }
            String[] v = info.values;
            int size = resolve(v[WIDTH], true, w, h, dm);
            if (size >= 0) lp.width = size;
            size = resolve(v[HEIGHT], false, w, h, dm);
            if (size >= 0) lp.height = size;
            if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
                continue;
            }
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
            int all = resolve(v[MARGIN], true, w, h, dm);
            if (all >= 0) {
                mlp.setMargins(all, all, all, all);
            }
            size = resolve(v[LEFT], true, w, h, dm);
            if (size >= 0) mlp.leftMargin = size;
            size = resolve(v[TOP], false, w, h, dm);
            if (size >= 0) mlp.topMargin = size;
            size = resolve(v[RIGHT], true, w, h, dm);
            if (size >= 0) mlp.rightMargin = size;
            size = resolve(v[BOTTOM], false, w, h, dm);
            if (size >= 0) mlp.bottomMargin = size;
            size = resolve(v[START], true, w, h, dm);
            if (size >= 0) mlp.setMarginStart(size);
            size = resolve(v[END], true, w, h, dm);
            if (size >= 0) mlp.setMarginEnd(size);
        }
    }

    /** Pixels for a percent value, or -1 when unset, malformed or its base is unknown (0). */
    static int resolve(String value, boolean ofWidth, int w, int h, DisplayMetrics dm) {
        if (value == null) {
            return -1;
        }
        Matcher m = VALUE.matcher(value);
        if (!m.matches()) {
            return -1;
        }
        String base = m.group(2);
        int of;
        if (base == null) {
            of = ofWidth ? w : h;
        } else if (base.equals("w")) {
            of = w;
        } else if (base.equals("h")) {
            of = h;
        } else if (base.equals("sw")) {
            of = dm.widthPixels;
        } else {
            of = dm.heightPixels;
        }
        if (of <= 0) {
            return -1;
        }
        return Math.round(Float.parseFloat(m.group(1)) / 100f * of);
    }
}
