package org.brivirel.bridge;

/** Answers the features build for common cases: fromException, the answer to a request an exception ended. */
public class Responses {

    public static Response2 fromException(Request2 request, Exception e) {
        return AbstractExtension.getExceptionResponse(request, e);
    }
}
