package org.brivirel.common.utils;

import org.brivirel.runtime.NightModeHelper;

public class ap {

    /** The night mode type the screens start from (NightModeHelper's MODE_NIGHT_*). */
    public static int b() {
        return NightModeHelper.getNightModeType();
    }
}
