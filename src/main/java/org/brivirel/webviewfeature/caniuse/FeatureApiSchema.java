/*
 * Builds per-API capability schemas from the Extensions annotation on a feature class and answers
 * queries against them. generateSchemas turns each Extension2 entry into a FeatureApiSchema
 * through the Builder. canIUse then walks a query of api, method, param and option through three
 * filters in order: methodFilter checks the method category, paramsFilter checks the named
 * parameter, and optionsFilter checks the allowed value. Each filter runs only when its part of
 * the query is non-empty, and the first empty part ends the check with true.
 */
package org.brivirel.webviewfeature.caniuse;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;
import org.brivirel.webviewapp.extentions.Parameter;

/**
 * Holds four categories, queried by the names return, success, object and callback. Return and
 * object are maps from parameter to allowed values, while success and callback are plain name
 * lists.
 */
public class FeatureApiSchema {
    private static final String TAG = "FeatureAPISchema";
    private String apiName;
    private Map<String, List<String>> returnParams;
    private List<String> successParams;
    private List<String> callbackParams;
    private Map<String, List<String>> objectParams;

    private FeatureApiSchema(String apiName, Map<String, List<String>> returnParams, List<String> successParams, List<String> callbackParams, Map<String, List<String>> objectParams) {
        this.apiName = apiName;
        this.returnParams = returnParams;
        this.successParams = successParams;
        this.callbackParams = callbackParams;
        this.objectParams = objectParams;
    }

    private Map<String, List<String>> getReturnParams() {
        return this.returnParams;
    }

    private Map<String, List<String>> getObjectParams() {
        return this.objectParams;
    }

    private List<String> getSuccessParams() {
        return this.successParams;
    }

    private List<String> getCallbackParams() {
        return this.callbackParams;
    }

    /**
     * Returns a map from each Extension2 name to its schema. The map is empty, not null, when the
     * class is null or has no Extensions annotation, and an entry with a repeated name overwrites
     * the earlier one.
     */
    public static Map<String, FeatureApiSchema> generateSchemas(Class clazz) {
        Log.d(TAG, "generateSchemas");
        Map<String, FeatureApiSchema> featureSchemas = new ArrayMap();
        if (clazz != null) {
            Annotation annotation = clazz.getAnnotation(Extensions.class);
            if (annotation != null) {
                Log.d(TAG, "generateSchemas handle FeatureSchema annotation");
                Extension2[] extensions = ((Extensions) annotation).value();

                for (Extension2 extension : extensions) {
                    String api = extension.name();
                    // The success category is filled from the entry's permissions and the callback
                    // category from its scopes, so "success.x" asks whether x is among the
                    // permissions.
                    List<String> successParams = Arrays.asList(extension.permissions());
                    List<String> callbackParams = Arrays.asList(extension.scopes());
                    extension.parameters();
                    Parameter[] results = extension.results();
                    Map<String, List<String>> objectParams = null;
                    // An object map is made only when there are results. With none it stays null,
                    // and methodFilter then rejects "object".
                    if (results != null && results.length > 0) {
                        Log.d(TAG, "generateSchemas handle objectParams");
                        objectParams = new HashMap();

                        for (Parameter parameter : results) {
                            // Each result parameter name maps to its list of values, which
                            // optionsFilter later searches.
                            objectParams.put(parameter.name(), Arrays.asList(parameter.values()));
                        }
                    }

                    Log.d(TAG, "generateSchemas Schema api=" + api);
                    // Return params are always null here, so for any schema built by this method a
                    // "return" query fails in methodFilter.
                    FeatureApiSchema schema = (new Builder(api)).withReturnParams((Map) null).withSuccessParams(successParams).withCallbackParams(callbackParams).withObjectParams(objectParams).build();
                    featureSchemas.put(api, schema);
                }

                return featureSchemas;
            } else {
                Log.d(TAG, "generateSchemas no FeatureSchema annotation");
                return featureSchemas;
            }
        } else {
            Log.e(TAG, "generateSchemas find no clazz");
            return featureSchemas;
        }
    }

