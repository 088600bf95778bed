package com.vivo.mobilead.unified.base;

import com.vivo.mobilead.model.AdSlotInfo;

/**
 * Told by an AdLoadCoordinator how the load of a format's sources came out: the slot report, then
 * the chosen source or the failure.
 */
public interface AdLoadCallback {

    void onAdSlotReport(AdSlotInfo slotInfo);

    void onLoadSuccess(Integer type);

    void onLoadFailed(int errorCode, String msg);
}
