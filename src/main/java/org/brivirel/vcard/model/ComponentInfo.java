/*
 * Reads component entries from JSON, taking each name and its "class" value through optString, so
 * missing keys give "". listFromJson returns an empty list for a null array and skips entries that
 * are not objects.
 */
package org.brivirel.vcard.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentInfo {
    private String name;
    private String className;

    /**
     * json must not be null; listFromJson passes only non-null items.
     */
    public static ComponentInfo fromJson(JSONObject json) {
        ComponentInfo component = new ComponentInfo();
        component.name = json.optString("name");
        component.className = json.optString("class");
        return component;
    }

    public static List<ComponentInfo> listFromJson(JSONArray json) {
        List<ComponentInfo> components = new ArrayList<ComponentInfo>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                ComponentInfo component = fromJson(item);
                components.add(component);
            }
        }
        return components;
    }
}
