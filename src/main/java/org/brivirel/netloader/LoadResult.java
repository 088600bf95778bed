package org.brivirel.netloader;

/**
 * The outcome of one request made through the "netloader" provider: the data on success, the
 * exception on failure.
 */
public class LoadResult<T> {
    private T data;
    private Exception exception;

    public LoadResult(T data, Exception exception) {
        this.data = data;
        this.exception = exception;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
