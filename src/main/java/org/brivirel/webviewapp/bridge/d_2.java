package org.brivirel.webviewapp.bridge;

/**
 * FeatureRegistry under the names the web ad feature uses: a() the registry, a(instance) keeps an
 * ad instance and gives its id; the instance manager keeps it as the ad features' instance type.
 */
public class d_2 {

    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    public int a(org.brivirel.webviewfeature.webad.b.f_2 instance) {
        return FeatureRegistry.getInstance().register(instance, instance.getFeatureInstance());
    }
}
