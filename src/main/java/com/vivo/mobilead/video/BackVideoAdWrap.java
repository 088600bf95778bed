/*
 * Builds the inner BackVideoAd and relays each of its callbacks to the caller's listener, with one
 * side effect: when the video closes, closes after completing, or errors, the shared
 * VideoShowTracker shown flag is cleared so a later request is not blocked. The constructor also
 * writes the rpk game version and package name into the RpkManager singleton, so the values held
 * there are those of the most recently constructed wrapper.
 */
package com.vivo.mobilead.video;

import android.content.Context;

import com.vivo.ad.video.ActivityBridge;
import com.vivo.ad.video.BackVideoAdListener;
import com.vivo.ad.video.VideoAdResponse;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.model.VivoAdError;

public class BackVideoAdWrap extends BackBaseVideoAd {

	private com.vivo.ad.video.BackVideoAd videoAd;

	public BackVideoAdWrap(Context context, VideoAdParams params, final BackVideoAdListener videoAdListener) {
		super(context, params, videoAdListener);
		RpkManager.getInstance().setGameVersionCode(params.getRpkGameVerCode());
		RpkManager.getInstance().setGamePackageName(params.getRpkGamePkgName());
		videoAd = new com.vivo.ad.video.BackVideoAd(context, params, new BackVideoAdListener() {
			@Override
			public void onAdLoad(VideoAdResponse response) {
				// A null caller listener is allowed; the callback is then dropped.
				if (null != videoAdListener) {
					videoAdListener.onAdLoad(response);
				}
			}

			@Override
			public void onAdFailed(VivoAdError error) {
				if (null != videoAdListener) {
					videoAdListener.onAdFailed(error);
				}
			}

			@Override
			public void onVideoStart() {
				if (null != videoAdListener) {
					videoAdListener.onVideoStart();
				}
			}

			@Override
			public void onVideoCompletion() {
				if (null != videoAdListener) {
					videoAdListener.onVideoCompletion();
				}
			}

			@Override
			public void onVideoCloseAfterComplete() {
				// Each end-of-play callback clears the shown flag before forwarding, so the flag
				// is reset even if the caller's listener throws.
				VideoShowTracker.getInstance().setShown(false);
				if (null != videoAdListener) {
					videoAdListener.onVideoCloseAfterComplete();
				}
			}

			@Override
			public void onVideoClose(int position) {
				VideoShowTracker.getInstance().setShown(false);
				if (null != videoAdListener) {
					videoAdListener.onVideoClose(position);
				}
			}

			@Override
			public void onVideoError(VivoAdError error) {
				VideoShowTracker.getInstance().setShown(false);
				if (null != videoAdListener) {
					videoAdListener.onVideoError(error);
				}
			}
		});
	}

	@Override
	protected ActivityBridge getActivityBridge() {
		// The inner ad itself serves as the ActivityBridge.
		return videoAd;
	}

	@Override
	public void requestAd() {
		// Loading starts through the inner ad's loadAd; results come back through the relaying
		// listener built in the constructor.
		if (null != videoAd) {
			videoAd.loadAd();
		}
	}

	@Override
	public void setDownloadListener(AppDownloadListener listener) {
	}
}
