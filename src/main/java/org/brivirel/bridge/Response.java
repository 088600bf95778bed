package org.brivirel.bridge;

/**
 * Response2 under the name of the ad and service features; it is an ActionResponse, so it answers through the
 * same callbacks. a is success, c the generic error, f an unknown action.
 */
public class Response extends ActionResponse {

    public static final Response a = new Response(CODE_SUCCESS, "success");
    public static final Response c = new Response(CODE_GENERIC_ERROR, "generic error");
    public static final Response f = new Response(CODE_FEATURE_ERROR, "no such action");
    public static final Response SUCCESS = a;
    public static final Response ERROR = c;

    public Response(Object content) {
        super(content);
    }

    public Response(int code, Object content) {
        super(code, content);
    }
}
