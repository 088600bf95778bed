package com.vivo.pointsdk.net.http;

/**
 * The result of one request: the server's code (or -1 / -2 for local failures), its message, the
 * answer as received and the parsed body.
 */
public class HttpResponse<T> {
    private final int code;
    private final String msg;
    private final String rawData;
    private final T body;

    public HttpResponse(int code, String msg, String rawData, T body) {
        this.code = code;
        this.msg = msg;
        this.rawData = rawData;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getRawData() {
        return rawData;
    }

    public T getBody() {
        return body;
    }
}
