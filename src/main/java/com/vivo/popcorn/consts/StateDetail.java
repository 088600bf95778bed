package com.vivo.popcorn.consts;

/**
 * The state a cache request ended in: a code (1000 fine, 1001 a local read or write failure,
 * 3000 + HTTP status for a refused request) and the error behind it, if any.
 */
public class StateDetail implements Cloneable {
    private final int code;
    private final Throwable error;

    public StateDetail(int code) {
        this(code, null);
    }

    public StateDetail(int code, Throwable error) {
        this.code = code;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public Throwable getError() {
        return error;
    }

    @Override
    public StateDetail clone() {
        return new StateDetail(code, error);
    }

    @Override
    public String toString() {
        return "StateDetail{code=" + code + (error != null ? ", error=" + error.getMessage() : "") + '}';
    }
}
