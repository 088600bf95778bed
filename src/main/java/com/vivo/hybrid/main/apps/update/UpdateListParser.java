/*
 * Parses the batch version response into UpdateAppItem2 objects. A positive "interval" value, in
 * hours, is pushed to AppUpdateManager as milliseconds. Each "value" entry with a non-empty
 * package_name and status 0 becomes one item carrying the package, the new package and the app
 * type.
 */
package com.vivo.hybrid.main.apps.update;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateListParser extends JsonResultParser {
    @Override
    public Object parse(JSONObject object) throws JSONException {
        return parseUpdateList(object);
    }

    /**
     * Returns null, not an empty list, when "value" is empty. A missing "value" key throws
     * JSONException to the caller, because getJSONArray is used.
     */
    public ArrayList<UpdateAppItem2> parseUpdateList(JSONObject json) throws JSONException {
        ArrayList<UpdateAppItem2> updateItems = null;
        int interval = json.optInt("interval");
        if (interval > 0) {
            // For example, interval 12 becomes 12 * 3,600,000 = 43,200,000 ms. A value of 0 or a
            // missing key leaves the current interval unchanged.
            AppUpdateManager.getInstance(mContext).setUpdateInterval(((long) interval) * 60 * 60 * 1000);
        }
        JSONArray array = json.getJSONArray("value");
        if (array != null && array.length() > 0) {
            updateItems = new ArrayList<>();
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject appInfo = array.optJSONObject(i);
                if (appInfo != null) {
                    String packageName = appInfo.optString("package_name");
                    String newPackageName = appInfo.optString("new_package_name");
                    // A missing status defaults to -3, so entries without a status are dropped
                    // like any other non-zero status.
                    int status = appInfo.optInt("status", -3);
                    if (TextUtils.isEmpty(packageName) || status != 0) {
                        Logger.info("AppUpdateParser", "null of pkg, or status: " + status);
                    } else {
                        UpdateAppItem2 updateItem = new UpdateAppItem2();
                        updateItem.packageName = packageName;
                        updateItem.newPackageName = newPackageName;
                        updateItem.updateAppType = appInfo.optInt("appType", -1);
                        Logger.info("AppUpdateParser", "parse upType = " + updateItem.updateAppType + ", pkg = " + packageName + ", newPkg = " + newPackageName);
                        updateItems.add(updateItem);
                    }
                }
            }
        }
        return updateItems;
    }
}
