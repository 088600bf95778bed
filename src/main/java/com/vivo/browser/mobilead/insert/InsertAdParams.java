/*
 * Interstitial ad request parameters that add nothing to the base fields; the nested builder takes
 * the position id, and build() wraps it in an InsertAdParams.
 */
package com.vivo.browser.mobilead.insert;

import com.vivo.browser.mobilead.BaseAdParams;

/**
 * <p>Description: 插屏广告的请求对象</p>
 */
public class InsertAdParams extends BaseAdParams {

    public InsertAdParams(InsertAdParamsBuilder builder) {
        super(builder);
    }


    public static class InsertAdParamsBuilder extends BaseAdParamsBuilder {

        public InsertAdParamsBuilder(String positionId) {
            super(positionId);
        }

        public InsertAdParams build() {
            return new InsertAdParams(this);
        }
    }
}
