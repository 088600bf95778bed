package org.brivirel.vcard.bridge;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The declaration of one feature, module or extension: its public name, the class that implements
 * it and its members. Members are added, then the spec is sealed and takes no more.
 */
public class FeatureSpec {
    private final String name;
    private final String module;
    private Map<String, Method> methods = new LinkedHashMap<>();
    private boolean sealed;

    public FeatureSpec(String name, String module) {
        this.name = name;
        this.module = module;
    }

    public String getName() {
        return name;
    }

    /**
     * The name of the implementing class.
     */
    public String getModule() {
        return module;
    }

    public void addMethod(String name, boolean instanceMethod, FeatureTraits.CallMode mode,
            FeatureTraits.MemberKind kind, FeatureTraits.AccessMode access,
            FeatureTraits.DataFormat format, String alias, String[] permissions) {
        if (sealed) {
            throw new IllegalStateException("Feature " + this.name + " is sealed");
        }
        methods.put(name, new Method(name, instanceMethod, mode, kind, access, format, alias,
                permissions));
    }

    public void seal() {
        methods = Collections.unmodifiableMap(methods);
        sealed = true;
    }

    public boolean hasAction(String action) {
        return methods.containsKey(action);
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
        private final FeatureTraits.CallMode mode;
        private final FeatureTraits.MemberKind kind;
        private final FeatureTraits.AccessMode access;
        private final FeatureTraits.DataFormat format;
        private final String alias;
        private final String[] permissions;

        Method(String name, boolean instanceMethod, FeatureTraits.CallMode mode,
                FeatureTraits.MemberKind kind, FeatureTraits.AccessMode access,
                FeatureTraits.DataFormat format, String alias, String[] permissions) {
            this.name = name;
            this.instanceMethod = instanceMethod;
            this.mode = mode;
            this.kind = kind;
            this.access = access;
            this.format = format;
            this.alias = alias;
            this.permissions = permissions;
        }

        public FeatureTraits.CallMode getMode() {
            return mode;
        }

        public FeatureTraits.DataFormat getFormat() {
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
            json.put("type", kind.name().toLowerCase(java.util.Locale.ROOT));
            json.put("access", access.name().toLowerCase(java.util.Locale.ROOT));
            json.put("normalize", format.ordinal());
            if (alias != null && !alias.isEmpty()) {
                json.put("alias", alias);
            }
            return json;
        }
    }
}
