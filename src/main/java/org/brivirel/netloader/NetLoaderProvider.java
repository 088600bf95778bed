package org.brivirel.netloader;

import java.util.Map;

import org.brivirel.f.b_2;

/**
 * The platform's network loader (registered under "netloader") under its readable names. The
 * loader registered there is an org.brivirel.f.b_2: each member here is the b_2 member it names
 * (the request parameters, the URL of the app information service, the request method, the load).
 */
@SuppressWarnings("unchecked")
public interface NetLoaderProvider {

    interface LoadCallback<T> {
        void onSuccess(LoadResult<T> loadResult);

        void onFailure(LoadResult<T> loadResult);
    }

    default Map<String, String> buildHeaders(Map<String, String> params) {
        return ((b_2<String>) this).a(params);
    }

    /** The URL of the app information service. */
    default String getUrl() {
        return ((b_2<String>) this).a();
    }

    default int getRequestType() {
        return ((b_2<String>) this).b();
    }

    default void load(String url, Map<String, String> headers, LoadCallback<String> callback, int requestType) {
        loadData(url, headers, callback, requestType);
    }

    default void loadData(String url, Map<String, String> params, final LoadCallback<String> callback,
            int requestType) {
        ((b_2<String>) this).a(url, params, new b_2.a_2<String>() {
            @Override
            public void a(org.brivirel.f.a_2<String> result) {
                callback.onSuccess(new LoadResult<>(result.c(), result.b()));
            }

            @Override
            public void b(org.brivirel.f.a_2<String> result) {
                callback.onFailure(new LoadResult<>(result.c(), result.b()));
            }
        }, requestType);
    }
}
