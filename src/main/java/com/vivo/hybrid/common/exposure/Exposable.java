package com.vivo.hybrid.common.exposure;

/**
 * A view tag that is told when its item has become visible on screen.
 */
public interface Exposable {
    void onExposure();
}
