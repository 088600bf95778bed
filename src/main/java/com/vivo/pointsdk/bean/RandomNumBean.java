package com.vivo.pointsdk.bean;

/**
 * The answer to a random number request.
 */
public class RandomNumBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String random;

        public String getRandom() {
            return random;
        }
    }
}
