package org.brivirel.vcard.cache;

import android.content.Context;

import java.io.File;

/**
 * Where a card package archive of a given name is downloaded to before it is installed.
 */
public class ArchiveFiles {

    public static File getArchiveFile(Context context, String name) {
        return new File(context.getDir("card_archive", Context.MODE_PRIVATE), name);
    }
}
