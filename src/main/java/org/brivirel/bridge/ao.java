package org.brivirel.bridge;

/**
 * Response2 under the name the feature classes of the first package family use: a is success,
 * b cancel, c the generic error, d a busy request, f an unknown action.
 */
public class ao extends Response2 {

    public static final ao a = new ao(CODE_SUCCESS, "success");
    public static final ao b = new ao(CODE_CANCEL, "cancel");
    public static final ao c = new ao(CODE_GENERIC_ERROR, "generic error");
    public static final ao d = new ao(CODE_BUSY, "last request not finished");
    public static final ao f = new ao(CODE_FEATURE_ERROR, "no such action");

    public ao(Object content) {
        super(content);
    }

    public ao(int code, Object content) {
        super(code, content);
    }
}
