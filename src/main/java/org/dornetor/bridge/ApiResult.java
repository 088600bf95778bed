package org.dornetor.bridge;

import org.brivirel.bridge.Response;

/**
 * What a feature of this bridge answers to a request: a status code and its content. It is an
 * org.brivirel.bridge.Response, so it answers through the same callbacks; these are the answers the
 * features here name.
 */
public class ApiResult extends Response {

    public static final int CODE_SERIALIZE_ERROR = 209;
    public static final int CODE_IO_ERROR = 300;
    public static final int CODE_NO_APP_INFO = 1001;

    public static final ApiResult SUCCESS = new ApiResult(CODE_SUCCESS, "success");
    public static final ApiResult CANCEL = new ApiResult(CODE_CANCEL, "cancel");
    public static final ApiResult USER_CANCEL = new ApiResult(CODE_CANCEL, "user cancel");
    public static final ApiResult ABORTED = new ApiResult(CODE_CANCEL, "aborted");
    public static final ApiResult ERROR = new ApiResult(CODE_GENERIC_ERROR, "generic error");
    public static final ApiResult FAILURE = new ApiResult(CODE_GENERIC_ERROR, "failure");
    public static final ApiResult USER_DENIED = new ApiResult(CODE_USER_DENIED, "user denied");
    public static final ApiResult NO_ACTION = new ApiResult(CODE_FEATURE_ERROR, "no such action");
    public static final ApiResult NOT_SUPPORTED = new ApiResult(CODE_FEATURE_ERROR, "not supported");
    public static final ApiResult TOO_MANY_REQUESTS =
            new ApiResult(CODE_TOO_MANY_REQUEST, "too many requests");
    public static final ApiResult BUSY = new ApiResult(CODE_BUSY, "busy");
    public static final ApiResult REQUEST_NOT_FINISHED =
            new ApiResult(CODE_BUSY, "last request not finished");
    public static final ApiResult SERIALIZE_ERROR =
            new ApiResult(CODE_SERIALIZE_ERROR, "serialize error");
    public static final ApiResult NO_APP_INFO = new ApiResult(CODE_NO_APP_INFO, "no app info");

    public ApiResult(Object content) {
        super(content);
    }

    public ApiResult(int code, Object content) {
        super(code, content);
    }
}
