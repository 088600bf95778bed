/*
 * Holds a result code and message, with an optional time, and toString renders them as a JSON
 * object string.
 */
package com.vivo.hybrid.main.urlserver;

import org.json.JSONObject;

public class ResultInfo {
    private int code;
    private String msg;
    private long time;

    public ResultInfo(int code, String msg, long time) {
        this.code = code;
        this.msg = msg;
        this.time = time;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("code", code);
            obj.put("msg", msg);
            // A time of zero or less is left out, so results made by create carry only code and
            // msg.
            if (time > 0) {
                obj.put("time", time);
            }
            return obj.toString();
        } catch (Exception e) {
            // A JSON failure yields an empty string instead of an exception.
            return "";
        }
    }

    static ResultInfo create(int code, String msg) {
        return createWithTime(code, msg, 0);
    }

    static ResultInfo createWithTime(int code, String msg, long time) {
        try {
            if (msg == null) {
                msg = "";
            } else if (code >= 1 && msg.length() > 150) {
                msg = msg.substring(0, 150);
            }
            return new ResultInfo(code, msg, time);
        } catch (Exception e) {
            return null;
        }
    }
}
