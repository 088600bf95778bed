/*
 * Drives one interstitial ad through the SDK and reports the outcome. Construction builds
 * InsertAdParams from the request builder and starts a load. SDK callbacks arrive on this object
 * as the IAdListener, move state and pass ready, close and errors on to the InsertAdEvent. show
 * stores the bridge callback, which is answered when the ad appears or fails. After destroy, show
 * and the state-changing callbacks return early.
 */
package com.vivo.chimera.webad.presenter;

import android.app.Activity;

import com.vivo.chimera.webad.error.AdErrorUtils;
import com.vivo.chimera.webad.event.AdEventListener;
import com.vivo.chimera.webad.request.BaseAdRequest;
import com.vivo.chimera.webad.request.InsertAdRequest;
import com.vivo.hybrid.log.Logger;
import com.vivo.mobilead.insert.InsertAdParams;
import com.vivo.mobilead.insert.VivoInsertAd;
import com.vivo.mobilead.listener.ClickInfo;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.model.VivoAdError;

import org.brivirel.bridge.FeatureCallback;

public class InsertAdPresenter extends AdPresenter<InsertAdRequest> implements IAdListener {

    private InsertAdParams adParams;
    private VivoInsertAd insertAd;
    AdEventListener.InsertAdEvent insertEvent;
    private FeatureCallback pendingCallback;

    public InsertAdPresenter(Activity activity, BaseAdRequest.AdRequestBuilder builder,
                             AdEventListener.InsertAdEvent event) {
        super(activity, builder, event);
    }

    @Override
    protected void bindEvent(Object event) {
        if (event instanceof AdEventListener.InsertAdEvent) {
            insertEvent = (AdEventListener.InsertAdEvent) event;
        } else {
            Logger.log("InsertAdPresenter", "iEvent is not instanceof IAdEvent.IInsertAdEvent");
        }
    }

    @Override
    protected void buildAdParams() {
        if (adRequest != null) {
            InsertAdRequest request = new InsertAdRequest(adRequest);
            adParams = request.buildInsertAdParams();
        }
    }

    @Override
    protected void createAdInstance() {
        // A null adParams is only logged; the SDK ad is still created with it.
        if (adParams == null) {
            Logger.log("InsertAdPresenter", "createAdInstance: mInsertAdParams is null");
        }
        // Keeps a single SDK ad per presenter; createAdInstance runs once, from the constructor.
        if (insertAd != null) {
            return;
        }
        insertAd = new VivoInsertAd(activity, adParams, this);
        // State 0 makes the first onAdReady record readiness and notify the listener instead of
        // showing.
        state = 0;
        insertAd.load();
    }

    public void show(FeatureCallback pendingCallback) {
        if (destroyed) {
            return;
        }
        // Kept so onAdShow or onAdFailed can answer this call later.
        this.pendingCallback = pendingCallback;
        if (insertAd == null) {
            replyFailure(pendingCallback);
            return;
        }
        // After a close (4) or failure (5) the ad is reloaded instead of shown; state is not reset
        // to 0, so the next onAdReady shows it at once.
        if (state == 4 || state == 5) {
            Logger.log("InsertAdPresenter", "show: load ad");
            insertAd.load();
        } else {
            Logger.log("InsertAdPresenter", "show: show ad");
            insertAd.showAd(activity);
        }
    }

    public void destroy() {
        if (destroyed) {
            return;
        }
        // Set first so any later SDK callback returns early instead of touching cleared fields.
        destroyed = true;
        insertEvent = null;
        insertAd = null;
        adParams = null;
        release();
    }

    @Override
    public void onAdShow() {
        if (destroyed) {
            return;
        }
        state = 2;
        // The pending callback is answered with success but not cleared.
        replySuccess(pendingCallback);
    }

    @Override
    public void onAdFailed(final VivoAdError vivoAdError) {
        if (destroyed) {
            return;
        }
        state = 5;

        if (vivoAdError != null) {
            // A null error reports nothing; either way pendingCallback is cleared so a later
            // failure cannot reach the same call.
            AdErrorUtils.reportError(vivoAdError.getErrorCode(), vivoAdError.getErrorMsg(), insertEvent, pendingCallback);
        }
        pendingCallback = null;
    }

    @Override
    public void onAdReady() {
        if (destroyed) {
            return;
        }

        // Example: the first load after construction moves state from 0 to 1 and notifies the
        // listener; a reload started by show with state 4 or 5 goes straight to showAd.
        if (isLoading()) {
            state = 1;
            if (insertEvent != null) {
                insertEvent.onAdReady();
            }
        } else {
            insertAd.showAd(activity);
        }
    }

    @Override
    public void onAdClick(ClickInfo info) {
        Logger.log("InsertAdPresenter", "onAdClick");
    }

    @Override
    public void onAdClosed() {
        if (destroyed) {
            return;
        }
        state = 4;
        if (insertEvent != null) {
            insertEvent.onAdClosed();
        }
    }

    /**
     * Only state 0 counts as loading, so a reload from state 4 or 5 is not treated as one.
     */
    private boolean isLoading() {
        return state == 0;
    }

}
