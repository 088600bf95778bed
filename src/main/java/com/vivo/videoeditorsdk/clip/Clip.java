package com.vivo.videoeditorsdk.clip;

/**
 * Base of the clips of a video project (ImageClip, MediaClip).
 */
public abstract class Clip {
    /** LUT applied to a clip's frames until one is set: 0, none. */
    public static int defaultLutType = 0;
}
