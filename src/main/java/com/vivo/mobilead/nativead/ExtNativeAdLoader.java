/*
 * Adapts a NativeAdProxy to the AdLoader contract. The constructor records the game version code
 * and package name in the RpkManager singleton, then builds the proxy with an inner listener. That
 * listener collects loaded responses in adList and passes show, click and close events straight to
 * the caller's listener. notifyAdLoaded later hands the collected list over. The setters forward
 * configuration to the proxy.
 */
package com.vivo.mobilead.nativead;

import android.content.Context;

import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.ad.nativead.NativeAdProxy;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.manager.RpkManager;

import java.util.ArrayList;
import java.util.List;

public class ExtNativeAdLoader extends AdLoader {

	/**
	 * Created in the constructor and never reassigned, so the null checks below only matter if
	 * construction failed part way.
	 */
	private NativeAdProxy adLoader;
	private NativeAdExtListener extListener;
	/**
	 * Filled by the proxy's onADLoaded and read by notifyAdLoaded; nothing here clears it, so
	 * responses from repeated callbacks accumulate.
	 */
	private List<NativeResponseExt> adList =  new ArrayList<NativeResponseExt>();

	public ExtNativeAdLoader(Context context, NativeAdParams params, NativeAdExtListener listener, int adCount) {
		super(context, params, listener);
		RpkManager.getInstance().setGameVerCode(params.getRpkGameVerCode());
		RpkManager.getInstance().setGamePkgName(params.getRpkGamePkgName());
		this.extListener = listener;
		this.adLoader = new NativeAdProxy(context, params, new NativeAdExtListener() {
			@Override
			public void onNoAD(AdError error) {
				// Only error code 402136 reaches the caller; any other no-ad error, or a null
				// error, is dropped here.
				if (extListener != null && error != null && error.getErrorCode() == 402136) {
					extListener.onNoAD(error);
				}
			}

			@Override
			public void onADLoaded(List<NativeResponseExt> list) {
				adList.addAll(list);
			}

			@Override
			public void onAdShow(NativeResponseExt nativeResponse) {
				if (extListener != null) {
					extListener.onAdShow(nativeResponse);
				}
			}

			@Override
			public void onClick(NativeResponseExt nativeResponse, ClickInfo info) {
				if (extListener != null) {
					extListener.onClick(nativeResponse, info);
				}
			}

			@Override
			public void onAdClose(NativeResponseExt nativeResponse) {
				if (extListener != null) {
					extListener.onAdClose(nativeResponse);
				}
			}
		}, adCount);

		// The proxy is muted from construction onward.
		adLoader.setMuted(true);
	}

	@Override
	public void load() {
		if (adLoader != null) {
			// load only pushes the stored position id and autoplay to the proxy.
			adLoader.setPositionId(positionId);
			adLoader.setAutoPlay(true);
		}
	}

	@Override
	protected void notifyAdLoaded() {
		if (extListener != null) {
			extListener.onADLoaded(adList);
		}
	}

	@Override
	public void setTimeout(long timeout) {
		if (adLoader != null) {
			adLoader.setTimeout(timeout);
		}
	}

	@Override
	public void setPositionId(String positionId) {
		// Kept in the inherited field as well, so a later load() sends the same id again.
		this.positionId = positionId;
		if (adLoader != null) {
			adLoader.setPositionId(positionId);
		}
	}

	@Override
	public void setAdListener(AdEventListener listener) {
		// Both the base class and the proxy keep the listener.
		super.setAdListener(listener);
		if (adLoader != null) {
			adLoader.setAdListener(listener);
		}
	}

	@Override
	public void setDownloadListener(AppDownloadListener downloadListener) {
		if (adLoader != null) {
			adLoader.setDownloadListener(downloadListener);
		}
	}

	@Override
	public void setAdList(List<AdItem2> adList) {
		if(adLoader != null) {
			adLoader.setAdList(adList);
		}
	}
}
