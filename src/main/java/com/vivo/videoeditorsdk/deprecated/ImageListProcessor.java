/*
 * Holds only an enum naming two processing modes, preview and export.
 */
package com.vivo.videoeditorsdk.deprecated;

public class ImageListProcessor {
    public enum ImageProcessMode {
        Preview,
        Export
    }
}
