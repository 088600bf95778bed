package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.AdSlotInfo;

/**
 * The outcome of choosing among several ad sources: the slot report, then either the chosen
 * source or an error.
 */
public interface UnifiedAdCallback {

    void onSuccess(AdSlotInfo slotInfo);

    void onError(int errorCode, String errorMessage);

    void onSelected(Integer adSourceType);
}
