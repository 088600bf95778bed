package org.brivirel.webviewapp.bridge;

/**
 * FeatureRegistry as the web ad feature uses it: getInstance() the registry, register(instance)
 * keeps an ad instance and gives its id; the instance manager keeps it as the ad features'
 * instance type.
 */
public class WebAdRegistry {

    private static final WebAdRegistry INSTANCE = new WebAdRegistry();

    public static WebAdRegistry getInstance() {
        return INSTANCE;
    }

    public int register(org.brivirel.webviewfeature.webad.b.WebAdInstance instance) {
        return FeatureRegistry.getInstance().register(instance, instance.getFeatureInstance());
    }
}
