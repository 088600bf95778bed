/*
 * Checked exception that carries a numeric code and a message; NetClientLoader passes both
 * unchanged to the task's fail.
 */
package com.vivo.hybrid.game.net.error;

public class ApiException extends Exception {
    private int code;
    private String message;

    public ApiException(int code, String msg) {
        super("code: " + code + "  msg: " + msg);
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }
}
