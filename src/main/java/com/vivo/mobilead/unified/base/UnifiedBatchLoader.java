package com.vivo.mobilead.unified.base;

import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.mobilead.listener.AdEventListener;
import com.vivo.mobilead.model.AdSlotInfo;
import com.vivo.mobilead.util.NativeAdParams2;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the results of a multi-source native load, one per source loader, and hands them all to
 * the callback once: when every loader has answered, or when the scheduled run (the load's
 * timeout) comes first. Results that arrive afterwards are dropped.
 */
public class UnifiedBatchLoader implements AdEventListener, Runnable {

    public interface BatchCallback {
        void onBatchResult(List<NativeAdParams2> results, AdSlotInfo slotInfo);
    }

    private final String requestId;
    private final String positionId;
    private final int adCount;
    private final long startTime = System.currentTimeMillis();
    private final List<NativeAdParams2> results = new ArrayList<>();
    private int loaderCount = -1;
    private boolean done;
    private BatchCallback callback;

    public UnifiedBatchLoader(String requestId, String positionId, int adCount) {
        this.requestId = requestId;
        this.positionId = positionId;
        this.adCount = adCount;
    }

    public void setCallback(BatchCallback callback) {
        this.callback = callback;
    }

    /**
     * The number of source loaders whose results are awaited.
     */
    public void setLoaderCount(int loaderCount) {
        boolean complete;
        synchronized (results) {
            this.loaderCount = loaderCount;
            complete = results.size() >= loaderCount;
        }
        if (complete) {
            run();
        }
    }

    @Override
    public void onResult(NativeAdParams2 result) {
        boolean complete;
        synchronized (results) {
            if (done || result == null) {
                return;
            }
            results.add(result);
            complete = loaderCount >= 0 && results.size() >= loaderCount;
        }
        if (complete) {
            run();
        }
    }

    @Override
    public void run() {
        List<NativeAdParams2> batch;
        synchronized (results) {
            if (done) {
                return;
            }
            done = true;
            batch = new ArrayList<>(results);
        }
        AdSlotInfo slotInfo = new AdSlotInfo();
        slotInfo.requestId = requestId;
        slotInfo.positionId = positionId;
        slotInfo.costTime = String.valueOf(System.currentTimeMillis() - startTime);
        StringBuilder sourceTypes = new StringBuilder();
        for (NativeAdParams2 result : batch) {
            List<NativeResponseExt> ads = result.getResponses();
            if (!result.isSuccess() || ads == null || ads.isEmpty()) {
                continue;
            }
            if (sourceTypes.length() > 0) {
                sourceTypes.append(",");
            }
            sourceTypes.append(result.getSourceType());
            if (slotInfo.adId == null) {
                slotInfo.adId = result.getAdId();
                slotInfo.price = String.valueOf(ads.get(0).getPrice());
            }
        }
        slotInfo.sourceType = sourceTypes.toString();
        // How many ads were asked for; the callback counts those it got.
        slotInfo.value = String.valueOf(adCount);
        if (callback != null) {
            callback.onBatchResult(batch, slotInfo);
        }
    }
}
