package com.evmerel.widget.common.util;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** Writes a widget's deep shortcuts as the json array the launcher reads. */
public class WidgetDeepShortcutsUtils {
    private static final String TAG = "WidgetDeepShortcutsUtils";

    public static String buildDeepShortcut(List<WidgetDeepShortcutInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return null;
        }
        JSONArray array = new JSONArray();
        try {
            for (WidgetDeepShortcutInfo info : infos) {
                JSONObject item = new JSONObject();
                item.put("id", info.id);
                item.put("label", info.label);
                if (info.componentName != null) {
                    item.put("component", info.componentName.flattenToString());
                }
                if (info.action != null) {
                    item.put("action", info.action);
                }
                array.put(item);
            }
        } catch (JSONException e) {
            Log.w(TAG, "buildDeepShortcut failed", e);
            return null;
        }
        return array.toString();
    }
}
