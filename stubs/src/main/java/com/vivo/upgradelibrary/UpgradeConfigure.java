// Stand-in for com.vivo.upgradelibrary.UpgradeConfigure of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. How an upgrade query shows itself (a bit set).
package com.vivo.upgradelibrary;

public class UpgradeConfigure {

    private final int flags;

    private UpgradeConfigure(int flags) {
        this.flags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    public int getFlags() {
        return flags;
    }
}
