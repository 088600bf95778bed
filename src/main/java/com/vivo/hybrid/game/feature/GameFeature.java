/*
 * Adds a scope string to the bridge Feature and writes it into the feature's JSON form. Features
 * built without a scope get "GLOBAL".
 */
package com.vivo.hybrid.game.feature;

import com.vivo.hybrid.game.runtime.hapjs.bridge.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class GameFeature extends Feature {
    private static final String JSON_KEY_SCOPE = "scope";
    private String scope;

    public GameFeature(String name, String description) {
        super(name, description);
        this.scope = "GLOBAL";
    }

    public GameFeature(String name, String description, String scope) {
        super(name, description);
        this.scope = scope;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // The parent's JSON object is reused and the scope key is added to it.
        JSONObject jsonObject = super.toJSON();
        jsonObject.put(JSON_KEY_SCOPE, this.scope);
        return jsonObject;
    }
}
