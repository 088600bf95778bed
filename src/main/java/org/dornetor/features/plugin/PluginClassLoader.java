/*
 * Keeps one DexClassLoader for the whole process and shares it among callers.
 */
package org.dornetor.features.plugin;

import dalvik.system.DexClassLoader;

public class PluginClassLoader extends DexClassLoader {

    private static PluginClassLoader instance;

    private PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader cl) {
        super(dexPath, optimizedDirectory, librarySearchPath, cl);
    }

    public static PluginClassLoader getInstance(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader cl) {
        synchronized (PluginClassLoader.class) {
            // Only the first call's arguments are used; each later call returns that loader and
            // ignores its own arguments.
            if (instance == null) {
                instance = new PluginClassLoader(dexPath, optimizedDirectory, librarySearchPath, cl);
            }
            return instance;
        }
    }

}
