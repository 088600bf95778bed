package com.vivo.videoeditorsdk.render;

/**
 * Where a layer's frames are drawn (a preview surface or an encoder's input).
 */
public interface RenderTarget {
}
