package com.torviria.widget.dialog.callback;

import com.torviria.widget.dialog.o;

/** The dialog's back key listener under its readable name (see {@link o.b_2}). */
public interface OnDialogBackPressedListener extends o.b_2 {
}
