/*
 * Requests exit-float ads through the base releasable loader and turns the loaded items into
 * response objects for the caller. requestAd sets the render type, then starts the load, and the
 * base loader answers through onAdLoaded or onAdError. Both callbacks first report to
 * AdReportUtil. Then, unless cancel has been called, they post the listener call through
 * TaskExecutor. A load that is empty, or whose first item is null, is sent to onAdError with code
 * 40218.
 */
package com.vivo.mobilead.unified.boxexitfloat;

import android.content.Context;

import com.vivo.ad.mobilead.SafeRunnable;
import com.vivo.ad.mobilead.TaskExecutor;
import com.vivo.ad.model.AdError;
import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.UnifiedReleasable;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.util.AdReportUtil;

import java.util.ArrayList;
import java.util.List;

public class BoxExitFloatAdWrap extends UnifiedReleasable {
    private BoxAdParams params;
    /**
     * Passed to the received-ads report; it is a separate value from the 5 returned by getAdType.
     */
    private int adTypeCode = 43;
    private UnifiedVivoBoxExitFloatListener listener;
    /**
     * Set by cancel and never reset, so after that no later result reaches the listener.
     */
    private boolean destroyed = false;

    public BoxExitFloatAdWrap(Context context, BoxAdParams params, UnifiedVivoBoxExitFloatListener listener) {
        super(context, params);
        this.params = params;
        this.listener = listener;
    }

    public void requestAd() {
        // Must come before loadAd so the request is made with render type 4.
        setRenderType(4);
        loadAd();
    }

    protected String getRequestPosition() {
        return "4";
    }

    @Override
    public void onAdError(final AdError error) {
        // The error is reported even after cancel; only the listener callback is suppressed.
        AdReportUtil.reportError(params, error, getRequestPosition(), requestSource, requestMode);
        if (destroyed) {
            return;
        }

        if (listener != null) {
            // The listener is called from a SafeRunnable posted through TaskExecutor rather than
            // directly on this thread.
            TaskExecutor.execute(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    listener.onAdFailed(new VivoAdError(error.getErrorCode(), error.getErrorMsg()));
                }
            });
        }
    }

    @Override
    public void onAdLoaded(final List<AdItem2> adItems) {
        if (adItems == null
                || adItems.size() == 0
                || adItems.get(0) == null) {
            // Reuses the error path, so this case is reported and delivered as onAdFailed like any
            // other failure.
            onAdError(new AdError(40218, "没有广告，建议过一会儿重试", reqId, null, (String) null));
            return;
        }

        for (int i = 0; i < adItems.size(); i++) {
            AdItem2 adItem = adItems.get(i);
            adItem.setLoadTimestamp(System.currentTimeMillis());
            // Every item is tagged with scene 4 before being reported as received.
            adItem.getExtendInfo().setScene(4);
        }
        // Received ads are reported whether or not cancel was called.
        AdReportUtil.reportAdsReceived(positionId, adItems, params, adTypeCode);
        if (destroyed) {
            return;
        }

        if (listener != null) {
            TaskExecutor.execute(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    List<UnifiedVivoBoxExitFloatResponse> responses = new ArrayList<>();
                    // One timestamp for the whole batch, taken when the task runs; it overwrites
                    // the stamp set in the loop above.
                    long curr = System.currentTimeMillis();
                    for (AdItem2 ad : adItems) {
                        ad.setLoadTimestamp(curr);
                        ExitFloatResponseImpl response = new ExitFloatResponseImpl(ad, params);
                        // actionUnLock is read from the base when the task runs, so all responses
                        // in a batch share the same unlock object.
                        response.setActionUnLock(actionUnLock);
                        responses.add(response);
                    }
                    listener.onADLoaded(responses);
                }
            });
        }
    }

    @Override
    protected int getAdType() {
        return 5;
    }


    /**
     * Checked by onAdError and onAdLoaded before they notify the listener.
     */
    public void cancel() {
        // Does not stop the request itself; a pending load still completes and is reported.
        destroyed = true;
    }
}
