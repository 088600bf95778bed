package org.brivirel.vcard.bridge;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.brivirel.vcard.component.Component;

/**
 * A widget a card's template may use: its tag, the component class that draws it, the types the
 * tag takes (with the one used when none is given) and the methods a script may call on it.
 */
public class Widget {
    private final String name;
    private final Class<? extends Component> clazz;
    private final Map<String, Boolean> types = new LinkedHashMap<>();
    private final List<String> methods = new ArrayList<>();

    public Widget(String name, Class<? extends Component> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /**
     * @param isDefault "true" for the type a tag without a type attribute takes
     */
    public void addType(String type, String isDefault) {
        types.put(type, Boolean.parseBoolean(isDefault));
    }

    public void addMethod(String method) {
        methods.add(method);
    }

    /** What the script runtime is told of the widget: {name, types: [...], methods: [...]}. */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        JSONArray typeArray = new JSONArray();
        for (Map.Entry<String, Boolean> type : types.entrySet()) {
            JSONObject typeJson = new JSONObject();
            typeJson.put("name", type.getKey());
            typeJson.put("default", type.getValue());
            typeArray.put(typeJson);
        }
        json.put("types", typeArray);
        json.put("methods", new JSONArray(methods));
        return json;
    }
}
