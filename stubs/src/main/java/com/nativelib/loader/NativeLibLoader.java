// Stand-in for com.nativelib.loader.NativeLibLoader of a vendor helper library, which no registry
// serves: loads a native library from the given (plugin) context's native library directory, else
// from the system library path. A library found in neither place (the game engine's libraries are
// not shipped here) stays unloaded and is logged; the engine's own stand-in then reports the
// engine as not supported.
package com.nativelib.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class NativeLibLoader {

    public static void loadLibrary(Context context, String name) {
        String dir = context == null ? null : context.getApplicationInfo().nativeLibraryDir;
        File lib = dir == null ? null : new File(dir, System.mapLibraryName(name));
        if (lib != null && lib.isFile()) {
            System.load(lib.getAbsolutePath());
        } else {
            try {
                System.loadLibrary(name);
            } catch (UnsatisfiedLinkError e) {
                Log.w("NativeLibLoader", "native library " + name + " is not present", e);
            }
        }
    }

    public static void load(Context context, String name) {
        loadLibrary(context, name);
    }
}
