package com.vivo.pointsdk.bean;

import java.util.List;

/**
 * The notify config the points server answers: SDK switches and periods, the snackbar mute
 * rules, the toast styles per notify type and pattern, and fallback texts.
 */
public class NotifyConfigBean {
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

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private Sdk sdk;
        private Business business;
        private List<Toasts> toasts;
        private String riskUserFailedText;
        private String userTokenExpiredText;

        public Sdk getSdk() {
            return sdk;
        }

        public void setSdk(Sdk sdk) {
            this.sdk = sdk;
        }

        public Business getBusiness() {
            return business;
        }

        public List<Toasts> getToasts() {
            return toasts;
        }

        public String getRiskUserFailedText() {
            return riskUserFailedText;
        }

        public String getUserTokenExpiredText() {
            return userTokenExpiredText;
        }
    }

    public static class Sdk {
        private int sdkSwitch;
        private List<String> whiteHostList;
        private int uiConfigValidPeriodMin;
        private int subThreadSnackbarInit;
        private int actionRefreshIntervalMin;
        private int aggRequestDelayMs;
        private int wuKongSnackbarSwitch;

        public int getSdkSwitch() {
            return sdkSwitch;
        }

        public void setSdkSwitch(int sdkSwitch) {
            this.sdkSwitch = sdkSwitch;
        }

        public List<String> getWhiteHostList() {
            return whiteHostList;
        }

        public int getUiConfigValidPeriodMin() {
            return uiConfigValidPeriodMin;
        }

        public int getSubThreadSnackbarInit() {
            return subThreadSnackbarInit;
        }

        public int getActionRefreshIntervalMin() {
            return actionRefreshIntervalMin;
        }

        public int getAggRequestDelayMs() {
            return aggRequestDelayMs;
        }

        public int getWuKongSnackbarSwitch() {
            return wuKongSnackbarSwitch;
        }
    }

    /**
     * Snackbar mute rules: after this many closes or timeouts, mute for this many days.
     */
    public static class Business {
        private int snackbarMuteCountByClose;
        private int snackbarMuteCountByTimeout;
        private int snackbarMuteDaysByClose;
        private int snackbarMuteDaysByTimeout;

        public int getSnackbarMuteCountByClose() {
            return snackbarMuteCountByClose;
        }

        public int getSnackbarMuteCountByTimeout() {
            return snackbarMuteCountByTimeout;
        }

        public int getSnackbarMuteDaysByClose() {
            return snackbarMuteDaysByClose;
        }

        public int getSnackbarMuteDaysByTimeout() {
            return snackbarMuteDaysByTimeout;
        }
    }

    /**
     * The style of one notify type on one pattern (0 phone, 1 tablet). Colours are "#RRGGBB"
     * text.
     */
    public static class Toasts {
        private int notifyType;
        private int notifyPattern;
        private String notifyContent;
        private String notifyIcon;
        private String notifyBackColour;
        private String notifyButtonColour;
        private String notifyButtonContentColour;
        private String popWinUrl;
        private int styleVersion;

        public int getNotifyType() {
            return notifyType;
        }

        public int getNotifyPattern() {
            return notifyPattern;
        }

        public String getNotifyContent() {
            return notifyContent;
        }

        public String getNotifyIcon() {
            return notifyIcon;
        }

        public String getNotifyBackColour() {
            return notifyBackColour;
        }

        public String getNotifyButtonColour() {
            return notifyButtonColour;
        }

        public String getNotifyButtonContentColour() {
            return notifyButtonContentColour;
        }

        public String getPopWinUrl() {
            return popWinUrl;
        }

        public int getStyleVersion() {
            return styleVersion;
        }
    }
}
