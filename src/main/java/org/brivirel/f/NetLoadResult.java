package org.brivirel.f;

/**
 * The outcome of one load through the "netloader" provider: the result code (0 on success), the
 * body read, and the exception on failure.
 */
public class NetLoadResult<T> {
    private int code;
    private String data;
    private Exception exception;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }

    public String getData() {
        return data;
    }
}
