/*
 * Caches a base value made from a layout resource id's top byte with 0xFF in the next byte
 * (0x7F0B0012 gives 0x7FFF0000), and getOffsetColor adds an offset to it.
 */
package org.brivirel.vcard.common.utils;

import org.brivirel.vcard.runtime.R;

public class ResourceColorUtil {

    private static int baseColor = -1;

    /**
     * @param offset offset to base color
     * @return offset color
     */
    public static int getOffsetColor(int offset) {
        return ResourceColorUtil.getBaseColor() + offset;
    }

    public static int getBaseColor() {
        if (ResourceColorUtil.baseColor == -1) {
            ResourceColorUtil.baseColor = (R.layout.vcard_hybrid_main & 0xFF000000) + (0xFF << 16);
        }
        return ResourceColorUtil.baseColor;
    }
}
