// Stand-in for kale's ActivityOptionsCompatICS (not served by any registry): records the screen bounds
// of the shared views and the ids of their targets in the next activity.
package com.kale.activityoptions;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;

public class ActivityOptionsCompatICS {

    /** Extras read by TransitionCompat.startTransition. */
    public static final String KEY_IDS = "kale_activityoptions_ids";
    public static final String KEY_BOUNDS = "kale_activityoptions_bounds";

    private final int[] ids;
    private final int[] bounds;

    private ActivityOptionsCompatICS(int[] ids, int[] bounds) {
        this.ids = ids;
        this.bounds = bounds;
    }

    /** Each pair: a view of this activity and the id of its counterpart in the next one. */
    public static ActivityOptionsCompatICS makeSceneTransitionAnimation(Activity activity,
                                                                       Pair<View, Integer>... sharedElements) {
        int n = sharedElements == null ? 0 : sharedElements.length;
        int[] ids = new int[n];
        int[] bounds = new int[n * 4];
        int[] location = new int[2];
        for (int i = 0; i < n; i++) {
            View view = sharedElements[i].first;
            ids[i] = sharedElements[i].second;
            view.getLocationOnScreen(location);
            bounds[i * 4] = location[0];
            bounds[i * 4 + 1] = location[1];
            bounds[i * 4 + 2] = view.getWidth();
            bounds[i * 4 + 3] = view.getHeight();
        }
        return new ActivityOptionsCompatICS(ids, bounds);
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putIntArray(KEY_IDS, ids);
        b.putIntArray(KEY_BOUNDS, bounds);
        return b;
    }
}
