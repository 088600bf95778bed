// Stand-in for com.facebook.vcard.stetho.common.Util of a relocated copy of stetho's common classes,
// which no registry serves under this name: the same checks as stetho's Util.
package com.facebook.vcard.stetho.common;

public class Util {

    public static <T> T throwIfNull(T item) {
        if (item == null) {
            throw new NullPointerException();
        }
        return item;
    }
}
