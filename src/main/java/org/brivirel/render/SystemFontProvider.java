/*
 * Resolves a font URI to a TrueType file in the system fonts directory, using the URI host as the
 * file name.
 */
package org.brivirel.render;

import android.graphics.Typeface;
import android.net.Uri;

import org.brivirel.common.utils.FileUtils2;

public class SystemFontProvider implements FontProvider {
    private static final String FONT_PATH = "/system/fonts/";

    @Override
    public Typeface getTypeface(Uri uri, int weight) {
        if (uri == null) {
            return null;
        }

        String family = uri.getHost();
        // A host of Roboto gives /system/fonts/Roboto.ttf; null is returned when that file does
        // not exist.
        String absolutePath = FONT_PATH + family + ".ttf";
        if (FileUtils2.exists(absolutePath)) {
            return Typeface.createFromFile(absolutePath);
        }
        return null;
    }
}
