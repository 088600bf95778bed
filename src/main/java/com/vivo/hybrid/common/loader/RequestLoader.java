package com.vivo.hybrid.common.loader;

import android.content.Context;

import com.vivo.hybrid.common.DistributionParser;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.common.data.DataLoader2;
import com.vivo.hybrid.common.data.LoadResult;
import com.vivo.hybrid.common.data.NetDataLoader;

import java.util.Map;

/**
 * Loads an app's distribution info (rpkPkg, rpkId, rpkVersion) from the download interface, as
 * the distribution provider does; the body is the "value" object of the answer. A POST goes as
 * the encrypted form, a GET with the parameters in the query. Callbacks run on the main thread.
 */
public class RequestLoader<T> implements LoadCallback<T> {
    private final NetDataLoader<T> loader;

    public RequestLoader(Context context) {
        loader = new NetDataLoader<>(context.getApplicationContext());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void load(HttpMethod method, Map<String, String> params, Callback<T> cacheCallback,
                     final Callback<T> callback, int cacheMode) {
        loader.fetchAsync(ApiUrls.downloadUrl, params, new DistributionParser(),
                new DataLoader2.LoadCallback<T>() {
                    @Override
                    public void onSuccess(LoadResult<T> result) {
                        callback.onSuccess(new LoadResponse<>(result.getCode(), result.getData()));
                    }

                    @Override
                    public void onFailure(LoadResult<T> result) {
                        callback.onFailure(new LoadResponse<>(result.getCode(), result.getData()));
                    }
                }, method == HttpMethod.POST ? 1 : 0);
    }
}
