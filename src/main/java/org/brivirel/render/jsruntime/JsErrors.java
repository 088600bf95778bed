package org.brivirel.render.jsruntime;

/** Errors of the script runtime. */
public class JsErrors {
    /** What the message of an error thrown inside the app's own onError handler carries. */
    public static final String ON_ERROR = "onError";

    public static boolean isFromOnError(String message) {
        return message != null && message.contains(ON_ERROR);
    }
}
