package com.vivo.pointsdk.bean;

/**
 * The outer media config: the point task page and its title, the page template and the pattern
 * of URLs it serves, the preload switch and the refetch interval in ms (0 means unset).
 */
public class MediaConfigBean {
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
        private String mediaActivityUrl;
        private String pageTitle;
        private String mediaTemplateUrl;
        private String mediaTemplateReg;
        private int preLoadSwitch;
        private long intervalTime;

        public String getMediaActivityUrl() {
            return mediaActivityUrl;
        }

        public String getPageTitle() {
            return pageTitle;
        }

        public String getMediaTemplateUrl() {
            return mediaTemplateUrl;
        }

        public String getMediaTemplateReg() {
            return mediaTemplateReg;
        }

        public int getPreLoadSwitch() {
            return preLoadSwitch;
        }

        public long getIntervalTime() {
            return intervalTime;
        }
    }
}
