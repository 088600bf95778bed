package org.brivirel.vcard.component;

import org.json.JSONArray;
import org.json.JSONException;

import org.brivirel.card.sdk.utils.CardLogger;
import org.brivirel.vcard.bridge.MetaDataSet;
import org.brivirel.vcard.bridge.Widget;
import org.brivirel.vcard.ipc.CardV8Service;

/**
 * Tells a card's script runtime the widgets its templates may use ("registerComponents").
 */
public class ComponentManager {
    private static final String TAG = "ComponentManager";

    public static void register(String instanceId, CardV8Service service) {
        JSONArray widgets = new JSONArray();
        for (Widget widget : MetaDataSet.getInstance().getWidgets()) {
            try {
                widgets.put(widget.toJson());
            } catch (JSONException e) {
                CardLogger.error(TAG, "widget not registered", e);
            }
        }
        try {
            service.executeV8Function(instanceId, "registerComponents", widgets.toString());
        } catch (Exception e) {
            CardLogger.error(TAG, "registerComponents failed", e);
        }
    }
}
