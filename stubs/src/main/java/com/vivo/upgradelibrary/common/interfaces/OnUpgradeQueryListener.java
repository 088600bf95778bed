// Stand-in for com.vivo.upgradelibrary.common.interfaces.OnUpgradeQueryListener of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. Told the result of an upgrade query.
package com.vivo.upgradelibrary.common.interfaces;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public interface OnUpgradeQueryListener {
    void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo);
}
