package org.brivirel.webviewapp.b;

import org.brivirel.runtime.ProviderManager;

/**
 * The web app's debugger hooks: refresh() takes the provider registered as "chimera_inspector" at
 * that moment (null when none is), getInspector() hands it out.
 */
public class InspectorHolder {
    private static volatile ChimeraInspector inspector;

    public static void refresh() {
        Object provider = ProviderManager.getDefault().getProvider("chimera_inspector");
        inspector = provider instanceof ChimeraInspector ? (ChimeraInspector) provider : null;
    }

    public static ChimeraInspector getInspector() {
        return inspector;
    }
}
