/*
 * Describes one preload template by type, URL and name, plus a flag for whether to fetch it ahead
 * of time.
 */
package com.vivo.i.model;

import android.text.TextUtils;

public class PreloadItem {
    public String type = "";
    public String url = "";
    public String name = "";
    public boolean preload = false;

    public PreloadItem(String inType, String inUrl, String inName,
        boolean isPreload) {
        type = inType;
        url = inUrl;
        name = inName;
        preload = isPreload;
    }

    /**
     * True only when type, name and URL are all non-empty; a null given to the constructor counts
     * as empty. The preload flag plays no part in validity.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(type) && !TextUtils.isEmpty(name) && !TextUtils
            .isEmpty(url);
    }
}
