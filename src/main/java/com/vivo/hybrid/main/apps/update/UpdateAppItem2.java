/*
 * Holds one update result from the server: the package names taken from a "value" entry and the
 * float-button and touch settings taken from a "btn" entry. UpdateListParser and
 * UpdateSingleParser fill the public fields directly, and AppUpdateManager passes the object on to
 * the app repository.
 */
package com.vivo.hybrid.main.apps.update;

import com.vivo.hybrid.log.Logger;

import org.json.JSONObject;

public class UpdateAppItem2 {
    public int floatButton;
    public String newPackageName;
    public String packageName;
    public String pkgForFloatButton;
    public int screenAdapter;
    public int shouldOptimizeTouch;
    public int updateAppType;

    /**
     * The three int fields start at -1, the same default the parsers use when a key is absent, so
     * an absent key and an untouched object hold the same value.
     */
    public UpdateAppItem2() {
        this.updateAppType = -1;
        this.screenAdapter = -1;
        this.shouldOptimizeTouch = -1;
    }

    /**
     * A put failure is only logged, and the object built so far is returned, so the result is
     * never null.
     */
    public JSONObject toJson() {
        JSONObject updateGameItemJson = new JSONObject();
        try {
            updateGameItemJson.put("packageName", this.packageName);
            updateGameItemJson.put("newPackageName", this.newPackageName);
            updateGameItemJson.put("pkgForFloatButton", this.pkgForFloatButton);
            updateGameItemJson.put("floatButton", this.floatButton);
            updateGameItemJson.put("screenAdapter", this.screenAdapter);
            updateGameItemJson.put("shouldOptimizeTouch", this.shouldOptimizeTouch);
            updateGameItemJson.put("updateAppType", this.updateAppType);
        } catch (Exception e) {
            Logger.debug("UpdateAppItem", "updateGameItem to json error");
        }
        return updateGameItemJson;
    }
}
