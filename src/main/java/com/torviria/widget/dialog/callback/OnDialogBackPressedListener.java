package com.torviria.widget.dialog.callback;

import com.torviria.widget.dialog.VAlertDialog;

/** The dialog's back key listener under its readable name (see {@link VAlertDialog.BackPressedListener}). */
public interface OnDialogBackPressedListener extends VAlertDialog.BackPressedListener {
}
