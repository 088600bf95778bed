/*
 * Wraps one VIVO interstitial InsertAdImpl and turns its AdEventListener events into this class's
 * notify callbacks. The constructor writes the params' game version code and package name into the
 * RpkManager singleton before building the impl. Nearly every override forwards to that impl,
 * including setListener and setUnlockAction, which also update the base class, and onAdReceived,
 * which preloads an item another class has already fetched.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;

import com.vivo.ad.mobilead.AdEventListener;
import com.vivo.ad.mobilead.InsertAdImpl;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.appstatus.AppInfo;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.RpkManager;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.util.VOpenLog;

public class SingleSourceInsertAd extends SdkInsertAdBase {

    private InsertAdImpl adImpl;

    public SingleSourceInsertAd(Context context, InsertAdParams insertAdParams, IAdListener listener) {
        super(context, insertAdParams.getPositionId(), listener);
        // RpkManager is a process-wide singleton, so each new instance overwrites these values for
        // all users of the manager.
        RpkManager.getInstance().setGameVerCode(insertAdParams.getRpkGameVerCode());
        RpkManager.getInstance().setGamePkgName(insertAdParams.getRpkGamePkgName());
        this.adImpl =
                new InsertAdImpl(
                        context,
                        insertAdParams,
                        new AdEventListener() {
                            @Override
                            public void onADClicked(ClickInfo clickInfo) {
                                VOpenLog.d("VivoInsertWrap", "onADClicked");
                                notifyAdClick(clickInfo);
                            }

                            @Override
                            public void onADClosed() {
                                VOpenLog.d("VivoInsertWrap", "onADClosed");
                                notifyAdClosed();
                            }

                            @Override
                            public void onADExposure() {
                                VOpenLog.d("VivoInsertWrap", "onAdExposure");
                                notifyAdShow();
                            }

                            @Override
                            public void onADOpened() {
                                VOpenLog.d("VivoInsertWrap", "onADOpened");
                            }

                            // Readiness is signalled when the impl receives the ad, not when it is
                            // shown.
                            @Override
                            public void onADReceive() {
                                VOpenLog.d("VivoInsertWrap", "onADReceive");
                                notifyAdReady();
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                VOpenLog.d("VivoInsertWrap", "onNoAD:" + adError.toString());
                                // The impl's error code, message, request id, material ids and ad
                                // id are copied into the VivoAdError that listeners get.
                                VivoAdError vivoAdError =
                                        new VivoAdError(adError.getErrorMsg(), adError.getErrorCode());
                                vivoAdError.setRequestId(adError.getRequestId());
                                vivoAdError.setMaterialsIDs(adError.getMaterialsIDs());
                                vivoAdError.setADID(adError.getADID());
                                notifyAdFailed(vivoAdError);
                            }
                        });
    }

    /**
     * adImpl is assigned in the constructor with new, so it is never null and these calls don't
     * check it.
     */
    @Override
    public int getStatus() {
        return adImpl.getStatus();
    }

    @Override
    public String getAppPackageName() {
        return adImpl.getAppPackageName();
    }

    @Override
    protected void close() {
        if (adImpl != null) {
            adImpl.dismissDialog();
        }
    }

    @Override
    public void load() {
        if (adImpl != null) {
            adImpl.handleAdClick();
        }
    }

    @Override
    public int getSortIndex() {
        return adImpl == null ? -1 : adImpl.getDownloadState();
    }

    @Override
    public AppInfo getAppInfo() {
        return adImpl == null ? null : adImpl.getAppInfo();
    }

    /**
     * The request id goes only to the impl; the base class's setRequestId isn't called.
     */
    @Override
    public void setRequestId(String requestId) {
        if (adImpl != null) {
            adImpl.setRequestId(requestId);
        }
    }

    @Override
    public void onStatusChanged(int status) {
        adImpl.onStatusChanged(status);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        adImpl.onSizeChanged(width, height);
    }

    @Override
    public void setDownloadListener(AppDownloadListener downloadListener) {
        if (adImpl != null) {
            adImpl.setDownloadListener(downloadListener);
        }
    }

    @Override
    public void show(Activity activity) {
        if (adImpl != null) {
            adImpl.showAd(activity);
        }
    }

    @Override
    public void setUnlockAction(ActionUnLock action) {
        // Both the base class and the impl keep the action, so either one can use it.
        super.setUnlockAction(action);
        if (adImpl != null) {
            adImpl.setActionUnlock(action);
        }
    }

    @Override
    public void setListener(com.vivo.mobilead.listener.AdEventListener listener) {
        // In MultiSourceInsertAd this listener is the arbiter, so setting it here also sends the
        // impl's results to the arbiter.
        super.setListener(listener);
        if (adImpl != null) {
            adImpl.setListener(listener);
        }
    }

    @Override
    public void onAdReceived(AdItem2 adItem) {
        if (adImpl != null) {
            // The item comes from a response that another class has already fetched, so the impl
            // preloads it instead of making its own request.
            adImpl.preloadAd(adItem);
        }
    }
}
