/*
 * Interstitial ad parameters built through the nested Builder, which takes the position id. build
 * returns InsertAdParams, and setAdParams is overridden so that chained calls keep the Builder
 * type.
 */
package com.vivo.mobilead.insert;

import com.vivo.mobilead.BaseAdParams;

public class InsertAdParams extends BaseAdParams {

    public InsertAdParams(Builder builder) {
        super(builder);
    }

    public static class Builder extends BaseAdParams.AdParamsBuilder {

        public Builder(String positionId) {
            super(positionId);
        }

        @Override
        public InsertAdParams build() {
            return new InsertAdParams(this);
        }

        @Override
        public Builder setAdParams(BaseAdParams adParams) {
            super.setAdParams(adParams);
            return this;
        }
    }

}
