// Stand-in for com.evmerel.widget.common.util.WidgetDeepShortcutsUtils of the vendor launcher widget
// SDK: writes the shortcuts as the JSON text the launcher reads.
package com.evmerel.widget.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class WidgetDeepShortcutsUtils {

    public static String buildDeepShortcut(List<WidgetDeepShortcutInfo> infos) {
        JSONArray array = new JSONArray();
        if (infos != null) {
            for (WidgetDeepShortcutInfo info : infos) {
                JSONObject o = new JSONObject();
                try {
                    o.put("id", info.id);
                    o.put("label", info.label);
                    if (info.componentName != null) {
                        o.put("component", info.componentName.flattenToString());
                    }
                    if (info.action != null) {
                        o.put("action", info.action);
                    }
                } catch (JSONException e) {
                    continue;
                }
                array.put(o);
            }
        }
        return array.toString();
    }
}
