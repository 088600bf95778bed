package org.brivirel.persistence;

import android.content.Context;
import android.net.Uri;

/** The Uris of the platform provider's tables: getLauncherUri(context) is the launcher slots' table. */
public class ProviderUris {
    private static final String PATH_LAUNCHER = "launcher";

    public static Uri getLauncherUri(Context context) {
        return Uri.parse("content://" + HybridProvider.getAuthority(context) + "/" + PATH_LAUNCHER);
    }
}
