package com.torviria.widget.sheet;

import android.content.Context;

/** {@link VBottomSheetDialog} as the app's sheets make it. */
public class VSheetDialog extends VBottomSheetDialog {

    public VSheetDialog(Context context) {
        super(context);
    }

    public VSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
