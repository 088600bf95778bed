/*
 * Video ad request parameters that add nothing to the base fields; the nested builder takes the
 * position id, and build() wraps it in a VideoAdParams.
 */
package com.vivo.browser.mobilead.video;

import com.vivo.browser.mobilead.BaseAdParams;

/**
 * <p>Description: 视频请求对象</p>
 */
public class VideoAdParams extends BaseAdParams {

    public VideoAdParams(VideoAdParamsBuilder builder) {
        super(builder);
    }



    public static class VideoAdParamsBuilder extends BaseAdParamsBuilder {

        public VideoAdParamsBuilder(String positionId) {
            super(positionId);

        }

        public VideoAdParams build() {
            return new VideoAdParams(this);
        }
    }
}
