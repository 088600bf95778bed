package org.brivirel.features.storage.data.a;

import com.tencent.mmkv.MMKV;

/** The apps' key-value stores, one MMKV store a package: clear(pkg) clears the store of pkg. */
public class AppKeyValueStores {
    private static final AppKeyValueStores INSTANCE = new AppKeyValueStores();

    public static AppKeyValueStores getInstance() {
        return INSTANCE;
    }

    public void clear(String pkg) {
        MMKV store = MMKV.mmkvWithID(pkg, MMKV.MULTI_PROCESS_MODE);
        if (store != null) {
            store.clearAll();
        }
    }
}
