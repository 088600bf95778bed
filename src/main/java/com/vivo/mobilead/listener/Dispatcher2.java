package com.vivo.mobilead.listener;

import android.content.DialogInterface;

/**
 * Hands a dialog's show event on to the listener it wraps.
 */
public class Dispatcher2<T extends DialogInterface.OnShowListener> implements DialogInterface.OnShowListener {

    private final T listener;

    public Dispatcher2(T listener) {
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (listener != null) {
            listener.onShow(dialog);
        }
    }
}
