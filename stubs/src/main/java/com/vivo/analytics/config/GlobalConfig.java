// Stand-in for com.vivo.analytics.config.GlobalConfig of the vendor data-reporting SDK.
package com.vivo.analytics.config;

public class GlobalConfig {

    private final boolean mReportEnable;

    GlobalConfig(boolean reportEnable) {
        mReportEnable = reportEnable;
    }

    public boolean isReportEnable() {
        return mReportEnable;
    }

    public static class Builder {
        private boolean reportEnable = true;

        public Builder setReportEnable(boolean enable) {
            this.reportEnable = enable;
            return this;
        }

        public GlobalConfig build() {
            return new GlobalConfig(reportEnable);
        }
    }
}
