package com.vivo.hybrid.main;

import com.vivo.hybrid.common.loader.LoadCallback;
import com.vivo.hybrid.common.loader.LoadResponse;

/**
 * The callback of a channel the caller does not listen to (the cache of a server-only load).
 */
public class EmptyCallback implements LoadCallback.Callback<String> {
    @Override
    public void onSuccess(LoadResponse<String> response) {
    }

    @Override
    public void onFailure(LoadResponse<String> response) {
    }
}
