/*
 * Video-ad parameter type that adds nothing to BaseAdParams; its Builder takes the position ID and
 * build() returns a VideoAdParams made from itself.
 */
package com.vivo.mobilead.video;

import com.vivo.mobilead.BaseAdParams;

public class VideoAdParams extends BaseAdParams {
	public static class Builder extends BaseAdParams.AdParamsBuilder {
		public Builder(String positionId) {
			super(positionId);
		}

		@Override
		public VideoAdParams build() {
            return new VideoAdParams(this);
        }
	}

	public VideoAdParams(VideoAdParams.Builder builder) {
		super(builder);
	}
}
