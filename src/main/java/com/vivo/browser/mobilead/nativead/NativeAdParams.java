/*
 * Native ad request parameters that add nothing to the base fields; the nested builder takes the
 * position id, and build() wraps it in a NativeAdParams.
 */
package com.vivo.browser.mobilead.nativead;

import com.vivo.browser.mobilead.BaseAdParams;

/**
 * <p>Description: 原生请求对象</p>
 */
public class NativeAdParams extends BaseAdParams {

    public NativeAdParams(NativeAdParamsBuilder builder) {
        super(builder);
    }



    public static class NativeAdParamsBuilder extends BaseAdParamsBuilder {

        public NativeAdParamsBuilder(String positionId) {
            super(positionId);
        }


        public NativeAdParams build() {
            return new NativeAdParams(this);
        }
    }
}
