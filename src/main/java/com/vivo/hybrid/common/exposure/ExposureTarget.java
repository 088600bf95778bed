package com.vivo.hybrid.common.exposure;

/**
 * A view tag that is told when its item counts as exposed (visible enough on screen).
 */
public interface ExposureTarget {
    void onExposed();
}
