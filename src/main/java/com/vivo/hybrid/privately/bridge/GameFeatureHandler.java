/*
 * Passes game-feature bridge requests to the provider registered under "gamefeature" in the
 * default ProviderManager, and that provider answers the request itself.
 */
package com.vivo.hybrid.privately.bridge;

import org.brivirel.bridge.ActionRequest;
import org.brivirel.runtime.ProviderManager;
import org.json.JSONException;

public class GameFeatureHandler {
    public static void dispatchGameFeature(ActionRequest req) throws JSONException {
        GameFeatureProvider provider =
                (GameFeatureProvider) ProviderManager.getDefault().getProvider("gamefeature");
        provider.handle(req);
    }

    public interface GameFeatureProvider {
        void handle(ActionRequest req) throws JSONException;
    }
}
