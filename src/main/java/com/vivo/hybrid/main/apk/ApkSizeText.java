/*
 * Formats an APK's version-and-size label and colors its "/" separator with the theme accent
 * color, giving callers a ready SpannableStringBuilder.
 */
package com.vivo.hybrid.main.apk;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.torviria.core.shape.ThemeIconUtils;
import com.vivo.hybrid.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ApkSizeText {
    public static SpannableStringBuilder buildSizeText(Context context, String version, float byteSize) {
        // Converts bytes to decimal megabytes rounded half-up to two places, e.g. 12,345,678 bytes
        // gives 12.345678 and then 12.35.
        float mbSize = new BigDecimal(byteSize / 1000000.0f).setScale(2, RoundingMode.HALF_UP).floatValue();
        return highlightSeparator(context, context.getString(R.string.apk_version_size, version, mbSize));
    }

    private static SpannableStringBuilder highlightSeparator(Context context, String sizeText) {
        // Only the first "/" is colored, and the formatted resource text is expected to contain
        // one.
        int separatorIndex = sizeText.indexOf("/");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(sizeText);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(ThemeIconUtils.getThemeAccentColor(context)),
                separatorIndex,
                separatorIndex + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }
}
