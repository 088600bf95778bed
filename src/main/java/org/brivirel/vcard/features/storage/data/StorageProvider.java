package org.brivirel.vcard.features.storage.data;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The host's storage provider, as the card side addresses it: content://{authority}.
 */
public class StorageProvider {

    public static Uri getContentUri(String authority) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).build();
    }
}
