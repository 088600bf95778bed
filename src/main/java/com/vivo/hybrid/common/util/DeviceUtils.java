package com.vivo.hybrid.common.util;

import com.torviria.core.shape.ReflectUtils;

public class DeviceUtils {

    /**
     * Devices of the special OS, on which a quick app's window fills the screen in tablet
     * landscape and on an unfolded screen instead of being centred.
     */
    public static boolean isSpecialDevice() {
        return ReflectUtils.isSpecialOs();
    }
}
