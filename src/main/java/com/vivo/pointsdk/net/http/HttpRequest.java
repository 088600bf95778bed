package com.vivo.pointsdk.net.http;

import java.util.Map;

/**
 * Sends one request to the points server: the params are posted as a form, the JSON answer is
 * turned into a bean by the parser, and the callback hears the result on the main thread.
 */
public interface HttpRequest {

    /**
     * @param retryCount times the request is sent again when no answer comes
     */
    void send(String url, Map<String, String> params, JsonParser parser, RequestCallback callback,
              int retryCount);

    /**
     * @param retryCount times the request is sent again when no answer comes
     * @param timeoutMillis connect and read timeout of each attempt
     */
    void request(String url, Map<String, String> params, JsonParser parser, RequestCallback callback,
                 int retryCount, int timeoutMillis);

    interface RequestCallback<T> {
        /**
         * The server answered code 0; the body is the parsed bean.
         */
        void onSuccess(HttpResponse<T> response);

        /**
         * No answer (code -1), an answer that could not be read (code -2), or the server's
         * non-zero code.
         */
        void onFailure(HttpResponse<T> response);
    }
}
