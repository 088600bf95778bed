package org.brivirel.vcard.bridge;

import android.content.Context;

/**
 * The application a card's features work for: the card package and the context they reach the
 * system through.
 */
public class ApplicationContext {
    private final Context context;
    private final String pkg;

    public ApplicationContext(Context context, String pkg) {
        this.context = context;
        this.pkg = pkg;
    }

    public Context getContext() {
        return context;
    }

    public String getPackage() {
        return pkg;
    }
}
