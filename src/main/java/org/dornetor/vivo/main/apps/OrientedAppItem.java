/*
 * AppItem subtype that also carries screen orientation, a touch-optimization flag and a
 * description. It reads these from config JSON, adds them to its serialized JSON, and counts
 * changes to them when reporting whether a model or update changed the item. New instances start
 * as portrait with a flag value of 2, and they are built only through create.
 */
package org.dornetor.vivo.main.apps;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.brivirel.model.AppInfo;

public class OrientedAppItem extends AppItem {
    private String orientation;
    private int shouldOptimizeTouch;
    private String desc;

    private OrientedAppItem(String packageName, String signature) {
        super(packageName, signature);
        this.orientation = "portrait";
        this.shouldOptimizeTouch = 2;
    }

    public String getOrientation() {
        return this.orientation;
    }

    @Override
    public boolean updateFromModel(AppInfo info, boolean append) {
        // Null info, or info without a package name, returns false without calling the base
        // update.
        if (info == null || info.getPackageName() == null) return false;
        boolean changed = super.updateFromModel(info, append);
        String newOrientation = info.getOrientation();
        // A change of orientation alone is enough to report the item as changed.
        if (!TextUtils.equals(orientation, newOrientation)) {
            orientation = newOrientation;
            changed = true;
        }
        return changed;
    }

    @Override
    public boolean isUpgradable() {
        return true;
    }

    @Override
    public String toJsonString() throws JSONException {
        // Reparses the base JSON and adds the three subtype fields to it.
        String json = super.toJsonString();
        JSONObject jsonObject = new JSONObject(json);
        jsonObject.put("orientation", orientation);
        jsonObject.put("shouldOptimizeTouch", shouldOptimizeTouch);
        jsonObject.put("desc", desc);
        return jsonObject.toString();
    }

    void readConfig(JSONObject jsonObject) {
        if (jsonObject == null) return;
        // A string "landscape" wins. Otherwise the numeric form decides: {"orientation":1} gives
        // landscape. The string "portrait" makes optInt fall back to 2, which gives portrait.
        if ("landscape".equals(jsonObject.optString("orientation", "portrait"))) {
            orientation = "landscape";
        } else {
            orientation = jsonObject.optInt("orientation", 2) == 1 ? "landscape" : "portrait";
        }
        shouldOptimizeTouch = jsonObject.optInt("shouldOptimizeTouch", 2);
        desc = jsonObject.optString("desc");
    }

    static OrientedAppItem create(String packageName, String packageSignature) {
        return new OrientedAppItem(packageName, packageSignature);
    }

    @Override
    public boolean updateNewPackageName(JSONObject jsonObject) {
        boolean hasUpdate = super.updateNewPackageName(jsonObject);
        // A missing key reads as 2. A current value of 1 is therefore reset to 2 and reported as a
        // change.
        int curOptimizeTouch = jsonObject.optInt("shouldOptimizeTouch", 2);
        if (shouldOptimizeTouch != curOptimizeTouch) {
            shouldOptimizeTouch = curOptimizeTouch;
            hasUpdate = true;
        }
        return hasUpdate;
    }
}
