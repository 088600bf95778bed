package org.brivirel.vcard.style.theme.value;

import org.brivirel.vcard.ui.theme.manager.ThemeManager;

/**
 * Resolves an attribute value that names a theme key ("theme.textColor") to the value the host's
 * theme gives it; null when the theme has none.
 */
public class ThemeValueResolver {

    public static String resolve(String value) {
        int start = value.indexOf("theme.");
        if (start < 0) {
            return null;
        }
        return ThemeManager.getValue(value.substring(start));
    }
}
