/*
 * Abstract base for the Back video ad wrappers: it passes the params' position ID to BaseAdWrap
 * and leaves loading and exposing the ActivityBridge to subclasses.
 */
package com.vivo.mobilead.video;

import android.content.Context;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.mobilead.BaseAdWrap;

public abstract class BackBaseVideoAd extends BaseAdWrap {

	protected abstract void requestAd();

	protected abstract ActivityBridge getActivityBridge();

	public BackBaseVideoAd(Context context, VideoAdParams params, BackVideoAdListener listener) {
		super(context, params.getPositionId(), null);
	}
}
