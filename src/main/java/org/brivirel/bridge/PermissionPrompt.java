package org.brivirel.bridge;

import android.util.Log;

/**
 * The prompt modes of the platform's permission requests (Mode) and the answer of a request that an
 * exception ended (a).
 */
public class PermissionPrompt {
    private static final String TAG = "a_2";

    /** When the user is asked: while the permission was never accepted (FIRST_TIME), or on every request. */
    public enum Mode {
        FIRST_TIME,
        EVERY_TIME
    }

    /** The answer to request when e ended it: a generic error naming the exception. */
    public static Response errorResponse(Request request, Exception e) {
        Log.e(TAG, "Fail to invoke: " + (request == null ? null : request.action()), e);
        return new Response(Response2.CODE_GENERIC_ERROR,
                e == null ? "unknown error" : e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
