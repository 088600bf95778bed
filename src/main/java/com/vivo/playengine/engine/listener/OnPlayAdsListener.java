package com.vivo.playengine.engine.listener;

/**
 * Told of the ads a play model carries.
 */
public interface OnPlayAdsListener {
}
