package org.brivirel.vcard.runtime;

import android.content.Context;

/** ApplicationDelegate under its short name, as the platform's main application calls it. */
public class o {
    private static final o INSTANCE = new o();

    public static o a() {
        return INSTANCE;
    }

    public void a(boolean debug) {
        ApplicationDelegate.getInstance().setDebug(debug);
    }

    public void b(Context context) {
        ApplicationDelegate.getInstance().onCreate2(context);
    }
}
