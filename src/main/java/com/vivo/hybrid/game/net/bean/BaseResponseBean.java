package com.vivo.hybrid.game.net.bean;

/**
 * The envelope of a game server answer, parsed by fastjson: the status code (0 is success), the
 * message, and the data payload, which callers turn into their own bean.
 */
public class BaseResponseBean {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
