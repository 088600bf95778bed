/*
 * Forwards every interstitial-ad call to a MultiSourceInsertAd built in the constructor. Getters
 * return that delegate's values, or fallbacks (null, -3, an empty string, -1) when it is null.
 * Control calls map onto the delegate's own names: close calls pauseAd, load calls loadAd, and
 * show calls attachActivity.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;

import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

public class InsertAdProxy extends InsertAdBase {

    private final MultiSourceInsertAd multiSourceAd;

    public InsertAdProxy(Context context, InsertAdParams insertAdParams, IAdListener listener) {
        super(context, insertAdParams.getPositionId(), listener);

        // This listener instance is created but never used
        new IAdListener() {
            @Override
            public void onAdClick(ClickInfo clickInfo) {
                notifyAdClick(clickInfo);
            }

            @Override
            public void onAdClosed() {
                notifyAdClosed();
            }

            @Override
            public void onAdFailed(VivoAdError error) {
            }

            @Override
            public void onAdReady() {
            }

            @Override
            public void onAdShow() {
                notifyAdShow();
            }
        };

        // The caller's listener goes straight to the delegate, so the delegate sends ready and
        // failure callbacks to the caller without passing through this class.
        multiSourceAd = new MultiSourceInsertAd(context, insertAdParams, listener);
    }

    @Override
    public AppInfo getAppInfo() {
        return multiSourceAd == null ? null : multiSourceAd.getAppInfo();
    }

    @Override
    public int getStatus() {
        return multiSourceAd != null ? multiSourceAd.getStatus() : -3;
    }

    @Override
    public String getAppPackageName() {
        return multiSourceAd != null ? multiSourceAd.getAppPackageName() : "";
    }

    /**
     * Closing only pauses the delegate, which closes whichever sub-ad it has chosen; nothing
     * happens if none has been chosen yet.
     */
    @Override
    protected void close() {
        if (multiSourceAd != null) {
            multiSourceAd.pauseAd();
        }
    }

    /**
     * The delegate runs the actual request on a TaskExecutor task, so this returns before any ad
     * is loaded.
     */
    @Override
    protected void load() {
        if (multiSourceAd != null) {
            multiSourceAd.loadAd();
        }
    }

    /**
     * This reports the chosen sub-ad's own sort index through getSourceType, so it stays -1 until
     * a source has been selected.
     */
    @Override
    public int getSortIndex() {
        return multiSourceAd == null ? -1 : multiSourceAd.getSourceType();
    }

    /**
     * Showing needs a loaded and selected sub-ad; before that, attachActivity does nothing.
     */
    @Override
    protected void show(Activity activity) {
        if (multiSourceAd != null) {
            multiSourceAd.attachActivity(activity);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        if (multiSourceAd != null) {
            multiSourceAd.onStatusChanged(status);
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (multiSourceAd != null) {
            multiSourceAd.onSizeChanged(width, height);
        }
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (multiSourceAd != null) {
            multiSourceAd.setDownloadListener(downloadListener);
        }
    }
}
