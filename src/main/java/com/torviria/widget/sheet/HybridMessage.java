package com.torviria.widget.sheet;

import android.content.DialogInterface;

/**
 * Click listener of a VBottomSheetDialog's title buttons (main and secondary): told with the dialog
 * whose button was clicked.
 */
public interface HybridMessage {
    void onClick(DialogInterface dialog);
}
