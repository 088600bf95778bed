/*
 * Resolves module names to card FeatureSpecs and publishes JSON descriptors that merge in quickapp
 * module definitions. Both come from ModuleTable, whose static setup runs once, on first use.
 * createModule gives each ModuleExtension the root view, page manager and model stored by
 * setEnvironment, so setEnvironment has to run before modules are created.
 */
package org.brivirel.vcard.render.jsruntime.module;

import java.util.HashMap;
import java.util.Map;

import org.brivirel.bridge.FeatureDefinition;
import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.BridgeExtension;
import org.brivirel.vcard.bridge.Dispatcher2;
import org.brivirel.vcard.bridge.FeatureSpec;
import org.brivirel.vcard.bridge.MetaDataSet;
import org.brivirel.vcard.model.AppInfoParser;
import org.brivirel.vcard.render.PageManager;
import org.brivirel.vcard.render.RootView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleBridge extends Dispatcher2 {
    private RootView rootView;
    private PageManager pageManager;
    private AppInfoParser model;

    /**
     * The first read triggers ModuleTable's one-time setup. After that, the same map instance is
     * returned on every call, and no code here changes it.
     */
    public static Map<String, FeatureSpec> getModules() {
        return ModuleBridge.ModuleTable.modules;
    }

    /**
     * If the quickapp-derived table has any entry, it is returned. If it is empty, a new array of
     * every card spec is built on each call and is never stored.
     */
    public static JSONArray getModuleDescriptors() {
        return ModuleBridge.ModuleTable.moduleDescriptors.length() == 0 ? buildDescriptors() : ModuleBridge.ModuleTable.moduleDescriptors;
    }

    public ModuleBridge(ClassLoader classLoader) {
        super(classLoader);
    }

    public void setEnvironment(RootView rootView, PageManager pageManager, AppInfoParser model) {
        this.rootView = rootView;
        this.pageManager = pageManager;
        this.model = model;
    }

    @Override
    protected FeatureSpec findModule(String name) {
        return getModules().get(name);
    }

    @Override
    protected BridgeExtension createModule(ClassLoader classLoader, FeatureSpec m) {
        // The module receives whatever setEnvironment last stored, so a module created before that
        // call gets nulls.
        BridgeExtension extension = super.createModule(classLoader, m);
        if (extension instanceof ModuleExtension) {
            ((ModuleExtension) extension).attach(this.rootView, this.pageManager, this.model);
        }

        return extension;
    }

    private static JSONArray buildDescriptors() {
        try {
            JSONArray moduleArray = new JSONArray();
            for (FeatureSpec m : getModules().values()) {
                moduleArray.put(m.toJson());
            }

            return moduleArray;
        } catch (JSONException e) {
            // Wrapping the JSONException lets callers of getModuleDescriptors skip checked
            // handling.
            throw new RuntimeException(e);
        }
    }

    // Card modules plus descriptors of quickapp modules, with quickapp actions the card module lacks appended
    private static class ModuleTable {
        static final Map<String, FeatureSpec> modules = new HashMap<>();
        static final JSONArray moduleDescriptors = new JSONArray();

        static {
            // Card specs go in first and are never replaced, so findModule always returns the card
            // FeatureSpec for a name that both sets define.
            modules.putAll(MetaDataSet.getInstance().getModules());

            try {
                Map<String, FeatureDefinition> featureMap = org.brivirel.bridge.MetaDataSet.getInstance().getFeatureMap();
                if (featureMap != null) {
                    for (Map.Entry<String, FeatureDefinition> entry : featureMap.entrySet()) {
                        String name = entry.getKey();
                        FeatureDefinition module = entry.getValue();
                        if (!modules.containsKey(name)) {
                            moduleDescriptors.put(module.toJson());
                        } else {
                            FeatureSpec featureSpec = modules.get(name);
                            String[] deltaActions = module.getActions();
                            // If there are no quickapp actions or the spec is null, nothing is
                            // added for this name, and the module has no entry in
                            // moduleDescriptors.
                            if (deltaActions != null && deltaActions.length > 0 && featureSpec != null) {
                                String specJson = featureSpec.toJson().toString();
                                // Parsing the serialized spec again gives a separate object, so
                                // appending methods never alters what featureSpec.toJson()
                                // returned.
                                JSONObject moduleJson = new JSONObject(specJson);
                                JSONArray methods = moduleJson.optJSONArray("methods");

                                for (String action : deltaActions) {
                                    // Example: the card spec has methods a and b, and the quickapp
                                    // actions are b and c. Only c is missing, so the list becomes
                                    // a, b, {"name":"c"}.
                                    if (!featureSpec.hasAction(action)) {
                                        JSONObject methodJson = new JSONObject();
                                        methodJson.put("name", action);
                                        methods.put(methodJson);
                                        moduleJson.put("methods", methods);
                                    }
                                }

                                moduleDescriptors.put(moduleJson);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the loop. Descriptors added so far are kept, and an empty
                // array makes getModuleDescriptors fall back to the card specs.
                CardLogger.error("ModuleBridge", "Parse quickapp module failed.", e);
            }

        }
    }

}
