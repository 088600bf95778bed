/*
 * Forwards dismiss events to a listener held only weakly, so the dialog does not keep that
 * listener reachable.
 */
package com.vivo.ad.mobilead;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public final class WeakDismissListener implements DialogInterface.OnDismissListener {
    private WeakReference<DialogInterface.OnDismissListener> listenerRef;

    public static WeakDismissListener wrap(DialogInterface.OnDismissListener l) {
        return new WeakDismissListener(l);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the listener has been collected, or was null when wrapped, the event is dropped.
        DialogInterface.OnDismissListener l = listenerRef.get();
        if (l != null) {
            l.onDismiss(dialog);
        }
    }

    private WeakDismissListener(DialogInterface.OnDismissListener l) {
        listenerRef = new WeakReference<>(l);
    }
}
