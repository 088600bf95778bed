/*
 * Base for interstitial ad implementations. It keeps its own reference to the listener also handed
 * to BaseAdWrap and declares the load, show and close steps that VivoInsertAd drives.
 */
package com.vivo.mobilead.insert;

import android.app.Activity;
import android.content.Context;

import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.listener.IAdListener;

public abstract class InsertAdBase extends BaseAdWrap {

    /**
     * The wrappers set this to null in release, and code that calls it checks for null first.
     */
    protected IAdListener listener;

    public InsertAdBase(Context context, String positionId, IAdListener listener) {
        super(context, positionId, listener);
        this.listener = listener;
    }

    /**
     * 关闭广告
     */
    abstract protected void close();

    /**
     * 展示广告
     */
    abstract protected void show(Activity activity);

    /**
     * 加载广告
     */
    abstract protected void load();


}
