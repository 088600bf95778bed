package com.vivo.ad.nativead;

import android.content.Context;

import com.vivo.ad.mobilead.AdConstants;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.util.NativeAdParams2;
import com.vivo.mobilead.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's native ad, as NativeAdProxy builds it: asks the server for the position's ads, makes a
 * NativeResponseExtImp of each one and hands the list to the NativeAdListener or NativeAdExtListener
 * (or, in a multi-source load, to the batch loader); a failed request, or an answer without an ad,
 * reaches the listener's onNoAD.
 */
public class HybridMessage extends NativeAdBase {
    private static final String TAG = "HybridMessage";
    private final int version;
    private boolean autoPlay;
    private boolean muted;
    private long timeout;
    private AppDownloadListener downloadListener;

    public HybridMessage(Context context, NativeAdParams params, NativeListener listener, int version) {
        super(context, params, listener);
        this.version = version;
    }

    /**
     * Sends the request; the answer comes to onAdsLoaded or onLoadFailed.
     */
    public void loadAd() {
        requestAd(1);
    }

    @Override
    protected int getAdType() {
        return 5;
    }

    @Override
    protected void onAdsLoaded(List<AdItem2> items) {
        super.onAdsLoaded(items);
        handleAdList(items);
    }

    @Override
    public void handleAdList(List<AdItem2> list) {
        if (list == null || list.isEmpty()) {
            onLoadFailed(new AdError(40218, "没有广告，建议过一会儿重试", requestId, null));
            return;
        }
        final NativeAdExtListener extListener =
                listener instanceof NativeAdExtListener ? (NativeAdExtListener) listener : null;
        final List<NativeResponseExtImp> responses = new ArrayList<>();
        for (AdItem2 item : list) {
            if (item != null) {
                prepareAdItem(item);
                // The first ad is the one the host's win or loss notice (AdBase's) is about.
                if (adItem == null) {
                    adItem = item;
                }
                responses.add(new NativeResponseExtImp(this, item, context, adParams, extListener));
            }
        }
        // In a multi-source load the batch loader takes the ads, and merges them for the listener.
        if (bidResultListener != null) {
            bidResultListener.onResult(new NativeAdParams2().setAdType(AdConstants.AdType.VIVO)
                    .setSuccess(!responses.isEmpty()).setAds(new ArrayList<NativeResponseExt>(responses)));
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof NativeAdListener) {
                    ((NativeAdListener) listener).onADLoaded(new ArrayList<NativeResponse>(responses));
                } else if (extListener != null) {
                    extListener.onADLoaded(new ArrayList<NativeResponseExt>(responses));
                } else {
                    Logger.warn(TAG, "no native listener for " + responses.size() + " ads");
                }
            }
        });
    }

    @Override
    protected void onLoadFailed(final AdError error) {
        reportLoadError(error, 1, false);
        if (bidResultListener != null) {
            bidResultListener.onResult(new NativeAdParams2().setAdType(AdConstants.AdType.VIVO).setSuccess(false)
                    .setErrorCode(error.getErrorCode()).setErrorMsg(error.getErrorMsg()));
            return;
        }
        if (listener == null) {
            return;
        }
        TaskExecutor.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(error);
            }
        });
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
