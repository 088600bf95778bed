/*
 * NetDataLoader variant that sends the caller's parameters exactly as given and lets each async
 * caller choose whether the request is retried.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;

import java.util.Map;

public class FlaggedNetDataLoader<T> extends NetDataLoader<T> {

    public FlaggedNetDataLoader(Context context) {
        super(context);
    }

    /**
     * Tags the request so interceptWithRetry makes up to three attempts on IOException.
     */
    public void fetchAsyncWithRetry(String url, Map<String, String> params, JsonResultParser<T> jsonParser, LoadCallback<T> callback, int ciphertextModeFlag) {
        super.enqueueRequest(url, params, jsonParser, callback, ciphertextModeFlag, true);
    }

    @Override
    public void fetchAsync(String url, Map<String, String> params, JsonResultParser<T> jsonParser, LoadCallback<T> callback, int ciphertextModeFlag) {
        // No parameters are added and no isInternetAllowed check runs here; the request is never
        // tagged, so interceptWithRetry makes one attempt.
        super.enqueueRequest(url, params, jsonParser, callback, ciphertextModeFlag, false);
    }

    @Override
    public LoadResult<T> fetchSync(String url, Map<String, String> params, JsonResultParser<T> jsonParser) {
        // Same on the synchronous path: only the caller's params, untagged, on the calling thread.
        return super.executeRequest(url, params, jsonParser, false);
    }
}
