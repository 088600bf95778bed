/*
 * Parses the server reply to a one-app version request into one UpdateAppItem2. Only the first
 * entry of "value" and the first entry of "btn" are read.
 */
package org.dornetor.vivo.main.apps.update;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.sdk.util.SdkLogger;

public class AppUpdateSingleParser extends JsonResultParser {

	@Override
    public Object parse(JSONObject resultObj) throws JSONException {
        return parseSingleUpdate(resultObj);
    }

	/**
	 * Always returns a non-null item. Fields missing from the reply keep their defaults: null
	 * names, -1 for type, adapter and touch, and 0 for the float button.
	 */
	public UpdateAppItem2 parseSingleUpdate(JSONObject json) throws JSONException {

		UpdateAppItem2 item = new UpdateAppItem2();
		// getJSONArray throws JSONException if "value" or "btn" is missing or not an array, so
		// both keys are required.
		JSONArray appArray = json.getJSONArray(UpdateAppItem2.JSON_KEY_VALUE);
		if (appArray != null && appArray.length() > 0) {
			JSONObject app = appArray.optJSONObject(0);
			if (app != null) {
				String pkgName = app.optString(UpdateAppItem2.JSON_KEY_PACKAGE_NAME);
				String newPkgName = app.optString(UpdateAppItem2.NEW_JSON_KEY_PACKAGE_NAME);
                // Package names are set only when non-empty, but the app type is read from any
                // first entry that exists.
                if (!TextUtils.isEmpty(pkgName)) {
                    item.packageName = pkgName;
                    item.newPackageName = newPkgName;
                }

                item.updateAppType = app.optInt(UpdateAppItem2.UPDATE_APP_TYPE, UpdateAppItem2.DEFAULT_VALUE);
                SdkLogger.info("AppUpdateParserSingle", "parse upType = " + item.updateAppType + ", pkg = " + pkgName + ", newPkg = " + newPkgName );
			}
		}

		JSONArray array = json.getJSONArray(UpdateAppItem2.JSON_KEY_BTN);
		if (array != null && array.length() > 0) {
			JSONObject btn = array.optJSONObject(0);
			if (btn != null) {
				item.floatButton = btn.optInt(UpdateAppItem2.JSON_KEY_BTN_FLOAT, 0);
				item.pkgForFloatButton = btn.optString(UpdateAppItem2.JSON_KEY_PACKAGE_NAME);
				item.screenAdapter = btn.optInt(UpdateAppItem2.JSON_KEY_SCREEN_ADAPTER,UpdateAppItem2.DEFAULT_VALUE);
				item.shouldOptimizeTouch = btn.optInt(UpdateAppItem2.JSON_KEY_OPTIMIZE_TOUCH,UpdateAppItem2.DEFAULT_VALUE);
			}
		}
		return item;
	}

}
