package org.brivirel.bridge;

import android.util.Log;

/** What every extension a page may call shares: how a failure becomes a response. */
public abstract class AbstractExtension {

    private static final String TAG = "AbstractExtension";

    /** The generic error response for a failure of the request's action, with its message. */
    public static Response2 getExceptionResponse(Request2 request, Exception e) {
        return getExceptionResponse(request == null ? null : request.getAction(), e);
    }

    public static Response2 getExceptionResponse(String action, Exception e) {
        Log.e(TAG, "Fail to invoke: " + action, e);
        return new Response2(Response2.CODE_GENERIC_ERROR,
                e == null ? "unknown error" : e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
