package com.vivo.hybrid.common.data;

import android.content.Context;

import com.vivo.hybrid.common.WorkerExecutor;
import com.vivo.hybrid.log.Logger;

/**
 * A NetDataLoader whose callbacks run on the worker thread rather than the main thread, so that a
 * callback may write the database or files.
 */
public class WorkNetDataLoader<T> extends NetDataLoader<T> {

    public WorkNetDataLoader(Context context) {
        super(context);
    }

    /**
     * Code 0 goes to onSuccess and every other code to onFailure, on the worker thread.
     */
    @Override
    protected LoadResult<T> notifyResult(String url, String finalUrl, LoadCallback<T> callback, LoadResult<T> loadResult) {
        final int code = loadResult.getCode();
        Logger.info("WorkNetDataLoader", "onResult, resultCode = " + code + ", url = " + (Logger.isSecureMode() ? finalUrl : url));
        if (callback != null) {
            WorkerExecutor.post(() -> {
                if (code != 0) {
                    callback.onFailure(loadResult);
                } else {
                    callback.onSuccess(loadResult);
                }
            });
        }
        return loadResult;
    }
}
