package org.brivirel.bridge;

/**
 * Response2 under the name the feature classes of the first package family use: SUCCESS,
 * CANCEL, ERROR the generic error, LAST_REQUEST_BUSY a busy request, NO_ACTION an unknown action.
 */
public class ActionResponse extends Response2 {

    public static final ActionResponse SUCCESS = new ActionResponse(CODE_SUCCESS, "success");
    public static final ActionResponse CANCEL = new ActionResponse(CODE_CANCEL, "cancel");
    public static final ActionResponse ERROR = new ActionResponse(CODE_GENERIC_ERROR, "generic error");
    public static final ActionResponse LAST_REQUEST_BUSY = new ActionResponse(CODE_BUSY, "last request not finished");
    public static final ActionResponse NO_ACTION = new ActionResponse(CODE_FEATURE_ERROR, "no such action");

    public ActionResponse(Object content) {
        super(content);
    }

    public ActionResponse(int code, Object content) {
        super(code, content);
    }
}
