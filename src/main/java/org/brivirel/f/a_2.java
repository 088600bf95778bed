package org.brivirel.f;

/**
 * The outcome of one load through the "netloader" provider: the result code (0 on success), the
 * body read, and the exception on failure.
 */
public class a_2<T> {
    private int code;
    private String data;
    private Exception exception;

    public int a() {
        return code;
    }

    public void a(int code) {
        this.code = code;
    }

    public void a(String data) {
        this.data = data;
    }

    public void a(Exception exception) {
        this.exception = exception;
    }

    public Exception b() {
        return exception;
    }

    public String c() {
        return data;
    }
}
