// Stand-in for LeanCloud's AVInstallation (not served by any registry): this device's row of the
// "_Installation" class; its installation id is kept in the local store.
package com.avos.avoscloud;

import org.json.JSONObject;

import java.util.UUID;

@AVClassName("_Installation")
public class AVInstallation extends AVObject {
    private static AVInstallation current;

    public AVInstallation() {
    }

    static synchronized void resetCurrentInstallation() {
        current = null;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            String id = AVStore.pref("installationId");
            if (id == null) {
                id = UUID.randomUUID().toString();
                AVStore.setPref("installationId", id);
            }
            for (JSONObject row : AVStore.all("_Installation")) {
                if (id.equals(row.optString("installationId"))) current = (AVInstallation) AVStore.toObject("_Installation", row, null, null);
            }
            if (current == null) {
                current = new AVInstallation();
                current.put("installationId", id);
                current.put("deviceType", "android");
            }
        }
        return current;
    }

    public String getInstallationId() {
        return getString("installationId");
    }
}
