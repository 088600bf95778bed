package com.vivo.mobilead.unified.base;

import android.content.Context;

/**
 * Base of the unified ad formats: the context and params an ad was made with. release() lets go
 * of the context; a released ad no longer loads or shows.
 */
public abstract class UnifiedReleasable {
    protected Context context;
    protected AdParams adParams;

    public UnifiedReleasable(Context context, AdParams adParams) {
        this.context = context;
        this.adParams = adParams;
    }

    public void release() {
        context = null;
    }
}
