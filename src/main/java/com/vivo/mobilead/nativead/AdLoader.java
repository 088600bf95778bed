package com.vivo.mobilead.nativead;

import android.content.Context;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.nativead.NativeAdExtListener;
import com.vivo.mobilead.BaseAdWrap;
import com.vivo.mobilead.unified.ActionUnLock;

import java.util.List;

/**
 * The loader of one ad source in a multi-source native load (NativeAdLoader): it takes the
 * server's ads of its source and reports its result to the load's batch loader (set as its ad
 * listener); the ads themselves go to the ext listener.
 */
public abstract class AdLoader extends BaseAdWrap implements AdLoadTask {

    protected final NativeAdParams params;
    protected final NativeAdExtListener listener;
    protected long timeout;

    public AdLoader(Context context, NativeAdParams params, NativeAdExtListener listener) {
        super(context, params.getPositionId(), null);
        this.params = params;
        this.listener = listener;
        this.positionId = params.getPositionId();
    }

    /**
     * Sets the loader up, then hands it the server's ads of its source.
     */
    public void loadAds(List<AdItem2> ads) {
        load();
        setAdList(ads);
    }

    public abstract void setAdList(List<AdItem2> adList);

    /**
     * Hands the loaded ads to the ext listener.
     */
    protected abstract void notifyAdLoaded();

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setActionUnLock(ActionUnLock actionUnLock) {
        setUnlockAction(actionUnLock);
    }

    @Override
    public void cancel() {
        release();
    }
}
