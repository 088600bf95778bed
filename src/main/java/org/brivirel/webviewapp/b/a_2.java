package org.brivirel.webviewapp.b;

import org.brivirel.runtime.ProviderManager;

/**
 * The web app's debugger hooks: b() takes the provider registered as "chimera_inspector" at that
 * moment (null when none is), a() hands it out.
 */
public class a_2 {
    private static volatile c_2 a;

    public static void b() {
        Object provider = ProviderManager.getDefault().getProvider("chimera_inspector");
        a = provider instanceof c_2 ? (c_2) provider : null;
    }

    public static c_2 a() {
        return a;
    }
}
