package org.dornetor.vivo.privately.handlers;

import org.json.JSONException;
import org.dornetor.bridge.ApiRequest;
import org.brivirel.runtime.ProviderManager;

/**
 * Quick app gameFeature api
 */
public class GameFeatureHandler {
    /**
     * interface of GameFeatureProvider
     */
    public interface GameFeatureProvider {
        /**
         * process ApiRequest
         *
         * @param request api request
         * @throws JSONException
         */
        void handle(ApiRequest request) throws JSONException;
    }

    /**
     * game feature handle method
     *
     * @param request api request
     * @throws JSONException
     */
    public static void handleGameFeature(ApiRequest request) throws JSONException {
        // Delegates the whole request, including its callback, to the provider registered as
        // "gamefeature".
        GameFeatureProvider provider = (GameFeatureProvider) ProviderManager.getDefault()
            .getProvider("gamefeature");
        provider.handle(request);
    }
}
