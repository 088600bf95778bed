/*
 * Answers "canIUse" bridge queries by splitting a dotted query and checking it against either a
 * widget schema or a feature schema. invokeInner sends names known to ComponentRegistry to
 * canIUseWidget and all other names to canIUseFeature. Both paths build a schema by reflection on
 * its first lookup and cache it in a per-instance concurrent map, so repeated queries skip class
 * loading. On its first cache miss, the feature path also builds an index from feature name to
 * class name out of WebFeatureManager.
 */
package org.brivirel.webviewfeature.caniuse;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.FeatureDefinition;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.brivirel.webviewapp.bridge.WebFeatureManager;
import org.brivirel.webviewapp.component.ComponentRegistry;
import org.brivirel.webviewapp.component.WidgetComponentSchema;
import org.brivirel.webviewapp.extentions.Extension2;
import org.brivirel.webviewapp.extentions.Extensions;

@Extensions(value = @Extension2(name = "canIUse"))
public class CanIUse extends WebFeatureExtension {
    private static final String TAG = "CanIUse";
    /**
     * Keyed by API name. A single miss loads a class and caches every schema that class declares,
     * not only the one asked for.
     */
    private Map<String, FeatureApiSchema> featureSchemas = new ConcurrentHashMap();
    private Map<String, WidgetComponentSchema> widgetSchemas = new ConcurrentHashMap();
    /**
     * Built on the first feature cache miss and never refreshed, so it reflects
     * WebFeatureManager's feature map at that moment.
     */
    private Map<String, String> featureClassNames;

    @Override
    public String getFeatureName() {
        return "system.caniuse";
    }

    @Override
    protected Response2 invokeInner(Request2 request) throws Exception {
        String action = request.getAction();
        Log.d(TAG, "invokeInner " + action);
        if ("canIUse".equals(action)) {
            // The parameter has the form name[.method[.param[.option]]]
            String param = request.getJSONParams().optString("0", "");
            if (TextUtils.isEmpty(param)) {
                Log.d(TAG, "param is empty.");
                return new Response2(false);
            }
            // Leading and trailing dots are refused because split keeps a leading empty element
            // and drops trailing ones: ".a" would give ["", "a"], and "a.b." would be judged as
            // "a.b".
            if (!param.startsWith(".") && !param.endsWith(".")) {
                String[] params = param.split("\\.");
                // The component registry is checked first, so a name registered as a component is
                // never looked up as a feature, even if a feature uses the same name.
                if (ComponentRegistry.exists(params[0])) {
                    boolean canUse = this.canIUseWidget(params);
                    return new Response2(canUse);
                } else {
                    boolean canUse = this.canIUseFeature(params);
                    return new Response2(canUse);
                }
            } else {
                Log.d(TAG, "param start or end with '.' ");
                return new Response2(false);
            }
        } else {
            Log.e(TAG, "no such action");
            return Response2.NO_ACTION;
        }
    }

    /**
     * Accepts one to four parts, and missing trailing parts become "". FeatureApiSchema.canIUse
     * answers true at the first empty part, so a bare "a" is true whenever a schema for "a"
     * exists.
     */
    private boolean canIUseFeature(String[] params) {
        Log.d(TAG, "canIUseFeature");
        if (params.length != 0 && params.length <= 4) {
            String apiName = params[0];
            String method = params.length > 1 ? params[1] : "";
            String api = params.length > 2 ? params[2] : "";
            String options = params.length > 3 ? params[3] : "";
            FeatureApiSchema schema = this.featureSchemas.get(apiName);
            if (schema == null) {
                Log.d(TAG, "find no schema " + apiName);
                if (this.featureClassNames == null) {
                    Log.d(TAG, "generateFeatureClassMap");
                    this.featureClassNames = this.buildFeatureClassMap();
                }

                String className = this.featureClassNames.get(apiName);
                if (TextUtils.isEmpty(className)) {
                    Log.d(TAG, "canIUseFeature false : no such className");
                    return false;
                }

                try {
                    Class clazz = Class.forName(className);
                    if (clazz != null) {
                        // putAll stores every API the class declares, so a class whose annotation
                        // names several APIs satisfies later lookups for all of them.
                        Map<String, FeatureApiSchema> schemas = FeatureApiSchema.generateSchemas(clazz);
                        this.featureSchemas.putAll(schemas);
                        schema = schemas.get(apiName);
                        if (schema == null) {
                            Log.e(TAG, "no such schema " + apiName);
                            return false;
                        }
                    } else {
                        Log.e(TAG, "Can I Use Widget fail : no such clazz. " + apiName);
                    }
                } catch (ClassNotFoundException exception) {
                    Log.e(TAG, "Can I Use API fail " + apiName + " : " + exception.getMessage());
                }
            }

            return FeatureApiSchema.canIUse(schema, apiName, method, api, options);
        } else {
            Log.d(TAG, "canIUseFeature params is null or length is not in range.");
            return false;
        }
    }

    /**
     * Follows the same flow for widgets, with at most three parts: widget.funcName.api. If
     * ComponentRegistry has no class for the name, schema stays null and is passed as is to
     * WidgetComponentSchema.canIUse.
     */
    private boolean canIUseWidget(String[] params) {
        Log.d(TAG, "canIUseWidget");
        if (params != null && params.length != 0 && params.length <= 3) {
            String widget = params[0];
            String funcName = params.length > 1 ? params[1] : "";
            String api = params.length > 2 ? params[2] : "";
            WidgetComponentSchema schema = this.widgetSchemas.get(widget);
            if (schema == null) {
                Class clazz = ComponentRegistry.getComponentClass(widget);
                if (clazz != null) {
                    schema = WidgetComponentSchema.generate(clazz);
                    if (schema == null) {
                        Log.e(TAG, "no such WidgetSchema");
                        return false;
                    }

                    // Only a non-null schema is cached, so a widget whose class is missing is
                    // looked up again on every query.
                    this.widgetSchemas.put(widget, schema);
                } else {
                    Log.e(TAG, "Can I Use Widget fail " + widget + " : no such Widget.");
                }
            }

            return WidgetComponentSchema.canIUse(schema, widget, funcName, api);
        } else {
            Log.d(TAG, "canIUseWidget params is null or length is not in range.");
            return false;
        }
    }

    /**
     * Inverts the feature map so that each name a FeatureDefinition lists maps to that
     * definition's class name. If two definitions list the same name, the one iterated last wins.
     */
    private Map<String, String> buildFeatureClassMap() {
        Map<String, String> ffMap = new ConcurrentHashMap();
        Map<String, FeatureDefinition> featureManagerClasses = WebFeatureManager.getInstance().getFeatureMap();

        for (String key : featureManagerClasses.keySet()) {
            FeatureDefinition definition = featureManagerClasses.get(key);
            String className = definition.getClassName();
            String[] featureNames = definition.getNames();

            for (int i = 0; i < featureNames.length; ++i) {
                ffMap.put(featureNames[i], className);
            }
        }

        return ffMap;
    }
}
