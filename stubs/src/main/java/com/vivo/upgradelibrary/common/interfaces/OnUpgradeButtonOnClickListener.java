// Stand-in for com.vivo.upgradelibrary.common.interfaces.OnUpgradeButtonOnClickListener of the vendor self-upgrade SDK (which asks the vendor's upgrade server), which no
// registry serves. Told when a button of the upgrade dialog is clicked.
package com.vivo.upgradelibrary.common.interfaces;

import android.view.View;

import java.util.Map;

public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonOnClick(int dialogType, int btnId, View clickView, View.OnClickListener defaultListener,
            Map<Integer, View.OnClickListener> listenerMap);
}
