// Stand-in for com.vivo.upgradelibrary.common.interfaces.NightMode of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. The night mode of the upgrade dialog.
package com.vivo.upgradelibrary.common.interfaces;

public enum NightMode {
    SYSTEM_NIGHT_MODE,
    CUSTOM_NIGHT_MODE,
    NO_NIGHT_MODE
}
