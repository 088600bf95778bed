/*
 * Base for video ad wrappers that waits for two independent readiness signals, load and play, and
 * fires onVideoCached once both have arrived, stamping the start time just before; subclasses
 * supply requesting and showing.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.BaseAdWrap;

public abstract class BaseVideoAdWrap extends BaseAdWrap {

	protected abstract void showVideo(Activity activity);

	/**
	 * Does nothing here; a subclass must override it for the isShow variant to have any effect.
	 */
	protected void showVideo(Activity activity, boolean isShow) {

	}

	protected abstract void requestAd();

	protected volatile boolean isLoadReady = false;
	protected volatile boolean isPlayReady = false;
	protected VideoAdListener listener;
	protected VideoAdParams params;

	public BaseVideoAdWrap(Context context, VideoAdParams params, VideoAdListener listener) {
		super(context, params.getPositionId(), null);
		this.listener = listener;
		this.params = params;
	}

	/**
	 * Whichever signal comes second triggers the callback; e.g. onLoadReady sets isLoadReady, then
	 * onPlayReady sees it and calls onVideoCached. The first signal only records its flag.
	 */
	protected void onPlayReady() {
		if (isLoadReady) {
			if (null != listener) {
				markStartTime(System.currentTimeMillis());
				listener.onVideoCached();
			}
		} else {
			isPlayReady = true;
		}
	}

	protected void onLoadReady() {
		if (isPlayReady) {
			if (null != listener) {
				markStartTime(System.currentTimeMillis());
				listener.onVideoCached();
			}
		} else {
			isLoadReady = true;
		}
	}
}
