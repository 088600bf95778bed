/*
 * Parses the single-app version response into one UpdateAppItem2 that is never null. The first
 * "value" entry supplies the package names when its status is 0 and its package is non-empty, and
 * the first "btn" entry supplies the float-button, screen-adapter and touch settings. With an
 * empty "value", only the "btn" data is read, so the item has no packageName.
 */
package com.vivo.hybrid.main.apps.update;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSingleParser extends JsonResultParser {
    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseSingleUpdate(json);
    }

    public UpdateAppItem2 parseSingleUpdate(JSONObject json) throws JSONException {
        UpdateAppItem2 updateItem = new UpdateAppItem2();
        // Both "value" and "btn" are read with getJSONArray, so a response missing either key
        // throws JSONException instead of returning an item.
        JSONArray array = json.getJSONArray("value");
        if (array == null || array.length() <= 0) {
            JSONArray btnArray = json.getJSONArray("btn");
            if (!(btnArray == null || btnArray.length() <= 0 || btnArray.optJSONObject(0) == null)) {
                JSONObject appInfo = btnArray.optJSONObject(0);
                updateItem.floatButton = appInfo.optInt("floatBtn", 0);
                updateItem.pkgForFloatButton = appInfo.optString("package_name");
                updateItem.screenAdapter = appInfo.optInt("screenAdapter", -1);
                updateItem.shouldOptimizeTouch = appInfo.optInt("shouldOptimizeTouch", -1);
            }
            return updateItem;
        }
        JSONObject appInfo = array.optJSONObject(0);
        if (appInfo != null) {
            String packageName = appInfo.optString("package_name");
            String newPackageName = appInfo.optString("new_package_name");
            int status = appInfo.optInt("status", -3);
            if (TextUtils.isEmpty(packageName) || status != 0) {
                Logger.info("AppUpdateParserSingle", "null of pkg, or status: " + status);
            } else {
                updateItem.packageName = packageName;
                updateItem.newPackageName = newPackageName;
            }
            // appType is read even when the entry is rejected for its status or empty package, so
            // the result can carry a type but no package names.
            updateItem.updateAppType = appInfo.optInt("appType", -1);
            Logger.info("AppUpdateParserSingle", "parse upType = " + updateItem.updateAppType + ", pkg = " + packageName + ", newPkg = " + newPackageName);
        }
        // The button data is read after the value entry and writes only the button fields, so both
        // parts end up in the same item.
        JSONArray btnArray = json.getJSONArray("btn");
        if (!(btnArray == null || btnArray.length() <= 0 || btnArray.optJSONObject(0) == null)) {
            JSONObject btnInfo = btnArray.optJSONObject(0);
            updateItem.floatButton = btnInfo.optInt("floatBtn", 0);
            updateItem.pkgForFloatButton = btnInfo.optString("package_name");
            updateItem.screenAdapter = btnInfo.optInt("screenAdapter", -1);
            updateItem.shouldOptimizeTouch = btnInfo.optInt("shouldOptimizeTouch", -1);
        }
        return updateItem;
    }
}
