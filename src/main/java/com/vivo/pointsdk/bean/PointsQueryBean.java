package com.vivo.pointsdk.bean;

/**
 * The answer to a points query: the user's total points and the openid they belong to.
 */
public class PointsQueryBean {
    private int code;
    private String msg;
    private PointsQueryData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public PointsQueryData getData() {
        return data;
    }

    public static class PointsQueryData {
        private long totalPoints;
        private String openid;

        public long getTotalPoints() {
            return totalPoints;
        }

        public String getOpenid() {
            return openid;
        }
    }
}
