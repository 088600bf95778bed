package com.vivo.ad.mobilead;

import com.vivo.mobilead.model.AdEventModel;

/**
 * What the interactive page of an interactive video ad tells the ad view: the interaction began,
 * the user clicked in it (whether the flow continues, and where), it was cancelled, or it ended
 * (with the package it led to, if any).
 */
public interface InteractiveCallback {

    void onInteractionStart();

    void onInteractionClick(boolean continueFlow, int clickId, AdEventModel.ClickType clickType);

    void onInteractionCancel();

    void onInteractionEnd(String pkg);
}
