// Stand-in for com.vivo.identifier.IdentifierManager of the vendor device identifier SDK (OAID,
// VAID, AAID from the vendor's identifier service), which no registry serves. That service is not
// here: isSupported is false and every identifier is null.
package com.vivo.identifier;

import android.content.Context;

public class IdentifierManager {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static String getOAID(Context context) {
        return null;
    }

    public static String getVAID(Context context) {
        return null;
    }

    public static String getAAID(Context context) {
        return null;
    }
}
