// Stand-in for kale's ActivityCompatICS (not served by any registry): starts the activity with the
// transition options as extras and without the window animation.
package com.kale.activityoptions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompatICS {

    public static void startActivity(Activity activity, Intent intent, Bundle options) {
        if (options != null) {
            intent.putExtras(options);
        }
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
}
