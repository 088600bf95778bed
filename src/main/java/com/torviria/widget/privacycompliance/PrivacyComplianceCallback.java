package com.torviria.widget.privacycompliance;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Callback of the privacy compliance dialog {@link PrivacyComplianceAlertDialog}: the positive
 * button, the negative button, the dialog shown, dismissed or cancelled, the button click with its
 * DialogInterface button id, and a key, true when handled.
 */
public interface PrivacyComplianceCallback {
    void onPositiveClick();

    default void onNegativeClick() {
    }

    void onShow();

    void onDismiss();

    void onCancel(DialogInterface dialog);

    default void onButtonClick(DialogInterface dialog, int which) {
    }

    default boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
