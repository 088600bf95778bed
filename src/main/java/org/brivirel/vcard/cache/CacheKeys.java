package org.brivirel.vcard.cache;

import android.text.TextUtils;

/**
 * The path of a card resource inside its package, from the resource's type and id: the type
 * alone when there is no id, else "type/id".
 */
public class CacheKeys {

    public static String buildKey(String type, String id) {
        if (TextUtils.isEmpty(id)) {
            return type;
        }
        return type + "/" + id;
    }
}
