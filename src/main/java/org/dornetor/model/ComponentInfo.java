/*
 * Turns JSON component descriptions into name and class pairs, one per array entry that is a JSON
 * object; other entries are skipped, and a null array gives an empty list.
 */
package org.dornetor.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComponentInfo {
    private String name;
    private String className;

    /**
     * Missing "name" or "class" keys become empty strings through optString, not null.
     */
    public static ComponentInfo fromJson(JSONObject componentJson) {
        ComponentInfo componentInfo = new ComponentInfo();
        componentInfo.name = componentJson.optString("name");
        componentInfo.className = componentJson.optString("class");
        return componentInfo;
    }

    /**
     * The order of the JSON array is kept.
     */
    public static List<ComponentInfo> listFromJson(JSONArray componentArray) {
        List<ComponentInfo> componentInfoList = new ArrayList<>();
        if (componentArray != null) {
            for (int i = 0; i < componentArray.length(); i++) {
                JSONObject componentJson = componentArray.optJSONObject(i);
                if (componentJson != null) {
                    componentInfoList.add(ComponentInfo.fromJson(componentJson));
                }
            }
        }
        return componentInfoList;
    }
}
