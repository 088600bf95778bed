package com.vivo.mobilead.unified.base;

/**
 * The error the unified ads (box, exit pop-up, native express, splash ...) hand to their
 * listeners: a code and a message.
 */
public class VivoAdError {

    private int code;
    private String msg;

    public VivoAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "VivoAdError{code=" + code + ", msg='" + msg + "'}";
    }
}
