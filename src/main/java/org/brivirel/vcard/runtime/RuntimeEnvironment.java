package org.brivirel.vcard.runtime;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * RuntimeEnvironment2 under the name the card service and card view use, with the packages of the
 * host apps by host id.
 */
public class RuntimeEnvironment {
    public static final Map<String, String> HOST_PACKAGES = new ConcurrentHashMap<>();
    public static final Map<String, String> HOST_PACKAGE_NAMES = HOST_PACKAGES;

    private static final RuntimeEnvironment INSTANCE = new RuntimeEnvironment();

    private RuntimeEnvironment() {
    }

    public static RuntimeEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String platformPackage) {
        RuntimeEnvironment2.getInstance().init(context, platformPackage);
    }

    public void refresh() {
        RuntimeEnvironment2.getInstance().refresh();
    }

    /**
     * The package of the platform the card runtime runs in.
     */
    public String getPlatform() {
        return RuntimeEnvironment2.getInstance().getPackageName2();
    }
}
