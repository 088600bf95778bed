package org.dornetor.bridge2;

import java.util.Map;

/**
 * Implement this interface to handle client requests.
 */
public interface ApiHandler<T> {
    /**
     * Name of this handler
     */
    String getName();

    /**
     * Version of this API.
     */
    int getVersion();

    /**
     * Transform params, e.g. key names and/or values.
     *
     * @param inParams Input parameters.
     * @return The transformed parameters
     */
    Map<String, String> transformParams(Map<String, String> inParams);

    /**
     * Receives a request for an API invocation.
     *
     * @param actionName Action to perform
     * @param params     Values for the API's parameters
     * @param callback   Callback to return the result
     * @param callId     Id of the call
     */
    void invoke(String actionName, Map<String, String> params,
                Callback2<T> callback, int callId);

    /**
     * Callback for an {@link #invoke} call.
     */
    public interface Callback2<T> {
    }
}
