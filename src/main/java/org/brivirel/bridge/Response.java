package org.brivirel.bridge;

/**
 * Response2 under the name of the ad and service features; it is an ActionResponse, so it answers through the
 * same callbacks. SUCCESS is success, ERROR the generic error, NO_ACTION an unknown action.
 */
public class Response extends ActionResponse {

    public static final Response SUCCESS = new Response(CODE_SUCCESS, "success");
    public static final Response ERROR = new Response(CODE_GENERIC_ERROR, "generic error");
    public static final Response NO_ACTION = new Response(CODE_FEATURE_ERROR, "no such action");

    public Response(Object content) {
        super(content);
    }

    public Response(int code, Object content) {
        super(code, content);
    }
}
