/*
 * Holds one locale code and its text value, set by LocaleElement.
 */
package com.vivo.videoeditorsdk.themeloader;

public class LocaleValue {
    String locale;
    String value;

    public void setLocale(String attr) {
        locale = attr;
    }

    public void setValue(String attr) {
        value = attr;
    }
}
