package com.vivo.pointsdk.bean;

/**
 * The answer to a collect points request, with the text to show after collecting.
 */
public class ReceivePointsBean {
    private int code;
    private String msg;
    private ReceivePointsData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ReceivePointsData getData() {
        return data;
    }

    public static class ReceivePointsData {
        private String afterReceivePointContent;

        public String getAfterReceivePointContent() {
            return afterReceivePointContent;
        }
    }
}
