package org.brivirel.f;

import java.util.Map;

/**
 * The platform's network loader (registered as "netloader"): the URL of the app information
 * service, the request parameters it builds, and the load itself, answered through LoadListener.
 */
public interface NetLoader<T> {

    /** The URL of the app information service. */
    String getServiceUrl();

    /** Builds the request parameters from the caller's ones. */
    Map<String, String> buildRequestParams(Map<String, String> params);

    /** Loads url with params; requestMethod 1 posts, any other value gets. */
    void load(String url, Map<String, String> params, LoadListener<T> callback, int requestMethod);

    /** The request method this loader uses when the caller gives none. */
    int getRequestMethod();

    /** Loads url with params by this loader's own request method. */
    default void load(String url, Map<String, String> params, LoadListener<T> callback) {
        load(url, params, callback, getRequestMethod());
    }

    /** Hears a load end: onSuccess() on success (result code 0), onFailure() on any other code. */
    public interface LoadListener<T> {
        void onSuccess(org.brivirel.f.NetLoadResult<T> loadResult);

        void onFailure(org.brivirel.f.NetLoadResult<T> loadResult);
    }
}
