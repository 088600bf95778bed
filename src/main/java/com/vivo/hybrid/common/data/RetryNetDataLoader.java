/*
 * NetDataLoader variant whose requests are all tagged, so interceptWithRetry gives each one up to
 * three attempts.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RetryNetDataLoader<T> extends NetDataLoader<T> {

    public RetryNetDataLoader(Context context) {
        super(context);
    }

    @Override
    public void fetchAsync(String url, Map<String, String> params, JsonResultParser<T> jsonParser, LoadCallback<T> callback, int ciphertextModeFlag) {
        // Skips the base class's isInternetAllowed check and goes straight to parameter filling
        // and a tagged enqueue.
        if (params == null) {
            params = new HashMap<>();
        }
        addRequestParams(context, url, params);
        super.enqueueRequest(url, params, jsonParser, callback, ciphertextModeFlag, true);
    }

    @Override
    public LoadResult<T> fetchSync(String url, Map<String, String> params, JsonResultParser<T> jsonParser) {
        if (params == null) {
            params = new HashMap<>();
        }
        addCommonParams(context, url, params);
        return super.executeRequest(url, params, jsonParser, true);
    }
}
