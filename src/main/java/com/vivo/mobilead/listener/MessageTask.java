package com.vivo.mobilead.listener;

import android.content.DialogInterface;

/**
 * Hands a dialog's dismiss event on to the listener it wraps.
 */
public class MessageTask<T extends DialogInterface.OnDismissListener> implements DialogInterface.OnDismissListener {

    private final T listener;

    public MessageTask(T listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
