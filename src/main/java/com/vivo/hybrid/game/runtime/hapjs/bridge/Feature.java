package com.vivo.hybrid.game.runtime.hapjs.bridge;

import com.vivo.hybrid.game.bridge.Extension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A feature's metadata: its name, the class that serves it, and the methods the script may call,
 * each with its invocation mode, type, access, normalization, alias and the permissions it needs.
 * toJSON gives the form the script's module registry reads.
 */
public class Feature {
    private static final String JSON_KEY_NAME = "name";
    private static final String JSON_KEY_METHODS = "methods";
    private static final String JSON_KEY_MODE = "mode";
    private static final String JSON_KEY_TYPE = "type";
    private static final String JSON_KEY_ACCESS = "access";
    private static final String JSON_KEY_NORMALIZE = "normalize";
    private static final String JSON_KEY_ALIAS = "alias";

    private final String mName;
    private final String mModule;
    private final Map<String, Method> mMethods = new LinkedHashMap<>();

    public Feature(String name, String module) {
        mName = name;
        mModule = module;
    }

    public String getName() {
        return mName;
    }

    /** The fully qualified name of the class that serves this feature. */
    public String getModule() {
        return mModule;
    }

    public void addMethod(String name, Extension.Mode mode, Extension.Type type,
            Extension.Access access, Extension.Normalize normalize, String alias,
            String[] permissions) {
        mMethods.put(name, new Method(name, mode, type, access, normalize, alias, permissions));
    }

    public Method getMethod(String name) {
        return mMethods.get(name);
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_NAME, mName);
        JSONArray methods = new JSONArray();
        for (Method method : mMethods.values()) {
            methods.put(method.toJSON());
        }
        json.put(JSON_KEY_METHODS, methods);
        return json;
    }

    public static class Method {
        private final String mName;
        private final Extension.Mode mMode;
        private final Extension.Type mType;
        private final Extension.Access mAccess;
        private final Extension.Normalize mNormalize;
        private final String mAlias;
        private final String[] mPermissions;

        Method(String name, Extension.Mode mode, Extension.Type type, Extension.Access access,
                Extension.Normalize normalize, String alias, String[] permissions) {
            mName = name;
            mMode = mode;
            mType = type;
            mAccess = access;
            mNormalize = normalize;
            mAlias = alias;
            mPermissions = permissions;
        }

        public Extension.Mode getMode() {
            return mMode;
        }

        public String[] getPermissions() {
            return mPermissions;
        }

        JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();
            json.put(JSON_KEY_NAME, mName);
            json.put(JSON_KEY_MODE, mMode.ordinal());
            json.put(JSON_KEY_TYPE, mType.ordinal());
            json.put(JSON_KEY_ACCESS, mAccess.ordinal());
            json.put(JSON_KEY_NORMALIZE, mNormalize.ordinal());
            if (mAlias != null && !mAlias.isEmpty()) {
                json.put(JSON_KEY_ALIAS, mAlias);
            }
            return json;
        }
    }
}
