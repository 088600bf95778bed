package org.brivirel.vcard.bridge;

import org.json.JSONArray;
import org.json.JSONException;

import org.brivirel.card.sdk.utils.CardLogger;

/**
 * The modules (system.app, system.router ...) a card's script may require, as the script runtime
 * registers them.
 */
public class ModuleRegistry {

    /** The modules' declarations, a JSON array. */
    public static JSONArray getModules() {
        JSONArray modules = new JSONArray();
        for (FeatureSpec spec : MetaDataSet.getInstance().getModules().values()) {
            try {
                modules.put(spec.toJson());
            } catch (JSONException e) {
                CardLogger.error("ModuleRegistry", "module " + spec.getName() + " not registered", e);
            }
        }
        return modules;
    }
}
