/*
 * Turns a batch version-check response into a list of update items. It first reads an optional
 * refresh interval and hands it to GameCardUpdateManager, then makes one item for each entry in
 * the value array that has a non-empty package name. Callers reach it through parse, the generic
 * JsonResultParser entry point.
 */
package com.vivo.hybrid.game.card;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateListParser extends JsonResultParser {

    @Override
    public Object parse(JSONObject json) throws JSONException {
        return parseAppItems(json);
    }

    public ArrayList<UpdateAppItem> parseAppItems(JSONObject json) throws JSONException {
        // The server gives hours. Example: 2 becomes 7,200,000 ms. The product is long arithmetic,
        // so large values do not overflow.
        int interval = json.optInt("interval");
        // Zero, negative or missing values leave the stored interval unchanged, because optInt
        // returns 0 for a missing key.
        if (interval > 0) {
            GameCardUpdateManager.getInstance(mContext).onUpdateIntervalChanged(interval * 3600L * 1000);
        }
        // getJSONArray throws JSONException when value is missing or is not an array, so such a
        // response fails the parse instead of returning null.
        JSONArray jsonArray = json.getJSONArray("value");
        if (jsonArray != null && jsonArray.length() > 0) {
            ArrayList<UpdateAppItem> updateAppItems = new ArrayList<UpdateAppItem>();
            final int N = jsonArray.length();
            for (int i = 0; i < N; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (object == null) {
                    continue;
                }
                String packageName = object.optString("package_name");
                String newPackageName = object.optString("new_package_name");
                // Entries with an empty package name are dropped. new_package_name may be empty,
                // since optString returns an empty string for a missing key.
                if (!TextUtils.isEmpty(packageName)) {
                    UpdateAppItem item = new UpdateAppItem();
                    item.packageName = packageName;
                    item.newPackageName = newPackageName;
                    updateAppItems.add(item);
                }
            }
            return updateAppItems;
        } else {
            // An empty value array yields null, not an empty list, and callers check for null.
            return null;
        }
    }

}
