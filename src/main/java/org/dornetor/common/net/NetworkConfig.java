package org.dornetor.common.net;

import org.brivirel.model.ConfigInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The network config ("config" of the manifest) of each app loaded in this process, by package. */
public class NetworkConfig {

    private static final Map<String, ConfigInfo> CONFIGS = new ConcurrentHashMap<>();

    /** Sets the app's config; null drops the one an earlier load set. */
    public static void setConfig(String pkg, ConfigInfo configInfo) {
        if (pkg == null) {
            return;
        }
        if (configInfo == null) {
            CONFIGS.remove(pkg);
        } else {
            CONFIGS.put(pkg, configInfo);
        }
    }

    /** The app's config, null when none is set. */
    public static ConfigInfo getConfig(String pkg) {
        return pkg == null ? null : CONFIGS.get(pkg);
    }
}
