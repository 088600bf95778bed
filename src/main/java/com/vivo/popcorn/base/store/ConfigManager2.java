package com.vivo.popcorn.base.store;

import android.content.Context;

import com.vivo.playersdk.common.PlaySDKConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The proxy cache's stores of settings, by name. The context is the one the player SDK was set up
 * with (PlaySDKConfig.init).
 */
public class ConfigManager2 {
    private static final ConfigManager2 INSTANCE = new ConfigManager2();
    private final Map<String, ServerConfigStore> stores = new HashMap<>();

    protected ConfigManager2() {
    }

    public static ConfigManager2 getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return PlaySDKConfig.getInstance().getContext();
    }

    public synchronized ServerConfigStore getConfigStore(String name) {
        ServerConfigStore store = stores.get(name);
        if (store == null) {
            Context context = getContext();
            store = new ServerConfigStore(context != null ? context.getSharedPreferences(name, Context.MODE_PRIVATE) : null);
            if (context != null) {
                stores.put(name, store);
            }
        }
        return store;
    }
}
