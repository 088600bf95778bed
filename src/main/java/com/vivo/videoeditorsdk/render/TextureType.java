/*
 * Names four texture kinds: color, bitmap, external image and frame buffer.
 */
package com.vivo.videoeditorsdk.render;

public enum TextureType {
    Color,
    Bitmap,
    ExternalImage,
    FrameBuffer
};
