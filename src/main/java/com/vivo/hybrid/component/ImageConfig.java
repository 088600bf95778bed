/*
 * Supplies image settings: RGB565 support is read once from config key "imageRgb565" with a
 * default of true and then cached, while the density-modified state is queried on each call.
 */
package com.vivo.hybrid.component;

import android.content.Context;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.DensityControlUtils;

import org.brivirel.component.ImageConfigProvider;

public class ImageConfig implements ImageConfigProvider {


    private Boolean supportsRgb565;

    @Override
    public boolean isRgb565Supported(Context context) {
        // A boxed Boolean, so null marks "not read yet"; the first caller's context supplies the
        // value that is cached.
        if (supportsRgb565 == null) {
            supportsRgb565 = ConfigManager2.getInstance(
                    context).getBoolean("imageRgb565", true);
        }
        return supportsRgb565;
    }

    @Override
    public boolean isDensityModified() {
        return DensityControlUtils.isDensityModified();
    }
}
