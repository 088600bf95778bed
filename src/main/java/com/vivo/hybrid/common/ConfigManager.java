package com.vivo.hybrid.common;

import android.content.Context;

/** The server configuration under its first name: the one store is ConfigManager2. */
public class ConfigManager {
    public static ConfigManager2 getInstance(Context context) {
        return ConfigManager2.getInstance(context);
    }
}
