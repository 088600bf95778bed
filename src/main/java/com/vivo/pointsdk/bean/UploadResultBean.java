package com.vivo.pointsdk.bean;

/**
 * The answer to an action upload: the notify to show, and whether further uploads of the action
 * are disabled and until when (ms).
 */
public class UploadResultBean {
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
        private SdkTaskNotify sdkTaskNotifyVo;
        private boolean disableUpload;
        private long disableUntil;

        public SdkTaskNotify getSdkTaskNotifyVo() {
            return sdkTaskNotifyVo;
        }

        public boolean isDisableUpload() {
            return disableUpload;
        }

        public long getDisableUntil() {
            return disableUntil;
        }
    }
}
