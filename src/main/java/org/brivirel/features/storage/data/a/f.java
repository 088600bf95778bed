package org.brivirel.features.storage.data.a;

/** The apps' key-value stores (f_2's) under the name the storage screen uses: a(pkg) clears the store of pkg. */
public class f {
    private static final f INSTANCE = new f();

    public static f a() {
        return INSTANCE;
    }

    public void a(String pkg) {
        f_2.a().a(pkg);
    }
}
