// Stand-in for xUtils 2's task Priority (not served by any registry): UI_TOP requests are taken
// from the queue before the others.
package com.lidroid.xutils.task;

public enum Priority {
    /**
     * xUtils also has UI_NORMAL, UI_LOW and BG levels.
     */
    UI_TOP, DEFAULT
}
