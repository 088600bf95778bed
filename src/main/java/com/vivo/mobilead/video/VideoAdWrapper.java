/*
 * Exposes a VideoAdManager through the BaseVideoAdWrap interface, so it can be driven like any
 * single video loader. Each call is forwarded to the manager, and the fallback values match the
 * manager's own defaults.
 */
package com.vivo.mobilead.video;

import android.app.Activity;
import android.content.Context;

import com.vivo.ad.video.VideoAdListener;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;

public class VideoAdWrapper extends BaseVideoAdWrap {

    /**
     * Created in the constructor with the same context, params and listener, so the manager
     * reports to the caller directly.
     */
    private final VideoAdManager videoAd;

    public VideoAdWrapper(Context context, VideoAdParams adParams, VideoAdListener adListener) {
        super(context, adParams, adListener);
        videoAd = new VideoAdManager(context, adParams, adListener);
    }

    @Override
    public void showVideo(Activity activity) {
        if (this.videoAd != null) {
            this.videoAd.show(activity);
        }
    }

    @Override
    public int getSortIndex() {
        // Falls back to -1, as the manager does while it has no delegate.
        return this.videoAd == null ? -1 : this.videoAd.getSortIndex();
    }

    @Override
    public AppInfo getAppInfo() {
        return this.videoAd == null ? null : this.videoAd.getAppInfo();
    }

    @Override
    public int getStatus() {
        return this.videoAd == null ? -3 : this.videoAd.getStatus();
    }

    @Override
    public String getAppPackageName() {
        return this.videoAd == null ? "" : this.videoAd.getAppPackageName();
    }

    @Override
    public void requestAd() {
        if (this.videoAd != null) {
            this.videoAd.requestAd();
        }
    }

    @Override
    public void showVideo(Activity activity, boolean muted) {
        if (this.videoAd != null) {
            // The muted choice is routed to showWithMute; a failed show is reported through the
            // manager's guarded failure path.
            this.videoAd.showWithMute(activity, muted);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        if (this.videoAd != null) {
            this.videoAd.onStatusChanged(status);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (this.videoAd != null) {
            this.videoAd.onSizeChanged(width, height);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (this.videoAd != null) {
            this.videoAd.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void release() {
        // The base release runs first, then the manager is destroyed, which also releases its
        // winning loader.
        super.release();
        if (this.videoAd != null) {
            this.videoAd.destroy();
        }
    }
}
