package com.vivo.hybrid.common.loader;

import java.util.Map;

/**
 * Loads a request with the given parameters. cacheMode 0 asks the server only, and the cache
 * callback is then never called.
 */
public interface LoadCallback<T> {

    void load(HttpMethod method, Map<String, String> params, Callback<T> cacheCallback,
              Callback<T> callback, int cacheMode);

    interface Callback<T> {
        void onSuccess(LoadResponse<T> response);

        void onFailure(LoadResponse<T> response);
    }
}
