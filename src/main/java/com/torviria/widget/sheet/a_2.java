package com.torviria.widget.sheet;

import android.content.Context;

/** {@link VBottomSheetDialog} under the short name some callers use. */
public class a_2 extends VBottomSheetDialog {

    public a_2(Context context) {
        super(context);
    }

    public a_2(Context context, int theme) {
        super(context, theme);
    }
}
