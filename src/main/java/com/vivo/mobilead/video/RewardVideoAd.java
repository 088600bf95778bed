/*
 * Adapts one inner reward-video ad object to the VideoAdWrapBase contract by forwarding loading,
 * showing, request id, download and listener calls to it. VideoAdLoader builds one of these per
 * request for its TYPE_VIVO source entry and passes its own inner listener as the video listener.
 * It later replaces the event listener with the bid selector through setListener.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.manager.RpkManager;

public class RewardVideoAd extends VideoAdWrapBase{
    private com.vivo.ad.video.RewardVideoAd videoAd;

    public RewardVideoAd(Context context, VideoAdParams params, VideoAdListener videoAdListener) {
        super(context, params, videoAdListener);
        // The game version code and package name from the params are recorded on the RpkManager
        // instance from getInstance before the inner ad is constructed.
        RpkManager.getInstance().setGameVerCode(params.getRpkGameVerCode());
        RpkManager.getInstance().setGamePkgName(params.getRpkGamePkgName());
        // The inner ad is built from the same context, params and video listener that this wrapper
        // received.
        videoAd = new com.vivo.ad.video.RewardVideoAd(context, params, videoAdListener);
    }

    @Override
    protected void showVideo(Activity activity) {
        if (videoAd != null) {
            videoAd.showVideo(activity);
        }
    }

    @Override
    public void setRequestId(String requestId) {
        if (videoAd != null) {
            videoAd.setRequestId(requestId);
        }
    }



    @Override
    public AppInfo getAppInfo() {
        return videoAd == null ? null : videoAd.getAppInfo();
    }


    @Override
    public int getStatus() {
        return videoAd.getStatus();
    }


    @Override
    public String getAppPackageName() {
        return videoAd.getAppPackageName();
    }

    @Override
    public void requestAd() {
        if (videoAd != null) {
            videoAd.loadAd();
        }
    }

    @Override
    protected void showVideo(Activity activity, boolean mute) {
        if (videoAd != null) {
            videoAd.showVideoAd(activity, mute);
        }
    }

    @Override
    public int getSortIndex() {
        // The sort index here is the inner ad's download state, or -1 when there is no inner ad.
        return videoAd == null ? -1 : videoAd.getDownloadState();
    }

    @Override
    public void loadModel(AdItem2 obj) {
        if (videoAd != null) {
            // Hands an already loaded ad model to the inner ad through notifyAdLoaded, rather than
            // calling loadAd as requestAd does.
            videoAd.notifyAdLoaded(obj);
        }
    }

    @Override
    public void setListener(AdEventListener listener) {
        // Both the base class and the inner ad receive the listener. In VideoAdLoader this
        // listener is the AdBidSelector, so the inner ad's load outcome reaches the selector.
        super.setListener(listener);
        if (videoAd != null) {
            videoAd.setListener(listener);
        }
    }

    @Override
    public void onSizeChanged(int downPx, int totalPx) {
        videoAd.onSizeChanged(downPx, totalPx);
    }

    @Override
    public void onStatusChanged(int downloadStatus) {
        videoAd.onStatusChanged(downloadStatus);
    }

    @Override
    public void setDownloadListener(AppDownloadListener appDownloadListener) {
        if (videoAd != null) {
            videoAd.setDownloadListener(appDownloadListener);
        }
    }

    @Override
    public void release() {
        // Base resources are released first, then the inner ad.
        super.release();
        if (videoAd != null) {
            videoAd.release();
        }
    }
}
