/*
 * Holds update settings for one app package, such as a replacement package name, a float-button
 * package and flag, and two int options. toJson writes them as one JSON object using the constant
 * keys.
 */
package com.vivo.hybrid.game.runtime.model;

import com.vivo.logging.LogUtils;

import org.json.JSONObject;

public class UpdateAppItem {
    private static final String TAG = "UpdateAppItem";
    private static final String PACKAGE_NAME = "packageName";
    private static final String NEW_PACKAGE_NAME = "newPackageName";
    private static final String PKG_FOR_FLOAT_BUTTON = "pkgForFloatButton";
    private static final String FLOAT_BUTTON = "floatButton";
    private static final String SCREEN_ADAPTER = "screenAdapter";
    private static final String SHOULD_OPTIMIZE_TOUCH = "shouldOptimizeTouch";

    public String packageName;
    public String newPackageName;
    public String pkgForFloatButton;
    public int floatButton;
    /**
     * Both start at -1 while floatButton starts at 0. Until they are assigned, toJson writes -1
     * for these two options and 0 for floatButton.
     */
    public int screenAdapter = -1;
    public int shouldOptimizeTouch = -1;

    /**
     * Android's JSONObject.put drops null string fields as keys. Any exception is logged at info
     * level, and the partly built object is returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(PACKAGE_NAME, packageName);
            json.put(NEW_PACKAGE_NAME, newPackageName);
            json.put(PKG_FOR_FLOAT_BUTTON, pkgForFloatButton);
            json.put(FLOAT_BUTTON, floatButton);
            json.put(SCREEN_ADAPTER, screenAdapter);
            json.put(SHOULD_OPTIMIZE_TOUCH, shouldOptimizeTouch);
        } catch (Exception e) {
            LogUtils.logInfo(TAG, "updateGameItem to json error");
        }
        return json;
    }
}
