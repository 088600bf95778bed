/*
 * Forwards load settings to a single NativeAdBase delegate that is created during construction.
 * Each setter checks the delegate for null and then calls the matching method. setAdListener,
 * setPositionId and setActionUnlock reach members declared on AdBase, and the rest reach
 * NativeAdBase. setAdList passes an already built list on to handleAdList.
 */
package com.vivo.ad.nativead;

import android.content.Context;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.unified.ActionUnLock;

import java.util.List;

public class NativeAdProxy {
    private NativeAdBase delegate;

    /**
     * The delegate is always a HybridMessage built from these same four arguments, and version is
     * passed on unchanged.
     */
    public NativeAdProxy(Context context, NativeAdParams params, NativeListener listener, int version) {
        this.delegate = new HybridMessage(context, params, listener, version);
    }

    public void setAutoPlay(boolean auto) {
        NativeAdBase nativeAdBase = this.delegate;
        if (nativeAdBase != null) {
            nativeAdBase.setAutoPlay(auto);
        }
    }

    public void setMuted(boolean muted) {
        NativeAdBase nativeAdBase = this.delegate;
        if (nativeAdBase != null) {
            nativeAdBase.setMuted(muted);
        }
    }

    /**
     * Typed as AdBase because this setter is inherited from there rather than declared on
     * NativeAdBase.
     */
    public void setAdListener(AdEventListener listener) {
        AdBase adBase = this.delegate;
        if (adBase != null) {
            adBase.setAdListener(listener);
        }
    }

    public void setPositionId(String newPositionId) {
        AdBase adBase = this.delegate;
        if (adBase != null) {
            adBase.setPositionId(newPositionId);
        }
    }

    public void setActionUnlock(ActionUnLock actionUnLock) {
        AdBase adBase = this.delegate;
        if (adBase != null) {
            adBase.setActionUnlock(actionUnLock);
        }
    }

    public void setTimeout(long timeout) {
        NativeAdBase nativeAdBase = this.delegate;
        if (nativeAdBase != null) {
            nativeAdBase.setTimeout(timeout);
        }
    }

    public void setDownloadListener(AppDownloadListener listener) {
        NativeAdBase nativeAdBase = this.delegate;
        if (nativeAdBase != null) {
            nativeAdBase.setDownloadListener(listener);
        }
    }

    /**
     * Unlike the other setters, this hands over ad data, so what happens next depends on the
     * delegate's handleAdList.
     */
    public void setAdList(List<AdItem2> list) {
        NativeAdBase nativeAdBase = this.delegate;
        if (nativeAdBase != null) {
            nativeAdBase.handleAdList(list);
        }
    }
}
