package com.torviria.widget.dialog;

import android.content.Context;

/**
 * The dialog under its readable name: the same dialog as {@link o}, as AlertDialogBuilder makes it.
 */
public class VDialog extends o {

    public interface OnDialogBackPressedListener extends o.b_2 {
    }

    public VDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
