/*
 * Deletes the "<filename>.installing" marker in the app cache directory; the delete result is
 * ignored, so a missing file is not an error.
 */
package org.brivirel.vcard.cache;

import android.content.Context;

import java.io.File;

public class InstallTempFiles {
    private static File getInstallingFile(Context context, String filename) {
        return new File(context.getCacheDir(), filename + ".installing");
    }

    public static void deleteInstalling(Context context, String filename) {
        getInstallingFile(context, filename).delete();
    }
}
