/*
 * Turns the single-package version response into an UpdateAppItem. The first entry of the value
 * array gives the package to update and its new name. The first entry of the btn array gives the
 * floating-button style and the screen and touch settings. GameUpdateManager reads an empty
 * packageName on the result as no update available.
 */
package com.vivo.hybrid.game.runtime.apps;

import android.text.TextUtils;

import com.vivo.hybrid.common.data.JsonResultParser;
import com.vivo.hybrid.game.runtime.model.UpdateAppItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameUpdateParserSingle extends JsonResultParser<UpdateAppItem> {


    private static final String KEY_SCREEN_ADAPTER = "screenAdapter";
    private static final String KEY_SHOULD_OPTIMIZE_TOUCH = "shouldOptimizeTouch";
    private static final String KEY_FLOAT_BUTTON_STYLE_KEY = "btn";
    private static final String KEY_PACKAGE_NAME = "package_name";

    private static final String KEY_FLOAT_BUTTON_STYLE = "floatBtn";
    private static final String KEY_NEW_PACKAGE_NAME = "new_package_name";


    public GameUpdateParserSingle() {
    }

    @Override
    public UpdateAppItem parse(JSONObject json) throws JSONException {
        UpdateAppItem updateAppItem = new UpdateAppItem();

        // 解析返回包名
        JSONArray valueArray = json.getJSONArray("value");
        if (null != valueArray && valueArray.length() > 0) {
            JSONObject value = valueArray.optJSONObject(0);
            if (null != value) {
                String packageName = value.optString(KEY_PACKAGE_NAME);
                String newPackageName = value.optString(KEY_NEW_PACKAGE_NAME);
                // Both names are copied only when package_name is non-empty, so a new_package_name
                // sent without a package_name is dropped.
                if (!TextUtils.isEmpty(packageName)) {
                    updateAppItem.packageName = packageName;
                    updateAppItem.newPackageName = newPackageName;
                }
            }
        }

        // 解析返回快应用浮窗参数
        JSONArray btnArray = json.getJSONArray(KEY_FLOAT_BUTTON_STYLE_KEY);

        if (null != btnArray && btnArray.length() > 0) {
            JSONObject btnObject = btnArray.optJSONObject(0);
            if (null != btnObject) {
                // Absent fields fall back to 0 for the button style and -1 for screenAdapter and
                // shouldOptimizeTouch.
                int floatButtonStyle = btnObject.optInt(KEY_FLOAT_BUTTON_STYLE, 0);
                String pkg = btnObject.optString(KEY_PACKAGE_NAME);
                int screenAdapter = btnObject.optInt(KEY_SCREEN_ADAPTER, -1);
                int shouldOptimizeTouch = btnObject.optInt(KEY_SHOULD_OPTIMIZE_TOUCH, -1);

                updateAppItem.floatButton = floatButtonStyle;
                updateAppItem.pkgForFloatButton = pkg;
                updateAppItem.screenAdapter = screenAdapter;
                updateAppItem.shouldOptimizeTouch = shouldOptimizeTouch;
            }
        }

        return updateAppItem;
    }
}
