package org.brivirel.runtime;

import android.content.res.Configuration;

/**
 * A configuration change under its short name: getNewNightMode() the night mode after it, getOldNightMode() before it
 * (Configuration.UI_MODE_NIGHT_YES or _NO, _UNDEFINED when not known).
 */
public class NightModeChange extends ConfigurationInfo {

    public NightModeChange(int oldUiMode, int newUiMode) {
        super(oldUiMode, newUiMode);
    }

    public int getNewNightMode() {
        return getNewUiMode() & Configuration.UI_MODE_NIGHT_MASK;
    }

    public int getOldNightMode() {
        return getOldUiMode() < 0 ? Configuration.UI_MODE_NIGHT_UNDEFINED
                : getOldUiMode() & Configuration.UI_MODE_NIGHT_MASK;
    }
}
