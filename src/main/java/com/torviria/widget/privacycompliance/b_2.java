package com.torviria.widget.privacycompliance;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Callback of the privacy compliance dialog {@link a_2}, under the names its callers use:
 * a() the positive button, b() the negative button, c() the dialog shown, d() the dialog
 * dismissed, a(dialog) the dialog cancelled, a(dialog, which) the button click with its
 * DialogInterface button id, a(dialog, keyCode, event) a key, true when handled.
 */
public interface b_2 {
    void a();

    default void b() {
    }

    void c();

    void d();

    void a(DialogInterface dialog);

    default void a(DialogInterface dialog, int which) {
    }

    default boolean a(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
