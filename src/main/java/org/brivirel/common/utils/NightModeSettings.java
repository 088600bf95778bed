package org.brivirel.common.utils;

import org.brivirel.runtime.NightModeHelper;

public class NightModeSettings {

    /** The night mode type the screens start from (NightModeHelper's MODE_NIGHT_*). */
    public static int getNightModeType() {
        return NightModeHelper.getNightModeType();
    }
}
