/*
 * Base for loaders whose subclasses make the actual request. load, loadWithRetry and loadSync each
 * give the parser the application context before delegating to fetchAsync or fetchSync, so a
 * parser's mContext is already set when a subclass uses it.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;

import com.vivo.hybrid.common.util.ProcessUtils2;

import java.util.Map;

public abstract class DataLoader2<T> {
    protected Context context;

    public DataLoader2(Context context) {
        // Keeping the application context avoids holding an Activity beyond its lifetime; a null
        // context throws here.
        this.context = context.getApplicationContext();
    }

    public void load(String url, Map<String, String> params, JsonResultParser<T> parser, LoadCallback<T> loadCallback) {
        // A first attempt starts with a retry count of 0.
        loadWithRetry(url, params, parser, loadCallback, 0);
    }

    public void loadWithRetry(String url, Map<String, String> params, JsonResultParser<T> parser, LoadCallback<T> loadCallback, int retryCount) {
        attachContext(parser);
        fetchAsync(url, params, parser, loadCallback, retryCount);
    }

    public LoadResult<T> loadSync(String url, Map<String, String> params, JsonResultParser<T> parser) {
        // Blocking requests are refused on the main thread with a RuntimeException before any work
        // begins.
        if (ProcessUtils2.isMainThread()) {
            throw new RuntimeException("DataLoader loadSync can not be exec in ui thread!");
        }
        attachContext(parser);
        return fetchSync(url, params, parser);
    }

    //由子类实现，用来发起请求
    public abstract void fetchAsync(String url, Map<String, String> params, JsonResultParser<T> parser, LoadCallback<T> loadCallback, int retryCount);

    public abstract LoadResult<T> fetchSync(String url, Map<String, String> params, JsonResultParser<T> parser);

    private void attachContext(JsonResultParser<T> parser) {
        if (parser != null) {
            parser.setContext(context);
        }
    }

    public interface LoadCallback<T> {

        void onSuccess(LoadResult<T> result);

        void onFailure(LoadResult<T> result);
    }
}
