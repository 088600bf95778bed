package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.AdSlotInfo;

/**
 * The source chooser of the video formats, told through an AdLoadCallback; see UnifiedAdBase.
 */
public class AdLoadCoordinator extends UnifiedAdBase {

    public AdLoadCoordinator(String requestId, String positionId) {
        super(requestId, positionId);
    }

    public void addAdType(int type) {
        addAdSource(type);
    }

    public void setCallback(final AdLoadCallback callback) {
        setCallback(new UnifiedAdCallback() {
            @Override
            public void onSuccess(AdSlotInfo slotInfo) {
                callback.onAdSlotReport(slotInfo);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onLoadFailed(errorCode, errorMessage);
            }

            @Override
            public void onSelected(Integer adSourceType) {
                callback.onLoadSuccess(adSourceType);
            }
        });
    }
}
