package org.dornetor.bridge;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The declaration of one feature or module: its public name, the class that implements it and its
 * members. Members are added, then the feature is sealed and takes no more.
 */
public class ApiFeature {

    private final String name;
    private final String module;
    private Map<String, Method> methods = new LinkedHashMap<>();
    private boolean sealed;

    public ApiFeature(String name, String module) {
        this.name = name;
        this.module = module;
    }

    public String getName() {
        return name;
    }

    /** The name of the implementing class. */
    public String getModule() {
        return module;
    }

    public void addMethod(String name, boolean instanceMethod, ApiConstants.ExecMode mode,
            ApiConstants.FeatureType type, ApiConstants.PropertyAccess access,
            ApiConstants.DataFormat format, ApiConstants.ResultCount resultCount, String alias,
            String[] permissions, String[] subAttrs) {
        if (sealed) {
            throw new IllegalStateException("Feature " + this.name + " is sealed");
        }
        methods.put(name, new Method(name, instanceMethod, mode, type, access, format,
                resultCount, alias, permissions, subAttrs));
    }

    public void seal() {
        methods = Collections.unmodifiableMap(methods);
        sealed = true;
    }

    public Method getMethod(String action) {
        return methods.get(action);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        JSONArray methodArray = new JSONArray();
        for (Method method : methods.values()) {
            methodArray.put(method.toJson());
        }
        json.put("methods", methodArray);
        return json;
    }

    public static class Method {
        private final String name;
        private final boolean instanceMethod;
        private final ApiConstants.ExecMode mode;
        private final ApiConstants.FeatureType type;
        private final ApiConstants.PropertyAccess access;
        private final ApiConstants.DataFormat format;
        private final ApiConstants.ResultCount resultCount;
        private final String alias;
        private final String[] permissions;
        private final String[] subAttrs;

        Method(String name, boolean instanceMethod, ApiConstants.ExecMode mode,
                ApiConstants.FeatureType type, ApiConstants.PropertyAccess access,
                ApiConstants.DataFormat format, ApiConstants.ResultCount resultCount, String alias,
                String[] permissions, String[] subAttrs) {
            this.name = name;
            this.instanceMethod = instanceMethod;
            this.mode = mode;
            this.type = type;
            this.access = access;
            this.format = format;
            this.resultCount = resultCount;
            this.alias = alias;
            this.permissions = permissions;
            this.subAttrs = subAttrs;
        }

        public ApiConstants.ExecMode getMode() {
            return mode;
        }

        public ApiConstants.DataFormat getFormat() {
            return format;
        }

        public String[] getPermissions() {
            return permissions;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("instanceMethod", instanceMethod);
            json.put("mode", mode.ordinal());
            json.put("type", type.name().toLowerCase(Locale.ROOT));
            json.put("access", access.name().toLowerCase(Locale.ROOT));
            json.put("normalize", format.ordinal());
            json.put("multiple", resultCount.ordinal());
            if (alias != null && !alias.isEmpty()) {
                json.put("alias", alias);
            }
            if (subAttrs != null) {
                json.put("subAttrs", new JSONArray(subAttrs));
            }
            return json;
        }
    }
}
