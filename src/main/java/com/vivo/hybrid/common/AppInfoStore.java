package com.vivo.hybrid.common;

import com.vivo.hybrid.common.loader.LoadResponse;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The app info the server gave for a package before its launch, kept in memory by package name.
 */
public class AppInfoStore {
    private static final AppInfoStore INSTANCE = new AppInfoStore();

    private final ConcurrentHashMap<String, LoadResponse<String>> infos = new ConcurrentHashMap<>();

    private AppInfoStore() {
    }

    public static AppInfoStore getInstance() {
        return INSTANCE;
    }

    public void store(String packageName, LoadResponse<String> response) {
        if (packageName != null && response != null) {
            infos.put(packageName, response);
        }
    }
}
