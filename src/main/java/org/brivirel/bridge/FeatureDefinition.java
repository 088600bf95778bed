package org.brivirel.bridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One feature of a registry: its name, the class that implements it, and the methods pages may
 * call on it. Methods are added with addMethod; finish() closes the definition, after which the
 * method table no longer changes.
 */
public class FeatureDefinition {

    private final String name;
    private final String className;
    private Map<String, Method> methods = new LinkedHashMap<>();
    private boolean finished;

    public FeatureDefinition(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public void addMethod(String methodName, boolean instanceMethod, ApiTypes.ExecutionMode mode,
                          ApiTypes.InvokeType type, ApiTypes.PermissionAccess access,
                          ApiTypes.DataFormat format, ApiTypes.CallbackCount count, String alias,
                          String[] permissions, String[] markers) {
        if (finished) {
            throw new IllegalStateException("feature " + name + " is finished");
        }
        methods.put(methodName, new Method(methodName, instanceMethod, mode, type, access, format,
                count, alias, permissions, markers));
    }

    public void finish() {
        methods = Collections.unmodifiableMap(methods);
        finished = true;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    /** The names a page calls the feature by: its own and its actions' (the APIs it serves). */
    public String[] getNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        names.add(name);
        names.addAll(methods.keySet());
        return names.toArray(new String[0]);
    }

    public String[] getActions() {
        return methods.keySet().toArray(new String[0]);
    }

    public Method getMethod(String methodName) {
        return methods.get(methodName);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        JSONArray array = new JSONArray();
        for (Method method : methods.values()) {
            array.put(method.toJson());
        }
        json.put("methods", array);
        return json;
    }

    public static class Method {
        public final String name;
        public final boolean instanceMethod;
        public final ApiTypes.ExecutionMode mode;
        public final ApiTypes.InvokeType type;
        public final ApiTypes.PermissionAccess access;
        public final ApiTypes.DataFormat format;
        public final ApiTypes.CallbackCount count;
        public final String alias;
        public final String[] permissions;
        public final String[] markers;

        Method(String name, boolean instanceMethod, ApiTypes.ExecutionMode mode,
               ApiTypes.InvokeType type, ApiTypes.PermissionAccess access,
               ApiTypes.DataFormat format, ApiTypes.CallbackCount count, String alias,
               String[] permissions, String[] markers) {
            this.name = name;
            this.instanceMethod = instanceMethod;
            this.mode = mode;
            this.type = type;
            this.access = access;
            this.format = format;
            this.count = count;
            this.alias = alias;
            this.permissions = permissions;
            this.markers = markers;
        }

        JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("name", name);
            json.put("mode", mode.ordinal());
            json.put("type", type.name().toLowerCase());
            json.put("access", access.name().toLowerCase());
            json.put("normalize", format == ApiTypes.DataFormat.JSON ? 1 : 0);
            json.put("multiple", count == ApiTypes.CallbackCount.MULTI ? 1 : 0);
            if (alias != null && !alias.isEmpty()) {
                json.put("alias", alias);
            }
            if (instanceMethod) {
                json.put("instanceMethod", true);
            }
            return json;
        }
    }
}