    /**
     * Accepts only the four category names, and only when that category holds at least one entry.
     * Any other method string, for example "foo", returns false.
     */
    private static boolean methodFilter(FeatureApiSchema schema, String method) {
        Log.d(TAG, "methodFilter method=" + method);
        switch (method) {
            case "return":
                if (schema.getReturnParams() == null || schema.getReturnParams().size() == 0) {
                    return false;
                }
                break;
            case "success":
                if (schema.getSuccessParams() == null || schema.getSuccessParams().size() == 0) {
                    return false;
                }
                break;
            case "object":
                if (schema.getObjectParams() == null || schema.getObjectParams().size() == 0) {
                    return false;
                }
                break;
            case "callback":
                if (schema.getCallbackParams() == null || schema.getCallbackParams().size() == 0) {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Checks the param against the chosen category: map keys for return and object, and list
     * membership for success and callback.
     */
    private static boolean paramsFilter(FeatureApiSchema schema, String method, String param) {
        Log.d(TAG, "paramsFilter method=" + method + " params=" + param);
        switch (method) {
            case "return":
                if (schema.getReturnParams() == null || !schema.getReturnParams().containsKey(param)) {
                    return false;
                }
                break;
            case "success":
                if (schema.getSuccessParams() == null || !schema.getSuccessParams().contains(param)) {
                    return false;
                }
                break;
            case "object":
                if (schema.getObjectParams() == null || !schema.getObjectParams().containsKey(param)) {
                    return false;
                }
                break;
            case "callback":
                if (schema.getCallbackParams() == null || !schema.getCallbackParams().contains(param)) {
                    return false;
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Options are checked only for return and object, because only their maps carry value lists;
     * any option on success or callback is false. A parameter mapped to a null list accepts every
     * option. Example: an object map {"mode": ["a","b"]} accepts option "a" for "mode" and rejects
     * "c".
     */
    private static boolean optionsFilter(FeatureApiSchema schema, String method, String param, String options) {
        Log.d(TAG, "optionsFilter");
        if (!"success".equals(method) && !"callback".equals(method)) {
            Map<String, List<String>> objParams = "return".equals(method) ? schema.getReturnParams() : schema.getObjectParams();
            if (objParams != null && objParams.containsKey(param)) {
                List<String> values = objParams.get(param);
                if (values == null || values.contains(options)) {
                    return true;
                } else {
                    Log.d(TAG, "optionsFilter : no such options.");
                    return false;
                }
            } else {
                Log.d(TAG, "optionsFilter : no such params.");
                return false;
            }
        } else {
            Log.d(TAG, "method is not object or return.");
            return false;
        }
    }

    /**
     * Trace for "x.object.mode.a" against the example map {"mode": ["a","b"]}: the api is
     * non-empty, methodFilter finds a non-empty object map, paramsFilter finds key "mode", and
     * optionsFilter finds "a" in the list, so the result is true. "x.object" alone stops after
     * methodFilter and returns true. A null schema or an empty api always gives false.
     */
    public static boolean canIUse(FeatureApiSchema schema, String api, String method, String param, String options) {
        Log.d(TAG, "canIUse api=" + api + " method=" + method + " param=" + param + " options=" + options);
        if (schema == null) {
            Log.e(TAG, "Schema can not be null.");
            return false;
        } else if (TextUtils.isEmpty(api)) {
            Log.e(TAG, "API name can not be empty.");
            return false;
        } else if (TextUtils.isEmpty(method)) {
            Log.d(TAG, "canIUse true : no method.");
            return true;
        } else if (!methodFilter(schema, method)) {
            Log.d(TAG, "canIUse false : no such method.");
            return false;
        } else if (TextUtils.isEmpty(param)) {
            Log.d(TAG, "canIUse true : no param.");
            return true;
        } else if (!paramsFilter(schema, method, param)) {
            Log.d(TAG, "canIUse false : no such param.");
            return false;
        } else if (TextUtils.isEmpty(options)) {
            Log.d(TAG, "canIUse true : no options.");
            return true;
        } else if (!optionsFilter(schema, method, param, options)) {
            Log.d(TAG, "canIUse false : no such options.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Collects the five fields. Any field left unset stays null and is passed to the constructor
     * as it is.
     */
    public static class Builder {
        private String apiName;
        private Map<String, List<String>> returnParams;
        private List<String> successParams;
        private List<String> callbackParams;
        private Map<String, List<String>> objectParams;

        public Builder(String apiName) {
            this.apiName = apiName;
        }

        public FeatureApiSchema.Builder withObjectParams(Map<String, List<String>> objectParams) {
            this.objectParams = objectParams;
            return this;
        }

        public FeatureApiSchema.Builder withReturnParams(Map<String, List<String>> returnParams) {
            this.returnParams = returnParams;
            return this;
        }

        public FeatureApiSchema.Builder withSuccessParams(List<String> successParams) {
            this.successParams = successParams;
            return this;
        }

        public FeatureApiSchema.Builder withCallbackParams(List<String> callbackParams) {
            this.callbackParams = callbackParams;
            return this;
        }

        public FeatureApiSchema build() {
            return new FeatureApiSchema(this.apiName, this.returnParams, this.successParams, this.callbackParams, this.objectParams);
        }
    }
}
