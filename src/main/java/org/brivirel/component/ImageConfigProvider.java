package org.brivirel.component;

import android.content.Context;

/**
 * The "component" provider: how the image components decode and size pictures.
 */
public interface ImageConfigProvider {
    /** Whether images may be decoded as RGB_565 to save memory. */
    boolean isRgb565Supported(Context context);

    /** Whether the display density was changed from the device's own. */
    boolean isDensityModified();
}
