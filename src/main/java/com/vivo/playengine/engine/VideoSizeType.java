package com.vivo.playengine.engine;

/**
 * How the video fills its view.
 */
public enum VideoSizeType {
    FIT, FILL, ORIGINAL
}
