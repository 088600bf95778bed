package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.BaseAdParams;

/**
 * Request settings of the unified ads (splash, box, click-eye interstitial ...).
 */
public class AdParams extends BaseAdParams {

    public AdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseAdParams.AdParamsBuilder {

        /**
         * A builder with no position id, for callers that only pass scene and extras.
         */
        public Builder() {
            super(null);
        }

        public Builder(String positionId) {
            super(positionId);
        }

        @Override
        public AdParams build() {
            return new AdParams(this);
        }

        @Override
        public Builder setAdParams(BaseAdParams adParams) {
            super.setAdParams(adParams);
            return this;
        }

        /**
         * Overridden only to narrow the return type, so chained calls keep returning this Builder.
         */
        @Override
        public Builder setScene(int scene) {
            super.setScene(scene);
            return this;
        }
    }
}
