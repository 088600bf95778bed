package org.brivirel.netloader;

import java.util.Map;

/**
 * The platform's network loader (registered under "netloader"): it builds the platform's request
 * headers and loads a URL, answering through a LoadCallback.
 */
public interface NetLoaderProvider {

    interface LoadCallback<T> {
        void onSuccess(LoadResult<T> loadResult);

        void onFailure(LoadResult<T> loadResult);
    }

    Map<String, String> buildHeaders(Map<String, String> params);

    /** The URL of the app information service. */
    String getUrl();

    int getRequestType();

    void load(String url, Map<String, String> headers, LoadCallback<String> callback, int requestType);

    void loadData(String url, Map<String, String> params, LoadCallback<String> callback, int requestType);
}
