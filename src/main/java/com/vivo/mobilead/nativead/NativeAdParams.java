/*
 * Holds native ad request parameters. It adds no fields of its own, and its Builder only narrows
 * build() to return a NativeAdParams.
 */
package com.vivo.mobilead.nativead;

import com.vivo.mobilead.BaseAdParams;

/**
 * 信息流参数
 */
public class NativeAdParams extends BaseAdParams {

    public NativeAdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends AdParamsBuilder {

        public Builder(String posId) {
            super(posId);
        }

        @Override
        public AdParamsBuilder setAdParams(BaseAdParams adParams) {
            // Returns this typed as AdParamsBuilder, so chained calls after it see only the base
            // builder's methods.
            super.setAdParams(adParams);
            return this;
        }

        @Override
        public NativeAdParams build() {
            return new NativeAdParams(this);
        }
    }
}
