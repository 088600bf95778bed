/*
 * Banner ad parameters, made of the base parameters plus an auto-refresh interval in seconds,
 * built through Builder.
 */
package com.vivo.mobilead.banner;

import com.vivo.mobilead.BaseAdParams;

public class BannerAdParams extends BaseAdParams {

    /**
     * Stays 0 unless set, and GdtBannerAd keeps its 45-second default for any value that is not
     * above 0.
     */
    private int refreshIntervalSeconds;

    public BannerAdParams(Builder builder) {
        super(builder);
        refreshIntervalSeconds = builder.refreshIntervalSeconds;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }

    /**
     * 包名：com.vivo.mobilead.banner
     * 功能描述：banner广告位配置
     */
    public static class Builder extends BaseAdParams.AdParamsBuilder {

        private int refreshIntervalSeconds;

        public Builder(String positionId) {
            super(positionId);
        }

        /**
         * 设置自动刷新间隔（秒）
         *
         * @param seconds 刷新间隔
         * @return 当前 Builder
         */
        public Builder setRefreshIntervalSeconds(int seconds) {
            refreshIntervalSeconds = seconds;
            return this;
        }

        @Override
        public BannerAdParams build() {
            return new BannerAdParams(this);
        }

        @Override
        public BannerAdParams.Builder setAdParams(BaseAdParams params) {
            super.setAdParams(params);
            // Only a BannerAdParams source carries an interval; when copying from other params,
            // the builder keeps the interval it already had.
            if (params instanceof BannerAdParams) {
                setRefreshIntervalSeconds(((BannerAdParams) params).getRefreshIntervalSeconds());
            }
            return this;
        }
    }
}
