package org.brivirel.netloader;

import java.util.Map;

import org.brivirel.f.NetLoader;

/**
 * The platform's network loader (registered under "netloader") under its readable names. The
 * loader registered there is an org.brivirel.f.NetLoader: each member here is the NetLoader member it names
 * (the request parameters, the URL of the app information service, the request method, the load).
 */
@SuppressWarnings("unchecked")
public interface NetLoaderProvider {

    interface LoadCallback<T> {
        void onSuccess(LoadResult<T> loadResult);

        void onFailure(LoadResult<T> loadResult);
    }

    default Map<String, String> buildHeaders(Map<String, String> params) {
        return ((NetLoader<String>) this).buildRequestParams(params);
    }

    /** The URL of the app information service. */
    default String getUrl() {
        return ((NetLoader<String>) this).getServiceUrl();
    }

    default int getRequestType() {
        return ((NetLoader<String>) this).getRequestMethod();
    }

    default void load(String url, Map<String, String> headers, LoadCallback<String> callback, int requestType) {
        loadData(url, headers, callback, requestType);
    }

    default void loadData(String url, Map<String, String> params, final LoadCallback<String> callback,
            int requestType) {
        ((NetLoader<String>) this).load(url, params, new NetLoader.LoadListener<String>() {
            @Override
            public void onSuccess(org.brivirel.f.NetLoadResult<String> result) {
                callback.onSuccess(new LoadResult<>(result.getData(), result.getException()));
            }

            @Override
            public void onFailure(org.brivirel.f.NetLoadResult<String> result) {
                callback.onFailure(new LoadResult<>(result.getData(), result.getException()));
            }
        }, requestType);
    }
}
