// Stand-in for com.vivo.upgradelibrary.common.interfaces.OnExitApplicationCallback of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. Told when a forced upgrade asks the app to exit.
package com.vivo.upgradelibrary.common.interfaces;

public interface OnExitApplicationCallback {
    void onExitApplication();
}
