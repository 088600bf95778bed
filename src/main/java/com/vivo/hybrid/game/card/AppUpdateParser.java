/*
 * Builds one update item from a single-game version-check response. Package names come from the
 * first entry of value, and float-button and display settings come from the first entry of btn.
 * The single-game update check in GameCardUpdateManager uses it through parse.
 */
package com.vivo.hybrid.game.card;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateParser extends JsonResultParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseUpdateItem(json);
    }

    public UpdateAppItem parseUpdateItem(JSONObject json) throws JSONException {
        // The item is returned even when value holds nothing usable. Callers then see an empty
        // packageName instead of null.
        UpdateAppItem item = new UpdateAppItem();
        JSONArray jsonArray = json.getJSONArray("value");
        if (jsonArray != null && jsonArray.length() > 0) {
            JSONObject object = jsonArray.optJSONObject(0);
            if (object != null) {
                String packageName = object.optString("package_name");
                String newPackageName = object.optString("new_package_name");
                // Both names are copied only when the package name is non-empty, so a bare
                // new_package_name is ignored.
                if (!TextUtils.isEmpty(packageName)) {
                    item.packageName = packageName;
                    item.newPackageName = newPackageName;
                }
            }
        }

        // btn is required: getJSONArray throws when it is missing, which fails the whole parse
        // even if value was read.
        JSONArray jsonArrayBtn = json.getJSONArray("btn");
        if (jsonArrayBtn != null && jsonArrayBtn.length() > 0) {
            JSONObject object = jsonArrayBtn.optJSONObject(0);
            if (object != null) {
                item.floatButton = object.optInt("floatBtn", 0);
                item.pkgForFloatButton = object.optString("package_name");
                // screenAdapter and shouldOptimizeTouch fall back to -1 when the key is missing,
                // while floatBtn falls back to 0.
                item.screenAdapter = object.optInt("screenAdapter", -1);
                item.shouldOptimizeTouch = object.optInt("shouldOptimizeTouch", -1);
            }
        }
        return item;
    }
}
