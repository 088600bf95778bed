/*
 * Parses the server's batch version response into update items, applying the server's check
 * interval as a side effect. The "value" array becomes a list of UpdateAppItem2 holding the
 * package name, the new package name and the app type for each entry.
 */
package org.dornetor.vivo.main.apps.update;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;

public class AppUpdateListParser extends JsonResultParser {
    @Override
    public Object parse(JSONObject resultObj) throws JSONException {
        return parseUpdateList(resultObj);
    }

    public ArrayList<UpdateAppItem2> parseUpdateList(JSONObject resultObj) throws JSONException {

        // The interval is given in hours and stored in milliseconds, e.g. 24 becomes 86,400,000. A
        // missing or non-positive value leaves the current interval unchanged.
        int interval = resultObj.optInt(UpdateAppItem2.JSON_KEY_CK_INTERVAL);
        if (interval > 0) {
            AppUpdateManager.getInstance(mContext).setUpdateInterval(interval * 60L * 60L * 1000L);
        }
        // getJSONArray throws JSONException when "value" is missing or is not an array. That
        // exception propagates out of parse.
        JSONArray appArray = resultObj.getJSONArray(UpdateAppItem2.JSON_KEY_VALUE);
        // Stays null for an empty array, so callers must handle both null and an empty list.
        ArrayList<UpdateAppItem2> updateList = null;
        if (appArray != null && appArray.length() > 0) {
            updateList = new ArrayList<UpdateAppItem2>();
            for (int i = 0, length = appArray.length(); i < length; i++) {
                JSONObject obj = appArray.optJSONObject(i);
                if (obj != null) {
                    String pkgName = obj.optString(UpdateAppItem2.JSON_KEY_PACKAGE_NAME);
                    String newPkgName = obj.optString(UpdateAppItem2.NEW_JSON_KEY_PACKAGE_NAME);
                    // Entries without a package name are dropped. A missing new package name
                    // becomes the empty string, and the manager reads an empty string as an
                    // ordinary update.
                    if (!TextUtils.isEmpty(pkgName)) {
                        UpdateAppItem2 item = new UpdateAppItem2();
                        item.packageName = pkgName;
                        item.newPackageName = newPkgName;
                        item.updateAppType = obj.optInt(UpdateAppItem2.UPDATE_APP_TYPE, UpdateAppItem2.DEFAULT_VALUE);
                        SdkLogger.info("AppUpdateParser", "parse upType = " + item.updateAppType + ", pkg = " + pkgName + ", newPkg = " + newPkgName );
                        updateList.add(item);
                    }
                }
            }
        }
        return updateList;
    }
}
