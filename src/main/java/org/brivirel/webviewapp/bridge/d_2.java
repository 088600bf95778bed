package org.brivirel.webviewapp.bridge;

/** FeatureRegistry under the names the web ad feature uses: a() the registry, a(instance) keeps an instance and gives its id. */
public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public int a(FeatureRegistry.Feature2 instance) {
        return FeatureRegistry.getInstance().register(instance);
    }
}
