package com.vivo.hybrid.common.utils;

import android.content.Context;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

/** The OS (ROM) version and the foldable state, read through SystemPropertiesUtils. */
public class RomVersionUtils {
    public static double getRomVersion() {
        return SystemPropertiesUtils.getOsVersion();
    }

    public static boolean isFoldableDevice() {
        return SystemPropertiesUtils.isFoldable();
    }

    /** True when a foldable's screen is unfolded. */
    public static boolean isScreenExpanded(Context context) {
        return SystemPropertiesUtils.getScreenFoldType(context.getResources().getConfiguration())
                == SystemPropertiesUtils.ScreenFoldType.EXPAND;
    }
}
