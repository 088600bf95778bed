package org.brivirel.system;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;

/** Reads system properties. */
public class SystemPropertyReader {

    /** The value of the system property key, or "" when it is unset. */
    public static String get(String key) {
        return SystemPropertiesUtils.getProperty(key, "");
    }
}
