/*
 * Thin entry points for setting a TextView's typeface; each forwards to FontUtils with the size
 * argument moved to the front.
 */
package com.vivo.hybrid.game.utils.font;

import android.widget.TextView;

public class FontHelper {
    public static void applyTypeface(TextView textView, int size){
        FontUtils.applyTypeface(size, textView);
    }

    public static void applyStyledTypeface(TextView textView, int size, boolean useItalic){
        FontUtils.applyStyledTypeface(size, textView, useItalic);
    }
}
