package org.brivirel.features.storage.data.a;

import com.tencent.mmkv.MMKV;

/** The apps' key-value stores, one MMKV store a package: a(pkg) clears the store of pkg. */
public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 a() {
        return INSTANCE;
    }

    public void a(String pkg) {
        MMKV store = MMKV.mmkvWithID(pkg, MMKV.MULTI_PROCESS_MODE);
        if (store != null) {
            store.clearAll();
        }
    }
}
