package com.vivo.ad.nativead;

import com.vivo.mobilead.unified.base.callback.MediaListener;

public abstract class MediaController<T> {
    /**
     * Defaults are three retries and status 1, which subclasses read and change.
     */
    protected int retryCount = 3;
    protected T target;
    protected int status = 1;

    public abstract void bind(T target);

    public abstract void release();

    public abstract void setMediaListener(MediaListener mediaListener);

    public abstract void start();

    /**
     * Pauses the bound video; does nothing for a controller without one.
     */
    public void pause() {
    }

    /**
     * Does nothing by default, so subclasses override it only when they have state to clear.
     */
    public void reset() {
    }
}
