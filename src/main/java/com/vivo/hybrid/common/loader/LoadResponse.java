package com.vivo.hybrid.common.loader;

/**
 * The answer of a request: the server code and the body (the "value" object of the answer).
 */
public class LoadResponse<T> {
    private final int code;
    private final T body;

    public LoadResponse(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "LoadResponse{code=" + code + ", body=" + body + '}';
    }
}
