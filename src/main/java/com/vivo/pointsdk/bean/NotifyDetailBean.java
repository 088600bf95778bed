package com.vivo.pointsdk.bean;

/**
 * The answer to a notify detail query: the notify to show.
 */
public class NotifyDetailBean {
    private int code;
    private String msg;
    private SdkTaskNotify data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public SdkTaskNotify getData() {
        return data;
    }
}
