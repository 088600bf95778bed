package org.brivirel.vcard.runtime;

/** SharedObjectStore under its short name, as the platform's main application calls it. */
public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(String key, Object object) {
        SharedObjectStore.getInstance().put(key, object);
    }
}
