/*
 * Abstract base for native ad loaders built on AdBase. It fixes the position type, ad style and ad
 * mode values that every subclass reports unless it overrides them. Ad list handling, playback and
 * timeout settings are left to subclasses.
 */
package com.vivo.ad.nativead;

import android.content.Context;

import com.vivo.ad.mobilead.AdBase;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.appstatus.AppDownloadListener;
import com.vivo.mobilead.nativead.NativeAdParams;

import java.util.List;

public abstract class NativeAdBase extends AdBase {
    protected boolean initialized = false;
    protected NativeListener listener;

    public abstract void handleAdList(List<AdItem2> list);

    public abstract void setAutoPlay(boolean autoPlay);

    public abstract void setDownloadListener(AppDownloadListener appDownloadListener);

    public abstract void setMuted(boolean muted);

    public abstract void setTimeout(long timeout);

    /**
     * Reads the position id from params, so params must not be null; the listener is kept for
     * subclasses to report results through.
     */
    public NativeAdBase(Context context, NativeAdParams params, NativeListener listener) {
        super(context, params.getPositionId(), params);
        this.listener = listener;
    }

    @Override
    protected String getPositionType() {
        return "4";
    }

    @Override
    protected int getAdStyle() {
        return 5;
    }

    @Override
    protected int getAdMode() {
        return 2;
    }
}
