/*
 * Banner ad request parameters: the shared base fields plus an auto-refresh interval in seconds,
 * collected by a chainable builder whose build() creates the params.
 */
package com.vivo.browser.mobilead.banner;

import com.vivo.browser.mobilead.BaseAdParams;

/**
 * <p>Description: Banner 请求对象</p>
 */
public class BannerAdParams extends BaseAdParams {
    /**
     * 自动刷新时间
     */
    private int refreshIntervalSeconds;

    public BannerAdParams(BannerAdParamsBuilder builder) {
        super(builder);
        refreshIntervalSeconds = builder.refreshIntervalSeconds;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }


    public static class BannerAdParamsBuilder extends BaseAdParamsBuilder {
        private int refreshIntervalSeconds;

        public BannerAdParamsBuilder(String positionId) {
            super(positionId);
        }

        /**
         * Returns the builder itself so calls can be chained; if it is never called, the interval
         * stays 0.
         */
        public BannerAdParamsBuilder setRefreshIntervalSeconds(int refreshIntervalSeconds) {
            this.refreshIntervalSeconds = refreshIntervalSeconds;
            return this;
        }

        public BannerAdParams build() {
            return new BannerAdParams(this);
        }

    }

}
