package com.torviria.widget.snackbar;

import android.view.View;

/**
 * {@link SnackbarBuilder} under the short names some callers use: a() sets the action, b() shows
 * the snackbar.
 */
public interface b_2 {

    SnackbarBuilder setAction(CharSequence text, View.OnClickListener listener);

    void show();

    default SnackbarBuilder a(CharSequence text, View.OnClickListener listener) {
        return setAction(text, listener);
    }

    default void b() {
        show();
    }
}
