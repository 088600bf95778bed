// Stand-in for com.nativelib.loader.NativeLibLoader of a vendor helper library, which no registry
// serves: loads a native library from the given (plugin) context's native library directory, else
// from the system library path.
package com.nativelib.loader;

import android.content.Context;

import java.io.File;

public class NativeLibLoader {

    public static void loadLibrary(Context context, String name) {
        String dir = context == null ? null : context.getApplicationInfo().nativeLibraryDir;
        File lib = dir == null ? null : new File(dir, System.mapLibraryName(name));
        if (lib != null && lib.isFile()) {
            System.load(lib.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }

    public static void load(Context context, String name) {
        loadLibrary(context, name);
    }
}
