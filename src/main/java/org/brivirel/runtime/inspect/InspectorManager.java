package org.brivirel.runtime.inspect;

import org.brivirel.runtime.ProviderManager;

/**
 * Holds the debugger hooks in use: update() takes the provider registered as "inspector" at that
 * moment (null when none is).
 */
public class InspectorManager {

    private static volatile InspectorProvider sInspector;

    public static void update() {
        Object provider = ProviderManager.getDefault().getProvider("inspector");
        sInspector = provider instanceof InspectorProvider ? (InspectorProvider) provider : null;
    }

    public static InspectorProvider getInspector() {
        return sInspector;
    }
}
