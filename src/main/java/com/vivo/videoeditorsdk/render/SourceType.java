/*
 * Texture origins; ExternalImage and FrameBuffer get an extra texture matrix when drawn.
 */
package com.vivo.videoeditorsdk.render;

public enum SourceType {
    Color,  // 0
    Bitmap, // 1
    ExternalImage, // 2
    FrameBuffer,// 3 frame buffer
}
