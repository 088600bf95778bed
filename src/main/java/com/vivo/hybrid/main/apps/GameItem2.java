/*
 * Extends AppItem for games with a screen orientation, a touch-optimize level and a description.
 * Both JSON writers carry these three, and readGameFields restores them; the base readers call it
 * on any GameItem2 they build.
 */
package com.vivo.hybrid.main.apps;

import android.text.TextUtils;

import org.brivirel.model.AppInfo;
import org.json.JSONException;
import org.json.JSONObject;

import com.vivo.hybrid.log.Logger;

public class GameItem2 extends AppItem {


    /**
     * After readGameFields this is "portrait" or "landscape"; updateFromInfo stores whatever
     * getOrientation() returns.
     */
    private String orientation = "portrait";//横屏竖屏
    /**
     * 2 is also the fallback in readGameFields and applyNewPackageName when shouldOptimizeTouch is
     * missing.
     */
    private int touchOptimize = 2;
    private String description;//游戏的描述

    private GameItem2(String packageName, String initialTitle) {
        super(packageName, initialTitle);
    }


    public String getOrientation() {
        return orientation;
    }

    @Override
    public boolean isGame() {
        return true;
    }

    @Override
    public boolean updateFromInfo(AppInfo appInfo, boolean isInstalled) {
        // Info whose getJson() is null is rejected before the base update, so installed is left
        // untouched in that case.
        if (appInfo == null || appInfo.getJson() == null) {
            return false;
        }
        boolean updated = super.updateFromInfo(appInfo, isInstalled);
        String orie = appInfo.getOrientation();
        if (!TextUtils.equals(this.orientation, orie)) {
            this.orientation = orie;
            updated = true;
        }
        return updated;
    }

    @Override
    public String toJson() throws JSONException {
        String json = super.toJson();

        // Re-parses the base output to add the game keys under the names readGameFields reads.
        JSONObject jsonObject = new JSONObject(json);
        jsonObject.put("orientation", orientation);
        jsonObject.put("shouldOptimizeTouch", touchOptimize);
        jsonObject.put("desc", description);
        return jsonObject.toString();
    }

    @Override
    public String toLocalJson() throws JSONException {
        String json = super.toLocalJson();

        JSONObject jsonObject = new JSONObject(json);
        jsonObject.put("orientation", orientation);
        jsonObject.put("shouldOptimizeTouch", touchOptimize);
        jsonObject.put("desc", description);
        Logger.debug("GameItem", "toLocalJson " + jsonObject.toString());
        return jsonObject.toString();
    }

    void readGameFields(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // orientation有可能存的是字符串，有可能存的是int类型，所以下面这个写法
        String oriStr = jsonObject.optString("orientation", "portrait");
        // A string "landscape" or a number 1 gives landscape; anything else, e.g. "portrait"
        // (optInt then falls back to 2) or 0, gives portrait.
        if ("landscape".equals(oriStr)
            ) {
            orientation = "landscape";
        } else {// portrait
            int ori = jsonObject.optInt("orientation", 2);
            if (ori == 1) {
                orientation = "landscape";
            } else {
                orientation = "portrait";
            }
        }

        touchOptimize = jsonObject.optInt("shouldOptimizeTouch", 2);
        // optString turns a missing desc into an empty string.
        description = jsonObject.optString("desc");
    }

    /**
     * Besides the base rename, syncs touchOptimize from the same object; a missing key resets it
     * to 2 and counts as a change when it differed.
     */
    @Override
    public boolean applyNewPackageName(JSONObject jsonObject) {
        boolean superChanged = super.applyNewPackageName(jsonObject);
        boolean changed = superChanged;

        int shouldOptimizeTouch = jsonObject.optInt("shouldOptimizeTouch", 2);
        if (touchOptimize != shouldOptimizeTouch) {
            touchOptimize = shouldOptimizeTouch;
            changed = true;
        }

        return changed;
    }


    static GameItem2 createGameItem(String packageName, String initialTitle) {
        return new GameItem2(packageName, initialTitle);
    }
}
