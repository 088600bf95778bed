package com.vivo.videoeditorsdk.clip;

/**
 * How a clip's frame fills the output: stretched to fill it, or fitted inside it.
 */
public enum ScaleMode {
    Fill, Fit
}
