// Stand-in for anthonycr's Grant PermissionsManager (not served by any registry): asks the activity for
// the missing permissions and calls each pending action back once the results arrive.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * One shared instance keeps a list of actions that are still waiting. A request grants the action
 * at once if nothing is missing. Otherwise it queues the action (when there is one) and asks only
 * for the missing permissions, under request code 1. Each result call strikes the answered
 * permissions from every action. It ends an action with onDenied on its first denial, or with
 * onGranted once none remain.
 */
public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    /** An action still waiting for some of its permissions. */
    private static class Pending {
        final Set<String> waiting;
        final PermissionsResultAction action;

        Pending(Set<String> waiting, PermissionsResultAction action) {
            this.waiting = waiting;
            this.action = action;
        }
    }

    private final List<Pending> pending = new ArrayList<Pending>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        Set<String> missing = new HashSet<String>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            pending.add(new Pending(missing, action));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /** Delivers the results of onRequestPermissionsResult: a denial ends an action at once. */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        List<Runnable> calls = new ArrayList<Runnable>();
        Iterator<Pending> it = pending.iterator();
        while (it.hasNext()) {
            final Pending p = it.next();
            String denied = null;
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (p.waiting.remove(permissions[i]) && results[i] != PackageManager.PERMISSION_GRANTED
                        && denied == null) {
                    denied = permissions[i];
                }
            }
            if (denied != null) {
                it.remove();
                final String permission = denied;
                calls.add(new Runnable() {
                    public void run() {
                        p.action.onDenied(permission);
                    }
                });
            } else if (p.waiting.isEmpty()) {
                it.remove();
                calls.add(new Runnable() {
                    public void run() {
                        p.action.onGranted();
                    }
                });
            }
        }
        // Called after the list is settled, so an action may start a new request.
        for (Runnable call : calls) {
            call.run();
        }
    }
}
