package org.brivirel.webviewapp.component;

import android.text.TextUtils;
import android.util.Log;

import org.brivirel.webviewapp.extentions.Action;
import org.brivirel.webviewapp.extentions.Parameter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a native component offers a page, from its class's Action annotation: the attributes it
 * takes, each with the values it lists.
 */
public class WidgetComponentSchema {
    private static final String TAG = "WidgetComponentSchema";

    private final String name;
    private final Map<String, List<String>> attributes;

    private WidgetComponentSchema(String name, Map<String, List<String>> attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    /** The schema of the component class, null when the class declares no Action. */
    public static WidgetComponentSchema generate(Class clazz) {
        Action action = clazz == null ? null : (Action) clazz.getAnnotation(Action.class);
        if (action == null) {
            Log.e(TAG, "generate: no Action annotation");
            return null;
        }
        Map<String, List<String>> attributes = new HashMap<>();
        for (Parameter parameter : action.parameters()) {
            attributes.put(parameter.name(), Arrays.asList(parameter.values()));
        }
        return new WidgetComponentSchema(action.name(), attributes);
    }

    /**
     * Checks one level at a time, stopping at the first empty segment: "video" is true for a known
     * component, "video.src" needs the attribute src, "video.objectFit.fill" needs the attribute to
     * list the value fill.
     */
    public static boolean canIUse(WidgetComponentSchema schema, String widget, String attribute,
            String value) {
        if (schema == null || TextUtils.isEmpty(widget)) {
            return false;
        }
        if (TextUtils.isEmpty(attribute)) {
            return true;
        }
        if (!schema.attributes.containsKey(attribute)) {
            Log.d(TAG, "canIUse false : no such attribute " + attribute + " in " + schema.name);
            return false;
        }
        return TextUtils.isEmpty(value) || schema.attributes.get(attribute).contains(value);
    }
}
