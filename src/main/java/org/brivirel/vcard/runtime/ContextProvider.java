/*
 * Singleton that forwards to ApplicationDelegate.getContext, so it blocks up to one second and
 * throws the same way when no context is set yet.
 */
package org.brivirel.vcard.runtime;

import android.content.Context;

public class ContextProvider {

    private static class ContextProviderHolder {
        private static final ContextProvider INSTANCE = new ContextProvider();
    }

    public static ContextProvider getInstance() {
        return ContextProviderHolder.INSTANCE;
    }

    public Context getContext() {
        return ApplicationDelegate.getInstance().getContext();
    }
}
