package org.brivirel.render;

import android.graphics.Typeface;
import android.net.Uri;

/** Resolves a font URI (its host names the family) to a typeface, or null. */
public interface FontProvider {
    Typeface getTypeface(Uri uri, int weight);
}
